/*
 * Runs one HTTP request on its own thread and delivers the outcome to a Handler as exactly one
 * Message. The payload is sent as form fields for "post" and as query parameters for any other
 * type. The reply, expected as ret=...,size=...,data=..., is split into three key/value fields.
 * Message.what is HTTP_SUCCESS with the data under "result", or HTTP_ERROR with "error" and "msg",
 * and the Bundle always carries the constructor's url and code.
 */
package kr.co.briredex.ct3.glbal.util.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpJob extends Thread {
	
	
	public static int HTTP_SUCCESS = 1;
	public static int HTTP_ERROR = 2;
	
	private String address;
	private String url;
	private String data;
	private String requestType; //post or get
	private Handler handler;
	/**
	 * A tag chosen by the caller and echoed back in the result Bundle, so one Handler can tell
	 * jobs apart. The shorter constructor sets it to 0.
	 */
	private int code;
	public HttpJob(int code, String address, String url, String data,String requestType,Handler handle) {
		super();
		this.address = address;
		this.url = url;
		this.data = data;
		this.handler = handle;
		this.requestType = requestType;
		this.code = code;
	}
	
	public HttpJob(String address, String url, String data,String requestType,Handler handle) {
		super();
		this.address = address;
		this.url = url;
		this.data = data;
		this.handler = handle;
		this.requestType = requestType;
		this.code = 0;
	}
	
	@Override
	public void run() {
		HttpResponse response;
		String path = address+url;
		int size = data.length();
		
		DefaultHttpClient client = new DefaultHttpClient();
		client.getParams().setParameter("http.protocol.expect-continue",
				false);
		// A connection attempt gives up after 10 s and a read after 20 s of silence. A timeout
		// ends in the catch block as a Network Error.
		client.getParams().setParameter("http.connection.timeout", 10000);
		client.getParams().setParameter("http.socket.timeout", 20000);
		InputStream inputStream = null;
		
		// <message handler>
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("url", this.url);
		bundle.putInt("code", this.code);
		try {
			if(this.requestType.equals("post")) {
				// <body>
				ArrayList<NameValuePair> valuses = new ArrayList<NameValuePair>();
				// The POST body carries tag=1, the character length of data, and data itself,
				// form-encoded as UTF-8.
				valuses.add(new BasicNameValuePair("tag", Integer.toString(1)));
				valuses.add(new BasicNameValuePair("size", Integer.toString(size)));
				valuses.add(new BasicNameValuePair("data", data));
				UrlEncodedFormEntity entityRequest;
				entityRequest = new UrlEncodedFormEntity(valuses, "UTF-8");
				
				
				// <request>
				HttpPost request = new HttpPost(path);
				request.setEntity(entityRequest);
				
				
				response = client.execute(request);
				
			} else {
				HttpGet request = new HttpGet();
				// The GET variant sends only size and the URL-encoded data, appended to
				// address+url as a query string.
				URI uri = URI.create(path+"?size="+size+"&data="+URLEncoder.encode(data, "UTF-8"));
				request.setURI(uri); 
				response = client.execute(request);
			}
			
			
				
				inputStream = response.getEntity().getContent();
				
				BufferedReader reader = null;
				reader = new BufferedReader(new InputStreamReader(
						inputStream, "UTF-8"), 8);

				StringBuilder sb = new StringBuilder();

				String line = null;
				// readLine strips line breaks, so a multi-line reply is joined into one string
				// with no separators.
				while ((line = reader.readLine()) != null) {

					sb.append(line);
				}

				String resultStr = sb.toString();
				
				int index;
				String[] results;
				HashMap<String, String> resultMap;
				
				resultMap = new HashMap<String, String>();
				
				// 응답 형식: ret=...,size=...,data=...
				int ret_index = resultStr.indexOf(',');
				String retStr = resultStr.substring(0, ret_index);
				
				int size_index = resultStr.indexOf(',',ret_index+1);
				String sizeStr = resultStr.substring(ret_index + 1, size_index);
				String dataStr = resultStr.substring(size_index + 1);
				
				// A part of five characters or fewer, such as a bare "size=", is replaced with the
				// values that were sent. For sent data "abc" and the reply "ret=1,size=,data=",
				// the fields become size=3 and data=abc, so the size check passes.
				if(sizeStr.length() <= 5) {
					sizeStr = "size="+Integer.toString(size);
				}
				if(dataStr.length() <= 5) {
					dataStr = "data="+data;
				}
				
				results = new String[3];
				results[0] = retStr;
				results[1] = sizeStr;
				results[2] = dataStr;
				
				for(int i = 0; i < results.length;i++) {
					index = results[i].indexOf('=');
					// Each part is split at its first '=', so an '=' inside the data value is
					// kept. A part without '=' throws and ends as a Network Error.
					resultMap.put(results[i].substring(0, index), results[i]
							.substring(index + 1));
				}

				if (!resultMap.containsKey("ret")) {
					// 프로토콜 에러
					msg.what = HTTP_ERROR;
					bundle.putString("error", "no_ret");
					bundle.putString("msg", resultStr);
				} else {
					// A non-numeric ret or size also throws into the catch block.
					int ret = Integer.parseInt(resultMap.get("ret"));

					if (ret == 1) {
						// 서버 결과 성공
						int retSize = Integer.parseInt(resultMap.get("size"));

						// 사이즈 정보 확인
						if (retSize != resultMap.get("data").length()) {
							// The declared size must equal the character length of the returned
							// data. Otherwise the raw reply is reported as a size error.
							msg.what = HTTP_ERROR;
							bundle.putString("error", "size error");
							bundle.putString("msg", resultStr);
						} else {
							msg.what = HTTP_SUCCESS;
							bundle.putString("result", resultMap.get("data"));
						}

					} else {
						// 서버 결과 실패
						msg.what = HTTP_ERROR;
						// Any ret other than 1 is a server-side failure, and the returned data
						// becomes the message.
						bundle.putString("error", "ret");
						bundle.putString("msg", resultMap.get("data"));
					}
				}
				
			
		
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = HTTP_ERROR;
			bundle.putString("error", "Network Error");
			bundle.putString("msg",e.toString());
		} finally {
			if(inputStream != null ) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			// The finally block always closes the stream, shuts down the client's connections and
			// sends the single Message, so the Handler hears back on every path that reaches the
			// try.
			client.getConnectionManager().shutdown();
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
		
		
	}
}
