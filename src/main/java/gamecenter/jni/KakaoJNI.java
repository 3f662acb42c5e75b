/*
 * Bridges native game code to the Kakao SDK. Static methods called from native code post SDK
 * requests onto the handler given to Init. SDK responses come back as JSON text through
 * handleKakaoOnComplete, handleKakaoOnError or handleKakaoOnSetTokens, which rerun on the GL
 * thread and call the native methods. Init must run first, because every other method uses the
 * kakao, mainHandler or activity fields it sets. Login chains through handlers: a successful login
 * fetches the local user, and only that fetch reports completion to native code and starts push
 * registration with the returned user_id.
 */
package gamecenter.jni;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.pelvanex.afpushtoolsdk.gcm.AFPushToolAndroid;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.briredex.ct3.glbal.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class KakaoJNI {
    /**
     * Init stores the handler it is given here, and login, localUser, friends, logout, unregister
     * and sendMessege all run their SDK call through it.
     */
    private static Handler mainHandler;
    
    /**
     * Set by Init. Its runOnGLThread carries every SDK result back to the native callbacks, and it
     * is also passed to the SDK for login and invite messages.
     */
    private static Cocos2dxActivity activity;
    private static Kakao kakao;
    private static KakaoResponseHandler kakaoLoginResopnseHandler;
    private static KakaoResponseHandler kakaoLocalUserResponseHandler;
    private static KakaoResponseHandler kakaoResponseHandler;
    private static List<Map<String,String>> metaInfos = new ArrayList<Map<String,String>>();
    private static KakaoResponseHandler kakaoEmptyHandler;

    public static void Init(Handler handler, Cocos2dxActivity activity,String clientID,String clientSecret,String clirentURI) throws Exception
    {
        mainHandler = handler;
        KakaoJNI.activity = activity;
        kakao = new Kakao(activity, clientID, clientSecret, clirentURI);
        
        Kakao.KakaoTokenListener tokenListener = new Kakao.KakaoTokenListener() {
            @Override
            public void onSetTokens(String accessToken, String refreshToken) {
                Log.d("KAKAO", "SET TOKEN");
                // If either token is null, both are reported as empty strings, so the native side
                // never receives null. Two non-null tokens pass through unchanged.
                if(accessToken != null && refreshToken != null){
                	KakaoJNI.handleKakaoOnSetTokens(accessToken, refreshToken);
                }
                else{
                	KakaoJNI.handleKakaoOnSetTokens("", "");
                }
            }
        };
        kakao.setTokenListener(tokenListener);
        
        // Shared by friends, logout, unregister and sendMessege. It forwards the JSON text of each
        // response to native code unchanged.
        kakaoResponseHandler = new KakaoResponseHandler(activity) {
            @Override
            protected void onError(int code, int subCode, JSONObject json) {
                KakaoJNI.handleKakaoOnError(json.toString());
            }

            @Override
            protected void onComplete(int code, int subCode, JSONObject json) {
                KakaoJNI.handleKakaoOnComplete(json.toString());
            }
        };
        kakaoLocalUserResponseHandler = new KakaoResponseHandler(activity) {
            @Override
            protected void onError(int code, int subCode, JSONObject json) {
                KakaoJNI.handleKakaoOnError(json.toString());
            }
            @Override
            protected void onComplete(int code, int subCode, JSONObject json) {
                // Native code is told of completion before push setup, so a reply without user_id
                // only logs the JSONException and skips registration. The data setting is done
                // before afGCMRegister, with the same context.
                KakaoJNI.handleKakaoOnComplete(json.toString());
                try {
                	Log.d("NEWGCM","REGISTER TO SERVER");
					String userID = json.getString("user_id");
					AFPushToolAndroid.afPushToolDataSetting(this.getContext(),
							"YOUR_GCM_SENDER_ID_1,YOUR_GCM_SENDER_ID_2", userID, "15", R.drawable.icon);
					AFPushToolAndroid.afGCMRegister(this.getContext());
					
				} catch (JSONException e) {
					Log.d("KAKAO",e.toString());
				}
            }
        };
        // Login success is not forwarded to native code: onComplete only logs and calls localUser,
        // so native code sees the completion of the user fetch instead. Login errors are forwarded
        // as usual.
        kakaoLoginResopnseHandler = new KakaoResponseHandler(activity) {
            @Override
            protected void onError(int code, int subCode, JSONObject json) {
                KakaoJNI.handleKakaoOnError(json.toString());
            }

            @Override
            protected void onComplete(int code, int subCode, JSONObject json) {
                Log.d("KAKAO","onActivity Success : " + code + " : " + subCode + " : " + json.toString());
                KakaoJNI.localUser();
            }
        };
        kakaoEmptyHandler = new KakaoResponseHandler(activity) {
        	@Override
        	protected void onError(int code, int subCode, JSONObject json) {
        		Log.d("KAKAO", "Err SendPayment " + json.toString());
        	}
        	
        	@Override
        	protected void onComplete(int code, int subCode, JSONObject json) {
        		Log.d("KAKAO", "Comp SendPayment " + json.toString());
        	}
        };
    }
    
    public static void addMetaInfo(Map<String, String> metaInfo){
        metaInfos.add(metaInfo);
    }

    /**
     * Calls the SDK directly on the calling thread, unlike the request methods, which post to
     * mainHandler.
     */
    public static void setTokens(String accessToken, String refreshToken){
    	kakao.setTokens(accessToken, refreshToken);
    }
    
    public static void login(){
        Log.d("KAKAO","LOGIN");
    	// With stored tokens the interactive login is skipped and the user fetch starts at once.
    	// That path still ends in nativeOnComplete through the local-user handler.
    	if(kakao.hasTokens() == true){
    		localUser();
    	}
    	else {
    		mainHandler.post(new Runnable() {
    			@Override
    			public void run() {
    				Log.d("KAKAO", "LOGIN RUN");
    				kakao.login(activity, kakaoLoginResopnseHandler);
    			}
    		});
    	}
        
    }

    public static void localUser(){
        Log.d("KAKAO","LOCALUSER");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {            
                kakao.localUser(kakaoLocalUserResponseHandler);
            }
        });
    }


    public static void friends(){
        Log.d("KAKAO","FRIENDS");
        mainHandler.post(new Runnable(){
            @Override
            public void run() {            
                kakao.friends(kakaoResponseHandler);
            }
        });
    }
    
    public static void logout(){
        mainHandler.post(new Runnable(){
        	@Override
        	public void run() {
        		kakao.logout(kakaoResponseHandler);
        	}
        });
        
    }
    
    public static void unregister(){
    	mainHandler.post(new Runnable(){
    		@Override
    		public void run() {
    			kakao.unregister(kakaoResponseHandler);
    		}
    	});
    	
    }
    
    /**
     * The invite is posted to mainHandler. msg and a fixed executeurl go into the meta map, and id
     * is passed as the recipient together with the literal 868.
     */
    public static void sendMessege(final String id,final String msg){
    	mainHandler.post(new Runnable(){
    		@Override
    		public void run() {
    			HashMap<String,Object> linkMessageMetaInfo = new HashMap<String,Object>();
                linkMessageMetaInfo.put("message", msg);
                linkMessageMetaInfo.put("executeurl", "kakaoYOUR_APP_ID://exec");
                kakao.sendInviteLinkMessage(activity, kakaoResponseHandler, id, "868", linkMessageMetaInfo);
    		}
    	});
    	
    }
    
    
    
    /**
     * Hands activity results to the SDK with the login handler, so a login completed through an
     * activity result reaches kakaoLoginResopnseHandler and continues to localUser.
     */
    public static void onActicityResult(int requestCode, int resultCode, Intent data){
        kakao.onActivityResult(requestCode, resultCode, data, activity, kakaoLoginResopnseHandler);
    }
    
    /**
     * Captures the JSON string and replays it on the GL thread, so nativeOnComplete runs there
     * rather than on the thread that received the SDK response.
     */
    public static void handleKakaoOnComplete(final String json) {
    	activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
            	KakaoJNI.nativeOnComplete(json);
            }
    	});
    }
    
    public static void handleKakaoOnError(final String json) {
    	activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
            	KakaoJNI.nativeOnError(json);
            }
    	});
    }
    
    public static void handleKakaoOnSetTokens(final String accessToken, final String refreshToken) {
    	activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
            	KakaoJNI.nativeOnSetTokens(accessToken, refreshToken);
            }
    	});
    }
    
    /**
     * These are implemented in the native library, and within this class each is called only from
     * the GL-thread runnables above.
     */
    public static native void nativeOnComplete(String json);
    public static native void nativeOnError(String json);
    public static native void nativeOnSetTokens(String accessToken, String refreshToken);
}
