/*
 * Reacts to the consent SDK's form events for a ConsentManager. When the form finishes loading, it
 * checks the load state and the under-age tag, then shows the form's dialog full screen over a
 * transparent background. When the form closes, an ad-free choice opens the remove-ads dialog of
 * the navigation drawer in MainActivity. Any other choice is stored as a boolean under
 * ConsentManager.consentKey in the app preferences. The form is read from
 * consentManager.consentForm, which ConsentInfoListener sets before loading starts.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentForm$3;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;
import com.jalvonia.secure.notes.pages.MainActivity;

final class ConsentFormListenerImpl extends ConsentFormListener {
        final ConsentManager consentManager;

        ConsentFormListenerImpl(ConsentManager consentManager) {
            this.consentManager = consentManager;
        }

        @Override
        public void onConsentFormLoaded() {
            // form loaded: show it full screen
            ConsentForm form = consentManager.consentForm;
            // The form is shown only after a completed load. Errors go to onConsentFormError,
            // which is empty here.
            if (form.loadState != ConsentForm.LoadState.LOADED) {
                // Each failed check reports through the form's own listener and returns before the
                // dialog is touched.
                form.listener.onConsentFormError("Consent form is not ready to be displayed.");
                return;
            }
            // A user tagged as under the age of consent never sees the form.
            if (ConsentInformation.getInstance(form.context).isTaggedForUnderAgeOfConsent()) {
                form.listener.onConsentFormError("Error: tagged for under age of consent");
                return;
            }
            // MATCH_PARENT in both dimensions plus a transparent window background let the form's
            // web content fill the screen.
            form.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            form.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            form.dialog.setOnShowListener(new ConsentForm$3(form));
            form.dialog.show();
            // isShowing() is checked after show(), so a dialog that did not appear is still
            // reported as an error.
            if (!form.dialog.isShowing()) {
                form.listener.onConsentFormError("Consent form could not be displayed.");
            }
        }

        @Override
        public void onConsentFormError(String errorDescription) {
        }

        @Override
        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
            // When the ad-free option is picked, the stored consent preference is left unchanged.
            if (userPrefersAdFree) {
                Context context = consentManager.context;
                // Only a MainActivity context has the navigation drawer fragment to look up; any
                // other context ends here with no action.
                if (context == null || !(context instanceof MainActivity)) return;

                NavigationDrawerFragment drawerF = (NavigationDrawerFragment)
                        ((MainActivity) context).getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

                if (drawerF != null) drawerF.showRemoveAdsDialog();
            } else {

                // Only NON_PERSONALIZED stores false; PERSONALIZED and UNKNOWN store true, which
                // hasConsent reads back as consent given.
                if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
                    AppCustom.getAppPreferences().edit().putBoolean(ConsentManager.consentKey, false).apply();
                } else {
                    // also if unknown
                    AppCustom.getAppPreferences().edit().putBoolean(ConsentManager.consentKey, true).apply();
                }
            }
        }
    }
