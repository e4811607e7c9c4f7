/*
 * Checks what application start-up leaves in place: three notification channels with low, default
 * and high importance, the alarm channel named with the reminders string, and a remote-config
 * instance whose defaults are loaded.
 */
package com.jalvonia.secure.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jalvonia.secure.notes.pages.AppCustom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.RemoteConfigProvider;

@RunWith(RobolectricTestRunner.class)
public class StubsAppStartupTest {

    @Test
    public void appStartCreatesNotificationChannelsAndLoadsRemoteConfigDefaults() {
        // Robolectric creates the application named in the manifest before the test runs, so its
        // onCreate has already done the set-up checked here.
        AppCustom app = (AppCustom) RuntimeEnvironment.getApplication();

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_LOW, nm.getNotificationChannel("silentNotificationChannel").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, nm.getNotificationChannel("defaultNotificationChannel").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("alarmNotificationChannel").getImportance());
        assertEquals(app.getString(R.string.reminders), nm.getNotificationChannel("alarmNotificationChannel").getName());

        FirebaseRemoteConfig remoteConfig = RemoteConfigProvider.getRemoteConfig();
        assertNotNull(remoteConfig);
        assertNotNull(remoteConfig.defaults.container);
    }
}
