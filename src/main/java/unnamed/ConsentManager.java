/*
 * Holds the context and the current consent form shared by the two consent listeners, and exposes
 * the stored consent choice and the privacy policy URL.
 */
package unnamed;

import android.content.Context;

import com.google.ads.consent.ConsentForm;
import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;

import java.net.MalformedURLException;
import java.net.URL;

public final class ConsentManager {

    public final Context context;
    static String consentKey = "isGDPRConsent";

    public byte[] dataBytes = new byte[]{29, 24, 3, 70, 25, 67, 95, 83, 80, 87, 95, 28, 82, 82, 74, 85, 89, 78, 92, 91};
    ConsentForm consentForm;

    public ConsentManager(Context context) {
        this.context = context;
    }

    /**
     * Defaults to true when nothing is stored, so consent counts as given until the form stores
     * false.
     */
    public static boolean hasConsent() {
        return AppCustom.getAppPreferences().getBoolean(consentKey, true);
    }

    /**
     * Returns null if the privacy_policy_url string resource is not a valid URL; the exception is
     * only printed.
     */
    static URL privacyPolicyUrl() {
        URL url = null;
        try {
            url = new URL(AppCustom.getStringRes(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        };
        return url;
    }
}
