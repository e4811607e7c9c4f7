/*
 * Creates and caches one FirebaseRemoteConfig with a one-hour minimum fetch interval and defaults
 * read from the remote_config_defaults XML resource. The cache field is set before configuration
 * runs, so after a failure that is printed, later calls return the same instance without
 * configuring it again. If getInstance itself throws, null is returned and the next call tries
 * again.
 */
package unnamed;

import com.google.android.gms.internal.firebase_remote_config.zzen;
import com.google.android.gms.internal.firebase_remote_config.zzfa;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.SetConfigSettingsCallable;
import com.jalvonia.secure.notes.R;

import java.util.Map;

import org.json.JSONException;

public abstract class RemoteConfigProvider {
    private static FirebaseRemoteConfig remoteConfig;

    public static FirebaseRemoteConfig getRemoteConfig() {
        if (remoteConfig != null) {
            return remoteConfig;
        }
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
            configSettings.developerModeEnabled = false;
            // 3600 seconds means fetched values are reused for an hour before a new fetch is
            // allowed.
            FirebaseRemoteConfigSettings settings = configSettings.setMinimumFetchIntervalInSeconds(3600L).build();
            // Apply the settings, then load the default values
            Tasks.call(remoteConfig.executor, new SetConfigSettingsCallable(remoteConfig, settings));
            // Reads the defaults XML into a key-value map; a JSONException while building the
            // defaults container leaves the defaults unset.
            Map<String, String> defaults = zzfa.zza(remoteConfig.context, R.xml.remote_config_defaults);
            try {
                zzen defaultsContainer = zzen.zzct().zzd(defaults).zzcv();
                remoteConfig.defaults.zzb(defaultsContainer);
            } catch (JSONException e) {
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return remoteConfig;
    }

}
