// Stand-in for the consent SDK's ConsentFormListener (com.google.ads.consent), not served here.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    /** onConsentFormLoaded. */
    public void a() {
    }

    /** onConsentFormError. */
    public void a(String errorDescription) {
    }

    /** onConsentFormClosed. */
    public void a(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }
}
