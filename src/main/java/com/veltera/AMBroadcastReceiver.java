/*
 * Handles the install-referrer broadcast registered by the receiver declaration shown below: it
 * logs a banner and hands the context and intent on under the event name onReceiveInstallReferrer,
 * while any other action is ignored.
 */
package com.veltera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * <pre class="prettyprint">
 * <code>
 *     &lt;receiver android:name="com.veltera.AMBroadcastReceiver"&gt;
 *         &lt;intent-filter&gt;
 *             &lt;action android:name="com.android.vending.INSTALL_REFERRER" /&gt;
 *         &lt;/intent-filter&gt;
 *     &lt;/receiver&gt;
 * </code>
 * </pre>
 */

public class AMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive (Context context, Intent intent) {
        // The action is compared with the literal string, so only the broadcast that the intent
        // filter names gets forwarded; any other action leaves the method with no effect.
        if ( intent.getAction().equals( "com.android.vending.INSTALL_REFERRER" ) ) {
            Log.i("Unity - AMBroadcastReceiver", "============================================================");
            Log.i("Unity - AMBroadcastReceiver", "");
            Log.i("Unity - AMBroadcastReceiver", "Broadcast INSTALL_REFERRER received !!!, forwarding event...");
            Log.i("Unity - AMBroadcastReceiver", "");
            Log.i("Unity - AMBroadcastReceiver", "============================================================");

            // The context and intent are packed in that order into one Object array under the
            // event name, so the receiving side must unpack them by position.
            a.a().a( "onReceiveInstallReferrer", new Object[] { context, intent } );
        }
    }

}
