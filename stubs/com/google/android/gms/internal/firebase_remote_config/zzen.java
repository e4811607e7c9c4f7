// Stand-in for remote config's config container (firebase-config internal zzen, not served here):
// the key/value pairs of one config, kept as JSON as the library keeps them.
package com.google.android.gms.internal.firebase_remote_config;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class zzen {
    private final JSONObject configs;

    private zzen(JSONObject configs) {
        this.configs = configs;
    }

    /** A new builder. */
    public static Builder zzct() {
        return new Builder();
    }

    public static class Builder {
        private Map<String, String> configs = new HashMap<>();

        /** Replaces the configs with the given ones. */
        public Builder zzd(Map<String, String> configs) {
            this.configs = new HashMap<>(configs);
            return this;
        }

        /** Builds the container. */
        public zzen zzcv() throws JSONException {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> e : configs.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
            return new zzen(json);
        }
    }
}
