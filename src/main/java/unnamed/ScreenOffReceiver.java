/*
 * Clears the unlocked flag and sets the recheck flag on LockScreenManager, then broadcasts the
 * close request inside the app only. Other actions are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by MainActivity for ACTION_SCREEN_OFF: relocks the app and tells the open secure
 * screens (lock type chooser, settings, about, photo gallery) to close.
 */
public class ScreenOffReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Checks the action, since the receiver may be delivered intents other than screen-off.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            LockScreenManager.unlocked = false;
            LockScreenManager.needsRecheck = true;
            // setPackage keeps the close request from reaching any app but this one.
            context.sendBroadcast(new Intent("closeActivitiesAfterScreenIsOff").setPackage(context.getPackageName()));
        }
    }
}
