// Stand-in for the consent SDK's ConsentInfoUpdateListener (com.google.ads.consent), not served here.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    /** onConsentInfoUpdated. */
    void a(ConsentStatus consentStatus);

    /** onFailedToUpdateConsentInfo. */
    void a(String errorDescription);
}
