// Stand-in for Play Core's AppUpdateManager implementation (UpdateRequester), not served here. With
// no store, every check completes and finds no update; no flow starts and nothing is installed.
package unnamed;

import android.app.Activity;
import android.content.Context;

public class UpdateRequester implements UpdateManager {
    public UpdateRequester(UpdateClient client, Context context) {
    }

    @Override
    public PendingTask<UpdateResult> getAppUpdateInfo() {
        return new PendingTask<>(new UpdateResult());
    }

    /** No install runs here, so no install state is ever reported. */
    @Override
    public void registerListener(UpdateListener listener) {
    }

    @Override
    public void unregisterListener(UpdateListener listener) {
    }

    /** No update is available, so no flow starts. */
    @Override
    public boolean startUpdateFlowForResult(UpdateResult info, int appUpdateType, Activity activity) {
        return false;
    }

    /** Nothing was downloaded, so there is nothing to install. */
    @Override
    public PendingTask<Void> completeUpdate() {
        return new PendingTask<>(null);
    }
}
