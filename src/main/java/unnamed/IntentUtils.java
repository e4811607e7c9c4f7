/*
 * Builds and starts intents for a feedback email and for the app's Play Store page, and checks
 * whether an intent can be resolved. sendFeedbackEmail builds a mailto intent whose subject
 * carries the version name. Its body appends the device model, the Android release and the app
 * version to the message. The user then picks an email app from a chooser.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;

/**
 * Create intents to send feedback emails and open the Play Store page
 */
public abstract class IntentUtils {

    /**
     * Start intent to send feedback via email to support
     *
     * @param activity used to start the email app chooser
     * @param data preset message for email body
     */
    public static void sendFeedbackEmail(Activity activity, String data) {
        if (activity == null) return;

        // A null message is replaced by a default greeting, so the body is never built from null.
        String message = data == null ? "Hi guys,\n\n\n\n\n***" : data;
        String email = activity.getString(R.string.app_email);
        String subject = getFeedbackHeaderSubject(activity);
        String emailMessage = getFeedbackEmailBody(message);

        // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle email addresses.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, emailMessage);
        String chooseApp = activity.getString(R.string.select_email_app);
        activity.startActivity(Intent.createChooser(emailIntent, chooseApp));
    }

    public static void rateApp(final Context context) {
        if (context == null) return;

        // The market: scheme opens the store app; when no activity handles it, a toast is shown
        // instead of a crash.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfE) {
            Toast.makeText(context, "Couldn't find PlayStore on this device", Toast.LENGTH_SHORT).show();
        }
    }

    private static String getFeedbackHeaderSubject(Activity activity) {
        return activity.getString(R.string.feedback) +
                " " + DeviceCapabilities.getVersionName();
    }

    private static String getFeedbackEmailBody(String data) {
        Context context = AppCustom.getAppContext();
        String brand = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The brand is prefixed unless the model already starts with it: brand "Foo" with model
        // "Foo X1" gives "Foo X1", and with model "X1" also gives "Foo X1".
        String device = context.getResources().getString(R.string.device_txt)
                + " " + (model.startsWith(brand) ? model : brand + " " + model) + "\n";
        String os = "Android: " + Build.VERSION.RELEASE + "\n";
        return data + "\n\n" + device + os +
                context.getResources().getString(R.string.version_txt) + " " + DeviceCapabilities.getVersionName();
    }

    /**
     * Whether some activity resolves the intent; flags are PackageManager query flags (null = 0).
     */
    public static boolean canHandleIntent(Context context, Intent intent, Integer flags) {
        // An empty result list means no installed activity matches the intent with these flags.
        return !context.getPackageManager().queryIntentActivities(intent, flags == null ? 0 : flags).isEmpty();
    }
}
