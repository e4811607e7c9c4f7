// Stand-in for Play Core's AppUpdateInfo (UpdateResult), not served here. There is no store, so
// the answer is always: no update available, nothing being installed.
package unnamed;

public class UpdateResult {
    /** 1 = UPDATE_NOT_AVAILABLE (2 available, 3 developer-triggered update in progress). */
    public final int updateAvailability = 1;
    /** 0 = UNKNOWN (11 would be DOWNLOADED). */
    public final int installStatus = 0;

    /** No update type is allowed when there is no update. */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return false;
    }
}
