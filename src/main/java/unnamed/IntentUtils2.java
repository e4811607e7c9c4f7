package unnamed;

import android.content.Context;
import android.content.Intent;

public final class IntentUtils2 {

    /**
     * Whether some activity resolves the intent; flags are PackageManager query flags (null = 0).
     */
    public static boolean canHandleIntent(Context context, Intent intent, Integer flags) {
        return !context.getPackageManager().queryIntentActivities(intent, flags == null ? 0 : flags).isEmpty();
    }
}
