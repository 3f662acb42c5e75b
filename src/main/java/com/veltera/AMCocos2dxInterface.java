/*
 * Bridges Cocos2d-x game code and the object returned by ad.a(). The public API methods forward
 * their calls there, passing callback method names as strings. Results come back through
 * unitySendMessage(String, String, String), which matches the method name, parses the content as a
 * JSON string array and checks its element count. It then posts the matching native handler onto
 * the UI thread of currentActivity. Only the two init methods set currentActivity, so callbacks
 * that arrive before either is called are logged and dropped.
 */
package com.veltera;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AMCocos2dxInterface {
    /**
     * Read by every callback branch of unitySendMessage; it stays null until initGameBarLib or
     * initGameBarLibWithAuth runs, and attachButtonToCurrentActivity does not set it.
     */
    public static Activity currentActivity = null;

    //============================================================================
    // native function declaration
    static native void nativeLoginHandler( String nickname, String icon );
    /**
     * These handlers are called only from Runnables posted to the UI thread by unitySendMessage,
     * and their parameters follow the order of the JSON array elements checked there.
     */
    static native void nativePurchaseHandler();
    static native void nativeQueryGamePtsHandler( boolean success, int pts );
    static native void nativeConsumeGamePtsHandler( boolean success, String orderID );
    static native void nativeNicknameChangedHandler( String nickname );
    static native void nativeCustomPurchaseHandler( boolean success, String customId, String productID, String orderID );
    static native void nativeOnMenuShowupHandler();
    static native void nativeOnMenuClosedHandler();

    //============================================================================
    // API for Cocos2d-X

    public static void initGameBarLibWithAuth(String appId, String appKey, boolean debug, String jsAuth) {
        // currentActivity has to be recorded before the call below, so callbacks that fire during
        // or right after initialisation have an activity to post to.
        currentActivity = (Activity)Cocos2dxActivity.getContext();
        // The handler names given here must equal the strings compared in unitySendMessage.
        // onReceiveInstallReferrerHandler has no branch there, so such messages are only logged.
        // "DUMMY_OBJ" is passed as the object name, which unitySendMessage only logs.
        ad.a().a(appId, appKey, debug, "DUMMY_OBJ", "onLoginHandler", "onLoginHandler", "onNicknameChangedHandler", "onPurchaseHandler", "onCustomPurchaseHandler", "onReceiveInstallReferrerHandler", jsAuth);
    }

    public static String getAuthorizedString() {
        return ad.a().g();
    }

    public static void attachButtonToCurrentActivity() {
        // Takes the activity straight from the Cocos2d-x context each time and leaves
        // currentActivity unchanged.
        ad.a().a((Activity)Cocos2dxActivity.getContext());
    }

    public static String[] getUserData(){
        // Always two elements, the results of e() and f() in that order.
        return new String[]{ad.a().e(), ad.a().f()};
    }

    public static String[] getFriendData() {
        return ad.a().h();
    }

    public static void initGameBarLib(String appId, String appKey, boolean debug) {
        currentActivity = (Activity)Cocos2dxActivity.getContext();
        // Same sequence as initGameBarLibWithAuth, but without the jsAuth argument.
        ad.a().a(appId, appKey, debug, "DUMMY_OBJ", "onLoginHandler", "onLoginHandler", "onNicknameChangedHandler", "onPurchaseHandler", "onCustomPurchaseHandler", "onReceiveInstallReferrerHandler");
    }

    public static void dispose() {
        ad.a().b();
    }

    public static void onResume() {
        ad.a().c();
    }

    public static void onPause() {
        ad.a().d();
    }

    public static void setupButtonPosition(int distToTop, int distToRight) {
        // The callee takes the right distance first, so the parameters are swapped:
        // setupButtonPosition(10, 20) calls a(20, 10).
        ad.a().a(distToRight, distToTop);
    }

    public static void queryGamePts() {
        // The cast to Object selects the single-argument overload; the result arrives later in
        // unitySendMessage under the name onGamePtsHandler.
        ad.a().a((Object) "onGamePtsHandler");
    }

    public static void consumeGamePts(String orderID, int gamePts) {
        // gamePts is boxed to an Integer; the outcome comes back under onConsumeHandler as
        // [success, orderID].
        ad.a().a(orderID, Integer.valueOf(gamePts), "onConsumeHandler");
    }

    public static void hideButton(boolean hide) {
        ad.a().b(hide);
    }

    public static void lockButton(boolean lock) {
        ad.a().a(lock);
    }

    public static void customPurchase(String storeID, String productID, String productName, String price, String currencySymbol, String customId) {
        // All six strings are forwarded in the same order; the result returns under
        // onCustomPurchaseHandler.
        ad.a().a(storeID, productID, productName, price, currencySymbol, customId);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        ad.a().a(requestCode, resultCode, data);
    }

    //============================================================================


    //============================================================================
    // internal c++ interface
    public static void unitySendMessage(String obj, String methodName, Object[] content) {
        // not implemented
    }

    /**
     * Every incoming message is logged first; a methodName that matches no branch below does
     * nothing further.
     */
    public static void unitySendMessage(String obj, String methodName, String content) {
        Log.i("Unity - AMCocos2dxInterface","UnitySendMessage, obj=" +obj+", method="+methodName+", content=" + content);

        if ( methodName.equals("onMenuShowupCallback") ) {
            if ( currentActivity != null ) {
                // runOnUiThread makes the native call on the activity's UI thread instead of the
                // thread that delivered the message.
                currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        nativeOnMenuShowupHandler();
                    }
                });
            } else {
                Log.i("Unity - AMCocos2dxInterface","currentActivity ==null, ignore onMenuShowupCallback...");
            }
        } else if ( methodName.equals("onMenuClosedCallback") ) {
            if ( currentActivity != null ) {
                currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        nativeOnMenuClosedHandler();
                    }
                });
            } else {
                Log.i("Unity - AMCocos2dxInterface","currentActivity ==null, ignore onMenuClosedCallback...");
            }
        } else if ( methodName.equals("onLoginHandler") ) {
            // parseJSONStringArray returns an empty array on malformed content, so the length
            // check rejects it instead of an exception escaping. For example, content
            // ["Ann","a.png"] passes and calls nativeLoginHandler("Ann", "a.png").
            String[] data = AMUtil.parseJSONStringArray( content );
            if ( data.length != 2 ) {
                Log.i("Unity - AMCocos2dxInterface","unknown content type");
                return;
            }
            if ( currentActivity != null ) {
                currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                    // data is an effectively final local, which is what lets the anonymous
                    // Runnable capture it.
                    nativeLoginHandler(data[0], data[1]);
                    }
                });
            } else {
                Log.i("Unity - AMCocos2dxInterface","currentActivity ==null, ignore onLoginHandler...");
            }
        } else if ( methodName.equals("onNicknameChangedHandler") ) {
            // A nickname change carries exactly one element; any other count is logged and
            // ignored.
            String[] data = AMUtil.parseJSONStringArray( content );
            if ( data.length != 1 ) {
                Log.i("Unity - AMCocos2dxInterface","unknown content type");
                return;
            }
            if ( currentActivity != null ) {
                currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                    nativeNicknameChangedHandler(data[0]);
                    }
                });
            } else {
                Log.i("Unity - AMCocos2dxInterface","currentActivity ==null, ignore onNicknameChangedHandler...");
            }
        } else if ( methodName.equals("onPurchaseHandler") ) {
            // No payload is parsed here; the purchase callback carries no arguments to the native
            // side.
            if ( currentActivity != null ) {
                currentActivity.runOnUiThread(new Runnable() {
                   public void run() {
                       nativePurchaseHandler();
                   }
                });
            } else {
                Log.i("Unity - AMCocos2dxInterface","currentActivity ==null, ignore onPurchaseHandler...");
            }
        } else if ( methodName.equals("onCustomPurchaseHandler") ) {
            String[] data = AMUtil.parseJSONStringArray( content );
            // Expects four elements in the order result, customId, productId, orderId.
            if ( data.length != 4 ) {
                Log.i("Unity - AMCocos2dxInterface","unknown content type");
                return;
            }
            if ( currentActivity != null ) {
                currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Boolean.valueOf gives true only for the text "true" in any letter case;
                        // anything else, including "1", becomes false.
                        nativeCustomPurchaseHandler(Boolean.valueOf(data[0]), data[1], data[2], data[3]); //result, customId, productId, orderId
                    }
                });
            } else {
                Log.i("Unity - AMCocos2dxInterface","currentActivity ==null, ignore onCustomPurchaseHandler...");
            }
        } else if ( methodName.equals("onGamePtsHandler") ) {
            String[] data = AMUtil.parseJSONStringArray( content );
            if ( data.length != 2 ) {
                Log.i("Unity - AMCocos2dxInterface","unknown content type");
                return;
            }
            if ( currentActivity != null ) {
                currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // data[1] must be decimal integer text; otherwise Integer.valueOf throws
                        // inside the Runnable on the UI thread, not in this method. For example,
                        // ["true","150"] calls nativeQueryGamePtsHandler(true, 150).
                        nativeQueryGamePtsHandler(Boolean.valueOf(data[0]), Integer.valueOf(data[1]));
                    }
                });
            } else {
                Log.i("Unity - AMCocos2dxInterface","currentActivity ==null, ignore onGamePtsHandler...");
            }
        } else if ( methodName.equals("onConsumeHandler") ) {
            String[] data = AMUtil.parseJSONStringArray( content );
            if ( data.length != 2 ) {
                Log.i("Unity - AMCocos2dxInterface","unknown content type");
                return;
            }
            if ( currentActivity != null ) {
                currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The second element is passed on as the order ID string without
                        // conversion.
                        nativeConsumeGamePtsHandler(Boolean.valueOf(data[0]), data[1]);
                    }
                });
            } else {
                Log.i("Unity - AMCocos2dxInterface","currentActivity ==null, ignore onConsumeHandler...");
            }
        }
    }

}
