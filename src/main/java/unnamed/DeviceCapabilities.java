/*
 * Static checks of the device's API level and theme colour, plus the app's version name and a
 * process restart.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;

import com.jalvonia.secure.notes.R;

import com.jalvonia.secure.notes.pages.AppCustom;

public final class DeviceCapabilities {

    /**
     * API 21: status bar colour and view elevation.
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * API 23: AES keys in the AndroidKeyStore. The welcome tour creates the key and the key
     * manager reads it under this same check.
     */
    public static boolean supportsKeyStore() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Dark icons suit a light snackbar background, white icons a dark one.
     */
    public static boolean usesDarkIcons() {
        int background = ContextCompat.getColor(AppCustom.getAppContext(), R.color.design_snackbar_background_color);
        // Luminance runs from 0 for black to 1 for white. A white background scores 1.0 and gets
        // dark icons; a black one scores 0 and gets white ones.
        return ColorUtils.calculateLuminance(background) > 0.5;
    }

    public static String getVersionName() {
        Context context = AppCustom.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty name when the package is not found, so callers never see the
            // exception.
            return "";
        }
    }

    /**
     * Starts the launcher activity in a new task and ends the current process.
     */
    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // CLEAR_TASK together with NEW_TASK starts the launcher activity as the root of a
            // fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        // This runs even when there is no launch intent, so in that case the process ends without
        // a restart.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
