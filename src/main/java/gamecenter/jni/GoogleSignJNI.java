/*
 * Wraps Google Sign-In for native code and reports outcomes back as JSON strings. Init builds the
 * client with the email scope and must run before signIn or signOut. signIn reuses a cached
 * account when one exists; otherwise it launches the sign-in screen, whose result arrives only if
 * the host activity forwards onActivityResult here. Success, sign-out and cancellation go through
 * googleOnComplete with a GoogleSignType code, and other failures go through googleOnError; both
 * post to the stored handler, so the native callbacks run on its thread.
 */
package gamecenter.jni;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignJNI {
	private static GoogleSignInClient mGoogleSignInClient;
    private static Activity mainActivity;
    private static Handler mainHandler;

    /**
     * Request code that ties the launched sign-in screen to its result in onActivityResult;
     * results with any other request code are ignored here.
     */
    private static final int RC_SIGN_IN = 9001;
    
    private static final String TAG = "GoogleSignJNI";

    public static void Init(Activity mainact, Handler handler) {
    	mainHandler = handler;
    	mainActivity = mainact;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(mainActivity, gso);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private static void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException on failure, which sends control to the catch block.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Signed in successfully
            updateAccount(account);
            signInSuccess(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            updateAccount(null);
            // 12501 : cancel SignIn
            if(e.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED)
            	googleOnError("signInResult:failed code=" + e.getStatusCode());
            else
            	googleOnComplete(GoogleSignType.SignInCancel, "");

        }
    }

    public static void signIn() {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mainActivity);

		// An account that is already signed in skips the UI and reports success at once with its
		// id.
		if (account == null) {
	        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
	        mainActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
		} else {
        	signInSuccess(account);
        }
    }

    public static void signOut() {
        mGoogleSignInClient.signOut()
            .addOnCompleteListener(mainActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        updateAccount(null);
                        googleOnComplete(GoogleSignType.SignOut, "");
                    }
                });

    }

    /**
     * Only logs; this class keeps no account state.
     */
    private static void updateAccount(GoogleSignInAccount account) {
        if(account != null) {
	    	Log.d(TAG, "Update account - id : " + account.getId());
        }
        else
    		Log.d(TAG, "Update account - null");
    }

    private static void signInSuccess(GoogleSignInAccount account) {
    	// The account id is sent to native code as dataString in the completion JSON.
    	googleOnComplete(GoogleSignType.SignIn, account.getId());
    }

	private static void success(JSONObject data) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", 1);
			ret.put("data", data);
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds keys result "1", status 0, googleType and dataString; a JSONException is swallowed,
	 * and then nothing is sent.
	 */
	public static void googleOnComplete(int type, String strValue) {
		JSONObject ret = new JSONObject();

		try {
			ret.put("result", "1");
			ret.put("status", 0);
			ret.put("googleType", type);
			ret.put("dataString", strValue);

			handleGoogleOnComplete(ret.toString());

		} catch(JSONException e) {

		}
	}

	public static void googleOnError(String message) {
		JSONObject ret = new JSONObject();

		try {
			ret.put("result", "0");
			// Every error uses status -500 and result "0", with the failure text in message.
			ret.put("status", -500);
			ret.put("message", message);

			handleGoogleOnError(ret.toString());

		} catch(JSONException e) {

		}
	}

	private static void handleGoogleOnComplete(final String json) {
		Runnable task = new Runnable() {
			public void run() {
			nativeOnComplete(json);
			}
		};
		// Posting makes the native callback run on the handler's thread, not on the thread that
		// delivered the sign-in result.
		mainHandler.post(task);
	}

	private static void handleGoogleOnError(final String json) {
		Runnable task = new Runnable() {
			public void run() {
			nativeOnError(json);
			}
		};
		mainHandler.post(task);
	}

	/**
	 * Implemented in native code; receives the completion JSON built in googleOnComplete.
	 */
	public static native void nativeOnComplete(String msg);

	public static native void nativeOnError(String msg);
}
