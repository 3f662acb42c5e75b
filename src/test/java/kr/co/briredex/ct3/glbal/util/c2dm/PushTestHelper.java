/*
 * Static helpers the push tests share: they build a payload, fake the app's place among running
 * tasks and processes, and read back what a push showed. b64 encodes the JSON that goes under the
 * "briredex" data key. setForeground has to run before a message is handled, since it sets what
 * the shadow ActivityManager reports. toast and notice read the shadows, so they are called after
 * the main looper has been idled.
 */
package kr.co.briredex.ct3.glbal.util.c2dm;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Process;
import android.util.Base64;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;

import kr.co.briredex.ct3.glbal.CT3;
import kr.co.briredex.ct3.glbal.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared by the push tests: the payload encoding, the task on top, and what a push showed.
 */
public class PushTestHelper {
	public static String b64(String json) {
		// Uses the platform default charset and Base64.DEFAULT, which wraps lines every 76 output
		// chars and ends the text with a line break.
		return Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
	}

	/** Lists the app's own task on top, as Android does in the background too, with the app's process foreground or cached. */
	public static void setForeground(boolean foreground) {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Both modes list CT3 as the top task, so the top activity alone cannot tell them apart;
		// only the process importance below differs.
		task.topActivity = new ComponentName(app, CT3.class);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
		process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		// setTasks and setProcesses replace the shadow's lists rather than add to them, so a later
		// call switches the state; each list holds just this one entry.
		am.setTasks(Collections.singletonList(task));
		am.setProcesses(Collections.singletonList(process));
	}

	/** The message in the latest toast's c2dml view, or null before any toast. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// The toast has to carry a custom view containing Toast_Message; getView on a toast
		// without a view set gives null, and this line would then throw.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.Toast_Message)).getText().toString();
	}

	/** The text of notification id (posted in channel_notice), or null when there is none. */
	public static String notice(int id) {
		Context app = RuntimeEnvironment.getApplication();
		// getNotification(id) looks up the notification posted with that id and no tag.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		// A notification in another channel gives "channel <its id>" instead of its text, so a
		// text assertEquals fails and shows which channel was used.
		if (n != null && !"channel_notice".equals(n.getChannelId()))
			return "channel " + n.getChannelId();
		// String.valueOf turns a missing EXTRA_TEXT into the string "null", which differs from the
		// real null returned when there is no notification.
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
