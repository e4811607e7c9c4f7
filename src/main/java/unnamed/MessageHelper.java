/*
 * Shows short toasts through the application context.
 */
package unnamed;

import android.widget.Toast;

import com.jalvonia.secure.notes.pages.AppCustom;

public final class MessageHelper {

    /**
     * Shows the string as a short toast; usable from code without an activity.
     */
    public static void showMessage(int stringId) {
        Toast.makeText(AppCustom.getAppContext(), stringId, Toast.LENGTH_SHORT).show();
    }
}
