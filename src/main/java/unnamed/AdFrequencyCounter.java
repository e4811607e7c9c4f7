/*
 * Process-wide counter of opened items that decides when an interstitial ad is due; all access is
 * synchronized on the single instance.
 */
package unnamed;

/**
 * Counts opened gallery items; every ACTIONS_PER_AD-th open makes an interstitial ad due, unless
 * the ads were removed by the purchase.
 */
public final class AdFrequencyCounter {
    private static final int ACTIONS_PER_AD = 5;
    private static AdFrequencyCounter instance;
    private int actionCount;

    public static synchronized AdFrequencyCounter getInstance() {
        if (instance == null) {
            instance = new AdFrequencyCounter();
        }
        return instance;
    }

    public synchronized void countAction() {
        actionCount++;
    }

    public synchronized boolean isAdDue() {
        // With 5 per ad, counts 5, 10 and 15 are due and 6 is not; a count of zero never is.
        return actionCount > 0 && actionCount % ACTIONS_PER_AD == 0 && !BillingManager.isAdsRemoved();
    }
}
