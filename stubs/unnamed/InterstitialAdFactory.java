// Stand-in for the Google Mobile Ads set-up of an interstitial (InterstitialAdFactory: a new
// InterstitialAd loading an AdRequest), not served here. There is no ad server: the ad loads nothing.
package unnamed;

import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdFactory {

    public static InterstitialAd create(AdRequest request) {
        return new InterstitialAd();
    }

    /** The request asks for non-personalized ads ("npa") when the consent form's choice said so. */
    public static AdRequest getDefaultRequest() {
        AdRequest request = new AdRequest();
        request.nonPersonalized = !ConsentManager.hasConsent();
        return request;
    }

    /** Stand-in for the ads SDK's AdRequest. */
    public static class AdRequest {
        public boolean nonPersonalized;
    }
}
