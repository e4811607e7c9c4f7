// Stand-in for the welcome-screen library's WelcomeUtils.getKey (com.stephentuso.welcome, not served
// here): the key a welcome activity's completion is stored under.
package unnamed;

public class WelcomeKeyUtils {

    public static String getKey(Class<?> welcomeActivityClass) {
        return welcomeActivityClass.getName();
    }
}
