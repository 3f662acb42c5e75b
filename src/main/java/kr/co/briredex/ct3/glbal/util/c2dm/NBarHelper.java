/*
 * Sets up a notification channel and builds notifications for the push receivers. CreateChannel
 * registers a channel and its group on Android 8.0 and later. Create builds on that channel id, so
 * on those releases the channel must already exist for the notification to appear. Each
 * notification has a custom view with the message, icons and local time, plus a bundled sound, a
 * vibration pattern and a tap intent that launches the app.
 */
package kr.co.briredex.ct3.glbal.util.c2dm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.briredex.ct3.glbal.R;

public class NBarHelper {
    private static final String CHANNEL_ID = "channel_notice";
    private static final String GROUP_ID = "group_notice";

    public static void CreateChannel(Context context) {
        // Channels exist only from API 26; on older releases the builder ignores the channel id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.createNotificationChannelGroup(new NotificationChannelGroup(GROUP_ID, GROUP_ID));

        NotificationChannel notifyChannel = new NotificationChannel(CHANNEL_ID, "IlcNotify", NotificationManager.IMPORTANCE_DEFAULT);
        notifyChannel.setGroup(GROUP_ID);
        notifyChannel.enableVibration(true);
        notifyMgr.createNotificationChannel(notifyChannel);
    }

    public static Notification Create(Context pContext, String msgTitle, String msgData){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(pContext, CHANNEL_ID);
        // The vibration array gives millisecond durations starting with a delay: wait 200, buzz
        // 100, wait 200, buzz 100.
        builder.setAutoCancel(true)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(msgTitle)
                .setVibrate(new long[] {200, 100, 200, 100})
                .setContentText(msgData);

        Log.d("notification", "Create: ");
        RemoteViews remoteView = new RemoteViews(pContext.getPackageName(), R.layout.nbar);
        remoteView.setTextViewText(R.id.nbar_text, msgData);
        remoteView.setImageViewResource(R.id.nbar_img, R.drawable.icon);
        remoteView.setImageViewResource(R.id.nbar_bi, R.drawable.bi);
        Date currentTime = new Date();
        // Pattern "aa hh:mm" gives the AM/PM marker and then a 12-hour time, such as "PM 03:07",
        // in the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("aa hh:mm");
        String dateString = dateFormat.format(currentTime);
        remoteView.setTextViewText(R.id.nbar_time, dateString);
        // The custom view replaces the standard content layout and shows the text but not the
        // title.
        builder.setCustomContentView(remoteView);

        String pkgNm = pContext.getPackageName();
        // 알림음 리소스
        builder.setSound(Uri.parse("android.resource://" + pkgNm + "/" + R.raw.notice));

        // The launcher intent reopens the app. setFlags replaces any existing flags with NEW_TASK,
        // which is needed to start an activity from outside one.
        Intent backgroundintent = pContext.getPackageManager().getLaunchIntentForPackage(pkgNm);
        backgroundintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = null;
        // From API 31 a mutability flag is required, hence FLAG_IMMUTABLE. Request code 0 with
        // FLAG_UPDATE_CURRENT means every notification shares one PendingIntent.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            pendingIntent = PendingIntent.getActivity(pContext, 0,
                    backgroundintent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else{
            pendingIntent = PendingIntent.getActivity(pContext, 0,
                backgroundintent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        builder.setContentIntent(pendingIntent);

        return builder.build();
    }
}
