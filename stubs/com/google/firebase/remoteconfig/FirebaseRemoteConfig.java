// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (com.google.firebase.remoteconfig),
// not served here. Created on the context given to FirebaseApp; holds the settings and the
// defaults read from XML; a fetch completes at once and brings nothing new.
package com.google.firebase.remoteconfig;

import android.content.Context;

import com.google.android.gms.internal.firebase_remote_config.zzen;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {
    /** The application context. */
    public final Context context;
    /** The executor config work and callbacks run on. */
    public final Executor executor = Executors.newSingleThreadExecutor();
    public final Defaults defaults = new Defaults();
    public volatile FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    public final FetchHandler fetchHandler = new FetchHandler();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /** The remote config of the app FirebaseApp was initialized with. */
    public static FirebaseRemoteConfig getInstance() {
        // Each call builds a new object with fresh settings and defaults here, unlike Firebase,
        // which returns one shared instance per app.
        return new FirebaseRemoteConfig(FirebaseApp.getApplicationContext());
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
