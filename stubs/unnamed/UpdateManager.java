// Stand-in for Play Core's AppUpdateManager (UpdateManager), not served here. The implementation is
// UpdateRequester.
package unnamed;

import android.app.Activity;
import android.content.IntentSender;

public interface UpdateManager {
    PendingTask<UpdateResult> getAppUpdateInfo();

    void registerListener(UpdateListener listener);

    void unregisterListener(UpdateListener listener);

    boolean startUpdateFlowForResult(UpdateResult info, int appUpdateType, Activity activity) throws IntentSender.SendIntentException;

    PendingTask<Void> completeUpdate();
}
