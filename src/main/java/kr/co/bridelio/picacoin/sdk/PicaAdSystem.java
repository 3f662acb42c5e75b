/*
 * Sends one ad reward request per sendAdRequest call. The constructor passes the keys, the user id
 * and several fixed strings to adMaster. makeParamToString turns adMaster values into a
 * URL-encoded query, and sendAdRequest appends it to a URL read from adMaster. It then gives the
 * full URL to c.a and returns the rscode from the JSON text that comes back.
 */
package kr.co.bridelio.picacoin.sdk;

import android.content.Context;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import kr.co.bridelio.picacoin.sdk.a.b;
import kr.co.bridelio.picacoin.sdk.a.c;
import kr.co.bridelio.picacoin.sdk.b.a;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PicaAdSystem {
	String TAG = "PicaAdSystem";
	private Context mContext;
	private a adMaster;
	
	public PicaAdSystem(Context context,String _advKey,String _secretKey,String _userId)
	{
		this.mContext = context;
		adMaster = new a();
		adMaster.a(_advKey);
		adMaster.d(_secretKey);
		adMaster.e(_userId);
		adMaster.g("CPA_REWARD");
		adMaster.f("JSON");		
		adMaster.c("");
		adMaster.b(b.a(mContext));
		
	}
	
	// Builds the URL-encoded query string for the ad request.
	private String makeParamToString()
	{
		String result = "";
		
		// If any step throws, the error is logged and the empty string is returned, leaving the
		// request URL ending in "?".
		try {
			String enc = b.a(adMaster.d(), adMaster.a());
			
			List<NameValuePair> nameValueList = new LinkedList<NameValuePair>();
			nameValueList.add(new BasicNameValuePair("out_format", adMaster.b()));
			nameValueList.add(new BasicNameValuePair("type", adMaster.c()));
			nameValueList.add(new BasicNameValuePair("adv_id", adMaster.f()));
			nameValueList.add(new BasicNameValuePair("enc", enc));
			
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("out_format", adMaster.b());
			jsonParam.put("type", adMaster.c());
			jsonParam.put("adv_id", adMaster.f());
			jsonParam.put("enc", enc);
			
			// Pairs are encoded in insertion order and joined with "&", giving
			// out_format=...&type=...&adv_id=...&enc=... with each value URL-escaped as UTF-8.
			result = URLEncodedUtils.format(nameValueList, "utf-8");
		} catch (Exception e) {
			Log.e("PicaCoinSDK",e.toString());
		}
		
		return result;
	}
	
	public int sendAdRequest()
	{
		// Stays 9999 when the request, the JSON parse, a missing rscode or the integer parse
		// throws, so that failure looks the same as a reply whose rscode is 9999.
		int rtnValue = 9999;
		try{
			String strUrl = adMaster.e();
			String param = makeParamToString();			
			String fullUrl = strUrl+"?"+param;
			JSONObject httpResponse = new JSONObject(c.a(fullUrl));
			rtnValue = Integer.parseInt(httpResponse.getString("rscode"));

		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e("PicaCoinSDK",e.toString());			
		}
		return rtnValue;
	}
	
	public void setTestMode(boolean yn)
	{
		adMaster.a(yn);
	}
	
}
