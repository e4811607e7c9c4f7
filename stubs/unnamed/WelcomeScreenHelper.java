// Stand-in for the welcome-screen library's WelcomeHelper (com.stephentuso.welcome, not served here):
// the activity that may show the welcome screen, the welcome activity, and whether it was started.
// The showing itself is written out in MainActivity.
package unnamed;

import android.app.Activity;

public class WelcomeScreenHelper {
    public final Activity activity;
    public final Class<?> welcomeActivityClass;
    public boolean started;

    public WelcomeScreenHelper(Activity activity, Class<?> welcomeActivityClass) {
        this.activity = activity;
        this.welcomeActivityClass = welcomeActivityClass;
    }
}
