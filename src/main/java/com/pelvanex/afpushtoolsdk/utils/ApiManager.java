/*
 * Builds form-encoded add and delete requests for the push token server from values saved in
 * PreferencesData and the device id from PushUtils. Both public methods post through
 * requestSSLdata and turn the one-line JSON reply into an int. Each call reads the target URL from
 * the system property again. Network and JSON parse failures are only logged and leave the
 * returned result at 0.
 */
package com.pelvanex.afpushtoolsdk.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Sends push-token add and delete requests to the token API as form-encoded POSTs: to the URL in
 * the system property "afpush.token_url" when it is set (e.g. a token server on this machine),
 * else to PUSH_TOKEN_URL over HTTPS.
 */
public class ApiManager {

	private static final String TAG = "ApiManager";

	// 푸쉬토큰 관리 API URI(등록, 삭제 처리)
	private static final String PUSH_TOKEN_URL = "https://mobapi.example/push/token_manage.php";

	/**
	 * 푸쉬 서버 등록
	 * @param context
	 * @return
	 * @throws ApiException
	 */
	public static int registeredOnServer(Context context) throws ApiException {
		NLog.d(TAG, "registeredOnServer()");

		// Stays 0 when the request fails, the reply is null or it doesn't parse; otherwise it
		// takes the server's RESULT, where 1 counts as success and anything else makes the code
		// also read ERROR.
		int result = 0;
		String errorMsg = "";
		String json = "";

		// All four values come from the shared preferences file, so an unset game code, user id or
		// token is sent as an empty string rather than being left out.
		String gameCode = PreferencesData.getGameCode(context);
		String userId = PreferencesData.getUserId(context);
		String pushToken = PreferencesData.getPushToken(context);
		String deviceId = PushUtils.getDeviceUUId(context);
		NLog.d(TAG, "deviceUuid() = " + deviceId);

		URL url = null;
		// 안데로이드 푸쉬 키등록 URL
		try {
			// The property is read on every call, so setting afpush.token_url at runtime redirects
			// later requests.
			url = new URL(System.getProperty("afpush.token_url", PUSH_TOKEN_URL));
		} catch(MalformedURLException e) {
			NLog.e(TAG, "[NLog][" + e + "]", e);
		}

		// 푸쉬 등록 하기 위한 parameter 설정
		String parameter = "";
		try {
			// Each name and value is URL-encoded on its own and joined with = and &, e.g.
			// work=add&platform=android&service_kind_cd=G1&...; UTF-8 is a standard Java charset,
			// so the catch does not fire in practice.
			parameter = URLEncoder.encode("work", "UTF-8") + "=" + URLEncoder.encode("add", "UTF-8")
					+ "&" + URLEncoder.encode("platform", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8")
					+ "&" + URLEncoder.encode("service_kind_cd", "UTF-8") + "=" + URLEncoder.encode(gameCode, "UTF-8")
					+ "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(deviceId, "UTF-8")
					+ "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8")
					+ "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(pushToken, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			NLog.e(TAG, "[NLog][" + e + "]", e);
		}

		NLog.d(TAG, "registeredOnServer() params = " + parameter);

		// Only the first line of the reply comes back, so the server's JSON object must fit on one
		// line.
		json = requestSSLdata(url, parameter);

		if(json!=null){
			try {
				JSONTokener jsonParser = new JSONTokener(json);
				// A reply that is valid JSON but not an object, such as an array, fails this cast
				// and is caught below, which leaves result at 0.
				JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
				if (jsonObj != null) {
					// getInt throws JSONException when RESULT is missing, and the catch below then
					// keeps result at 0.
					result = jsonObj.getInt("RESULT");
					if (result!=1) {
						errorMsg = jsonObj.getString("ERROR");
					}
					NLog.d(TAG, "[RESULT]=" + result + " [ERROR]=" + errorMsg);
				}
			} catch(JSONException e) {
				NLog.e(TAG, "[NLog][" + e + "]", e);
			} catch(ClassCastException e) {
				NLog.e(TAG, "[NLog][" + e + "]", e);
			}
		}


		return result;
	}

