// Stand-in for Firebase Remote Config's settings task (bpq, the callable behind
// setConfigSettingsAsync), not served here: applies the settings to the config.
package unnamed;

import java.util.concurrent.Callable;

public class bpq implements Callable<Void> {
    private final bpb config;
    private final bpi settings;

    public bpq(bpb config, bpi settings) {
        this.config = config;
        this.settings = settings;
    }

    @Override
    public Void call() {
        config.settings = settings;
        return null;
    }
}
