/*
 * Reports whether the device has an active network that is connected or connecting, and false for
 * a null context or a missing connectivity service.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo net = cm.getActiveNetworkInfo();
            // A connecting network also counts, so true does not mean traffic can flow yet.
            if (net != null && net.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }
}
