// Stand-in for the consent SDK's ConsentInformation (com.google.ads.consent), not served here.
// There is no consent server: an update answers status UNKNOWN, the device counts as outside the
// EEA (unless a test sets IN_EEA) and not tagged under age, so no consent form is loaded.
package com.google.ads.consent;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class ConsentInformation {
    private static ConsentInformation instance;

    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation(context);
        }
        return instance;
    }

    /** What a consent server would answer for a device in the EEA: only a test may set it. */
    public static boolean IN_EEA;

    /** No server said so, so not in the EEA. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return IN_EEA;
    }

    public boolean isTaggedForUnderAgeOfConsent() {
        // Fixed false here, whereas the SDK gives back the tag last stored by
        // setTagForUnderAgeOfConsent.
        return false;
    }

    public boolean isTestDevice() {
        // Always false in this stub; the SDK answers true on an emulator or on a device whose
        // hashed id was added as a test device.
        return false;
    }

    /** MD5 of the device's Android id, as the SDK names a test device. */
    public String getHashedDeviceId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes());
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** The request behind requestConsentInfoUpdate. No network here: it answers UNKNOWN. */
    public static class ConsentInfoUpdateTask extends AsyncTask<Void, Void, ConsentStatus> {
        private final ConsentInfoUpdateListener listener;

        public ConsentInfoUpdateTask(String url, ConsentInformation consentInformation, List<String> publisherIds,
                                     ConsentInfoUpdateListener listener) {
            this.listener = listener;
        }

        @Override
        protected ConsentStatus doInBackground(Void... voids) {
            return ConsentStatus.UNKNOWN;
        }

        @Override
        protected void onPostExecute(ConsentStatus status) {
            // The failure callback is never called here, while the SDK reports network or server
            // errors through onFailedToUpdateConsentInfo.
            listener.onConsentInfoUpdated(status);
        }
    }
}
