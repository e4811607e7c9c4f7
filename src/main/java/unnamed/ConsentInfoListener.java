/*
 * Handles the consent SDK's info update. When the status is still UNKNOWN and the request comes
 * from the EEA or an unknown location, it builds a consent form offering personalized,
 * non-personalized and ad-free options. It stores the form in consentManager.consentForm and
 * starts loading it. ConsentFormListenerImpl, attached here, shows the form once it has loaded.
 * Failed updates are ignored.
 */
package unnamed;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public final class ConsentInfoListener implements ConsentInfoUpdateListener {
        final ConsentManager consentManager;

        public ConsentInfoListener(ConsentManager consentManager) {
            this.consentManager = consentManager;
        }

        @Override
        public void onFailedToUpdateConsentInfo(String errorDescription) {
        }

        @Override
        public void onConsentInfoUpdated(ConsentStatus consentStatus) {
            // Any known status, or a location outside the EEA, leaves consentForm unset and shows
            // nothing.
            if (consentStatus == ConsentStatus.UNKNOWN && ConsentInformation.getInstance(consentManager.context).isRequestLocationInEeaOrUnknown()) {

                ConsentForm.Builder formBuilder = new ConsentForm.Builder(consentManager.context, ConsentManager.privacyPolicyUrl());

                formBuilder.listener = new ConsentFormListenerImpl(consentManager);
                formBuilder.personalizedAdsOption = true;
                formBuilder.nonPersonalizedAdsOption = true;
                formBuilder.adFreeOption = true;

                // The form must be stored on the manager before loading, because
                // ConsentFormListenerImpl reads it back from there.
                consentManager.consentForm = new ConsentForm(formBuilder, (byte) 0);

                // load the form; the listener shows it once loaded
                ConsentForm form = consentManager.consentForm;
                // A load while one is pending is reported through onConsentFormError, which
                // ConsentFormListenerImpl ignores. An already loaded form goes straight to
                // onConsentFormLoaded.
                if (form.loadState == ConsentForm.LoadState.LOADING) {
                    form.listener.onConsentFormError("Cannot simultaneously load multiple consent forms.");
                    return;
                }
                if (form.loadState == ConsentForm.LoadState.LOADED) {
                    form.listener.onConsentFormLoaded();
                    return;
                }
                // The state is set to LOADING before loadUrl, so a second call during the load
                // takes the early return above.
                form.loadState = ConsentForm.LoadState.LOADING;
                form.webView.loadUrl("file:///android_asset/consentform.html");
            }
        }
    }
