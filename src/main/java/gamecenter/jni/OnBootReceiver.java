/*
 * On any received broadcast, sets up DeviceInfoJNI with the receiver's context and a new Handler,
 * then calls ResetPush.
 */
package gamecenter.jni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class OnBootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // DeviceInfo에 알람 정보를 복구한다.
        DeviceInfoJNI.Init(context, new Handler());

        DeviceInfoJNI.ResetPush();

    }
}
