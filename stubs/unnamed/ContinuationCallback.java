// Stand-in for the listener that activates fetched remote config values once the fetch is done (not
// served here). A fetch here brings no values, so the defaults stay in force.
package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class ContinuationCallback implements OnCompleteListener<Void> {
    public ContinuationCallback(FirebaseRemoteConfig config) {
    }

    @Override
    public void onComplete(Task<Void> task) {
    }
}
