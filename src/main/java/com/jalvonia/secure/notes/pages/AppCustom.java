/*
 * Runs once at process start. It saves itself and the application context in static fields,
 * initializes Firebase, and on Android O and later registers three notification channels. It then
 * runs EarlyInitializer, a remote config fetch, and LateInitializer, in that order. The static
 * helpers all read appContext, so they work only after onCreate has run.
 */
package com.jalvonia.secure.notes.pages;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jalvonia.secure.notes.R;

import unnamed.ContinuationCallback;
import unnamed.EarlyInitializer;
import unnamed.FetchCallback;
import unnamed.FetchContinuation;
import unnamed.LateInitializer;
import unnamed.RemoteConfigProvider;

public class AppCustom extends Application {

    /**
     * Null until onCreate; kept static so the helpers below can reach resources without a Context
     * argument.
     */
    private static Context appContext;
    private static AppCustom instance;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        instance = this;
        // Initialized before the remote config is obtained and fetched further down.
        FirebaseApp.initializeApp(this);

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The three channels use importance LOW, DEFAULT and HIGH; the high-importance one
            // takes the reminders string as its visible name, the other two the app name.
            NotificationChannel silentNotificationChannel = new NotificationChannel("silentNotificationChannel",
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            NotificationChannel defaultNotificationChannel =
                    new NotificationChannel("defaultNotificationChannel",
                            getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_DEFAULT
                    );
            NotificationChannel alarmNotificationChannel =
                    new NotificationChannel("alarmNotificationChannel",
                        getString(R.string.reminders),
                        NotificationManager.IMPORTANCE_HIGH
                    );
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // If getSystemService returns null, channel registration is skipped and startup
            // carries on.
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(silentNotificationChannel);
                notificationManager.createNotificationChannel(defaultNotificationChannel);
                notificationManager.createNotificationChannel(alarmNotificationChannel);
            }
        }

        EarlyInitializer.init();
        FirebaseRemoteConfig remoteConfig = RemoteConfigProvider.getRemoteConfig();
        // When the provider returns null, the fetch is skipped, but LateInitializer still runs.
        if (remoteConfig != null) {
            // Fetch remote config values and handle the results on the config's executor
            Task<Void> fetchTask = remoteConfig.fetchHandler.fetch(remoteConfig.settings.isDeveloperModeEnabled());
            fetchTask.addOnCompleteListener(remoteConfig.executor, new FetchCallback(remoteConfig));
            fetchTask.continueWith(FetchContinuation.INSTANCE).addOnCompleteListener(remoteConfig.executor, new ContinuationCallback(remoteConfig));
        }
        LateInitializer.init();
    }

    /**
     * Hard-coded, so callers get false in every build.
     */
    public static boolean isDebugBuild() {
        return false;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static AppCustom getInstance() {
        return instance;
    }

    /**
     * Throws NullPointerException if called before onCreate has set appContext.
     */
    public static String getStringRes(int res) {
        return appContext.getString(res);
    }

    public static String formatFailedToConnect(Object... args) {
        // The args fill the placeholders of the failed_to_connect format string.
        return appContext.getString(R.string.failed_to_connect, args);
    }

    public static SharedPreferences getAppPreferences() {
        // Each call names the same private file, and Android returns the same SharedPreferences
        // object for a given name within a process.
        return appContext.getSharedPreferences("com.jalvonia.secure.notes_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Alias of getAppPreferences; both read and write the same file.
     */
    public static SharedPreferences getPreferences() {
        return getAppPreferences();
    }
}
