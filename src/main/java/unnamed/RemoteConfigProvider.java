package unnamed;

import com.google.android.gms.internal.firebase_remote_config.zzen;
import com.google.android.gms.internal.firebase_remote_config.zzfa;
import com.google.android.gms.tasks.Tasks;
import com.jalvonia.secure.notes.R;

import java.util.Map;

import org.json.JSONException;

public abstract class RemoteConfigProvider {
    private static bpb remoteConfig;

    /**
     * Created lazily once. Any Throwable during setup is printed and the field is returned as it
     * stands, which is null if creation itself failed.
     */
    public static bpb getRemoteConfig() {
        if (remoteConfig != null) {
            return remoteConfig;
        }
        try {
            remoteConfig = bpb.a();
            bpi.a configSettings = new bpi.a();
            configSettings.a = false;
            bpi settings = configSettings.a(3600L).a();
            bpb config = remoteConfig;
            // Apply the settings, then load the default values
            Tasks.call(config.c, new bpq(config, settings));
            Map<String, String> defaults = zzfa.zza(config.b, R.xml.remote_config_defaults);
            try {
                zzen defaultsContainer = zzen.zzct().zzd(defaults).zzcv();
                // A JSONException leaves the config without the XML defaults.
                config.f.zzb(defaultsContainer);
            } catch (JSONException e) {
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return remoteConfig;
    }

}
