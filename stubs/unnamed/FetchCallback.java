// Stand-in for Firebase Remote Config's fetch-completion listener (not served here). The fetch brings
// no values, so there is nothing to store when it completes.
package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class FetchCallback implements OnCompleteListener<Void> {
    public FetchCallback(FirebaseRemoteConfig config) {
    }

    @Override
    public void onComplete(Task<Void> task) {
    }
}