	/**
	 * 푸쉬 서버 탈퇴
	 * @param context
	 * @return
	 * @throws ApiException
	 */
	public static int unregisteredOnServer(Context context) throws ApiException {

		NLog.d(TAG, "unregisteredOnServer()");

		int result = 0;
		String errorMsg = "";
		String json = "";

		// Deletion names the entry only by game code and device id, so the user id and token are
		// not sent.
		String gameCode = PreferencesData.getGameCode(context);
		String deviceId = PushUtils.getDeviceUUId(context);
		NLog.d(TAG, "deviceUuid() = " + deviceId);

		// 푸쉬 탈퇴 하기 위한 parameter 설정
		String parameter = "";
		try {
			parameter = URLEncoder.encode("work", "UTF-8") + "=" + URLEncoder.encode("del", "UTF-8")
					+ "&" + URLEncoder.encode("platform", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8")
					+ "&" + URLEncoder.encode("service_kind_cd", "UTF-8") + "=" + URLEncoder.encode(gameCode, "UTF-8")
					+ "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(deviceId, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			NLog.e(TAG, "[NLog][" + e + "]", e);
		}

		NLog.d(TAG, "unregisteredOnServer() params = " + parameter);

		URL url = null;
		// 안데로이드 푸쉬 키삭제 URL
		try {
			url = new URL(System.getProperty("afpush.token_url", PUSH_TOKEN_URL));
		} catch(MalformedURLException e) {
			NLog.e(TAG, "[NLog][" + e + "]", e);
		}

		// Same single-line JSON reply and RESULT handling as registration.
		json = requestSSLdata(url, parameter);

		if(json!=null){
			try {
				JSONTokener jsonParser = new JSONTokener(json);
				JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
				if (jsonObj != null) {
					result = jsonObj.getInt("RESULT");
					if (result!=1) {
						errorMsg = jsonObj.getString("ERROR");
					}
					NLog.d(TAG, "[RESULT]=" + result + " [ERROR]=" + errorMsg);
				}
			} catch(JSONException e) {
				NLog.e(TAG, "[NLog][" + e + "]", e);
			} catch(ClassCastException e) {
				NLog.e(TAG, "[NLog][" + e + "]", e);
			}
		}


		return result;
	}


	/**
	 * 파라미터를 POST로 전송하고 응답의 첫 줄을 돌려준다. 403 응답이나 오류 시 null.
	 */
	private static String requestSSLdata(URL reqUrl, String parameter){
		NLog.d(TAG, "requestSSLdata()");

		HttpURLConnection htUrlConnection = null;
		String result = null;
		try {
			// The URL's scheme decides the connection class, so one cast covers both http and
			// https URLs.
			htUrlConnection = (HttpURLConnection)reqUrl.openConnection();
			// Only the connect phase is bounded, at 3000 ms.
			htUrlConnection.setConnectTimeout(3000);
			htUrlConnection.setDoOutput(true);
			htUrlConnection.setRequestMethod("POST");
			htUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			htUrlConnection.setUseCaches(false);

			// The body has to be written and closed before getInputStream, because that call sends
			// the request and waits for the response.
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(htUrlConnection.getOutputStream()));
			writer.write(parameter);
			writer.flush();
			writer.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(htUrlConnection.getInputStream()));
			if (htUrlConnection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
				result = null;
			} else {
				// Any lines after the first are left unread.
				result = reader.readLine();
				NLog.d(TAG, "requestSSLdata result = " + result);

				reader.close();
				htUrlConnection.disconnect();
			}
		} catch (IOException e) {
			NLog.e(TAG, "[NLog][" + e + "]", e);
		} catch (IllegalArgumentException e) {
			NLog.e(TAG, "[NLog][" + e + "]", e);
		}
		return result;
	}


}
