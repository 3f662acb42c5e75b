/*
 * Turns incoming FCM messages into on-screen alerts and saves refreshed registration tokens under
 * "pushid" through Cocos2dxHelper. Each message is reduced to a JSONObject with type, msg and
 * title. That object comes either from Base64-encoded JSON under the "briredex" data key or from
 * the notification body. When the app is in the foreground it becomes a custom toast. Otherwise it
 * becomes a system notification posted with mNotifyID, followed by the same toast. Errors while
 * parsing or showing are logged and swallowed, so a bad message shows nothing.
 */
package kr.co.briredex.ct3.glbal.util.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import kr.co.briredex.ct3.glbal.R;
import kr.co.briredex.ct3.glbal.util.c2dm.LocalReceiver;
import kr.co.briredex.ct3.glbal.util.c2dm.NBarHelper;
import kr.co.briredex.ct3.glbal.util.c2dm.PushMessage;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Set per message before dispatch and read by gcmShowNotify: 999 for keyed payloads, 998 for
     * notification-body messages, so a new notification of the same kind replaces the one already
     * shown.
     */
    private int mNotifyID;
    /**
     * Read by the posted Runnable when it runs, not when it is posted, so a later gcmShowToast
     * call replaces the context an earlier pending toast will use.
     */
    private Context mToastContext;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        Context context = getApplicationContext();
        // Decides the route for both payload kinds: foreground gives only a toast, background
        // gives a notification plus a toast.
        boolean isTop = LocalReceiver.isAppForeground(context);

        // Without this data key, the payload is built from the notification body instead, with an
        // empty title and type 1; a data-only message without it shows nothing.
        String payload = remoteMessage.getData().get("briredex");
        if(payload != null) {
            mNotifyID = 999;

            // The custom payload is Base64-encoded JSON
            byte[] decodedBytes = Base64.decode(payload, Base64.DEFAULT);
            // Bytes are turned into text with the platform default charset.
            String decoded = new String(decodedBytes);

            try {
                JSONObject jsonObject = new JSONObject(decoded);
                if (isTop) { // 해당 어플이 실행되고 있는 경우라면
                    onActivityTop(jsonObject);
                } else {
                    onActivityDie(jsonObject);
                }
            } catch (JSONException e) {
                Log.e(TAG, "unexpected JSON exception", e);
            }
        } else if (remoteMessage.getNotification() != null) {
            mNotifyID = 998;

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("title", "");
                jsonObject.put("msg", remoteMessage.getNotification().getBody());
                // The built object always has all three keys the builders require, so this path
                // always yields a PushMessage.
                jsonObject.put("type", 1);
                if(isTop){ // 해당 어플이 실행되고 있는 경우라면
                    onActivityTop(jsonObject);
                } else{
                    onActivityDie(jsonObject);
                }
            } catch (JSONException e) {
                Log.e(TAG, "unexpected JSON exception", e);
            }
        }
    }

    /**
     * Called when a new FCM registration token is generated.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token received");

        sendRegistrationToServer(token);
    }

    /**
     * Stores the token locally under the "pushid" key.
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        Cocos2dxHelper.setStringForKey("pushid", token);
    }

    protected void onActivityTop(JSONObject jsonObject) {
        // If the builder returns null, gcmShowToast throws on push.getMsg() and setToast logs it,
        // so no toast appears.
        setToast(getApplicationContext(), buildOnActivityMsg(jsonObject));
    }

    protected void onActivityDie(JSONObject jsonObject) {
        Context context = getApplicationContext();
        PushMessage push = buildOnActivityMsgDie(jsonObject);
        // A null push is only logged; setNotify still runs and its catch absorbs the exception
        // thrown when the title is read.
        if(push == null) {
            Log.d("GCM","NULL PUSH");
        }
        setNotify(context, push);
    }

    protected void setToast(Context context, PushMessage push) {
        try {
            gcmShowToast(context, push);
        } catch (Exception e) {
            Log.d("GCM", e.toString());
        }
    }

    protected void setNotify(Context pContext, PushMessage push) {
        try {
            Log.d("GCM", "setNotify");
            gcmShowNotify(pContext, push);

        } catch(Exception e) {
            Log.d("GCM", e.toString());
        }
    }

    /**
     * Requires "type", "msg" and "title"; if any is missing or type is not an int, the exception
     * is logged and null is returned.
     */
    protected PushMessage buildOnActivityMsg(JSONObject jsonObject) {
        PushMessage push = null;
        try {
            int type = jsonObject.getInt("type");
            String msg = jsonObject.getString("msg");
            String title = jsonObject.getString("title");
            push = new PushMessage(type, title, msg);
        } catch (JSONException e) {
            Log.d("GCM",e.toString());
        }

        return push;
    }

    /**
     * Uses the same keys and rules as buildOnActivityMsg, so both routes build identical messages
     * from the same JSON.
     */
    protected PushMessage buildOnActivityMsgDie(JSONObject jsonObject) {
        PushMessage push = null;
        try {
            int type = jsonObject.getInt("type");
            String msg = jsonObject.getString("msg");
            String title = jsonObject.getString("title");
            push = new PushMessage(type, title, msg);
        } catch (JSONException e) {
            Log.d("GCM",e.toString());
        }

        return push;
    }

    public void gcmShowToast(Context pContext, PushMessage push) throws Exception {
        // The message is read here, so a null push throws to the caller's catch and each post
        // shows its own message.
        mToastContext = pContext;
        final String message = push.getMsg();
        // FCM callbacks run off the main thread, and view inflation and toasts need it, so the
        // work is posted to the main looper with no delay.
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = (LayoutInflater) mToastContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.c2dml,
                        null);

                // The toast gets the inner Toast_Layout view, not the inflated root.
                LinearLayout llt = (LinearLayout) layout.findViewById(R.id.Toast_Layout);

                ImageView image = (ImageView) layout.findViewById(R.id.Toast_Icon);
                image.setImageResource(R.drawable.icon);

                TextView text = (TextView) layout.findViewById(R.id.Toast_Message);
                text.setText(message);
                text.setTextColor(Color.WHITE);

                // The placeholder text is never seen, because setView replaces the default view
                // with the custom layout.
                Toast toast = Toast.makeText(mToastContext, "토스트", Toast.LENGTH_LONG);
                // Shown at the top, centered horizontally, offset 10 pixels down.
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 10);
                toast.setView(llt);
                toast.show();
            }
        }, 0);
    }

    public void gcmShowNotify(Context pContext, PushMessage push) throws Exception {
        String notifyTitle = push.getTitle();
        String notifyMsg = push.getMsg();

        NotificationManager notificationManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = NBarHelper.Create(pContext, notifyTitle, notifyMsg);
        Log.d(TAG, "Message:" + notifyTitle + " : " + push.getMsg());
        // Uses the id chosen in onMessageReceived, so it replaces any earlier notification from
        // the same message kind.
        notificationManager.notify(mNotifyID, notification);
        // A background message also shows as a toast; if posting the notification throws, this
        // toast is skipped.
        gcmShowToast(pContext, push);
    }
}
