// Stand-in for the Google Mobile Ads consent SDK's ConsentStatus (com.google.ads.consent), not
// served here.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
