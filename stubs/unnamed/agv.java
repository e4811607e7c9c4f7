// Stand-in for Google Mobile Ads' InterstitialAd (agv), not served here. No ad is ever loaded, so
// none is ever shown.
package unnamed;

public class agv {
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
