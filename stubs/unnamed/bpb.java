// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (bpb; the app also called it
// RemoteConfigClient), not served here. Created on the context given to FirebaseApp; holds the
// settings and the defaults read from XML; a fetch completes at once and brings nothing new.
package unnamed;

import android.content.Context;

import com.google.android.gms.internal.firebase_remote_config.zzen;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class bpb {
    /** The application context. */
    public final Context b;
    /** The executor config work and callbacks run on. */
    public final Executor c = Executors.newSingleThreadExecutor();
    /** The default values. */
    public final Defaults f = new Defaults();
    public volatile bpi settings = new bpi.a().a();
    public final FetchHandler fetchHandler = new FetchHandler();

    private bpb(Context context) {
        b = context;
    }

    /** getInstance(): the remote config of the app FirebaseApp was initialized with. */
    public static bpb a() {
        return new bpb(FirebaseApp.getApplicationContext());
    }

    public static class Defaults {
        public volatile zzen container;

        /** Puts the container as the defaults. */
        public void zzb(zzen container) {
            this.container = container;
        }
    }

    public static class FetchHandler {
        /** No server here: the fetch completes with no new values. */
        public Task<Void> fetch(boolean developerMode) {
            return Tasks.forResult(null);
        }
    }
}
