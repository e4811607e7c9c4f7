// Stand-in for the welcome-screen library's preferences helper (com.stephentuso.welcome, not served
// here): the name of the "completed" flag of a welcome key, in the "com.stephentuso.welcome"
// preferences.
package unnamed;

public class WelcomePrefs {
    public static final String PREFS_NAME = "com.stephentuso.welcome";

    public static String getCompletedKey(String welcomeKey) {
        return "welcome_screen_has_run" + welcomeKey;
    }
}
