/*
 * Base activity that tracks which navigation code the drawer shows. A lasting choice is written to
 * the "navigation" preference, while navigationTmp overrides it for this activity only, and
 * getCurrentMenuCode prefers the override. It also broadcasts widget refreshes when notes change
 * and offers toolbar, transition and menu hooks that subclasses may replace.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;

/**
 * Base activity of the main and about screens: the drawer's navigation (the "navigation"
 * preference that NavigationUtils reads) and its toolbar, plus the refresh that follows a change
 * of the notes.
 */
public class NavigationActivity extends AppCompatActivity {

    /**
     * A navigation code selected for this activity only (by a widget), kept across recreation.
     */
    public String navigationTmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null on a first start, so the override is restored only on recreation.
        if (savedInstanceState != null) {
            navigationTmp = savedInstanceState.getString("navigationTmp");
        }
    }

    /**
     * Notes changed: every home-screen widget of the app rebuilds its views.
     */
    public static void onNotesChanged(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            // Only this app's widgets are refreshed; other providers are skipped.
            if (!context.getPackageName().equals(info.provider.getPackageName())) {
                continue;
            }
            Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider);
            // Every instance of the provider is updated in one broadcast.
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(info.provider));
            context.sendBroadcast(update);
        }
    }

    /**
     * Stores the code the drawer selected; the screens read it through NavigationUtils.
     */
    public boolean updateNavigation(String navigationCode) {
        // A drawer choice clears any widget override, so the stored code becomes the current one;
        // the result is always true.
        navigationTmp = null;
        AppCustom.getAppPreferences().edit().putString("navigation", navigationCode).apply();
        return true;
    }

    public boolean isNavigationAllowed(String navigationCode) {
        // The base class allows every code.
        return true;
    }

    public void selectNavigation(String navigationCode) {
        // Order matters: updateNavigation clears navigationTmp, so the override must be set after
        // it.
        updateNavigation(navigationCode);
        navigationTmp = navigationCode;
    }

    public String getCurrentMenuCode() {
        return navigationTmp != null ? navigationTmp : NavigationUtils.getNavigationCode();
    }

    public void addTransitions(FragmentTransaction transaction) {
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    }

    public NavigationActivity getToolbarDelegate() {
        return this;
    }

    public Toolbar getToolbar() {
        // Returns null when the layout has no view with the toolbar id.
        return findViewById(R.id.toolbar);
    }

    public void refreshMenu() {
        // Asks the framework to rebuild the options menu.
        supportInvalidateOptionsMenu();
    }
}
