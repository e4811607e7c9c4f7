/*
 * Cancels a posted reminder notification by its tag, using the fixed notification id 0. Each call
 * to get builds a new instance wrapping NotificationManagerCompat over the application context.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Cancels the reminder notifications that AlarmNotificationBuilder.show posts (tag = the note
 * id, id 0).
 */
public final class ReminderNotifications {
    private final NotificationManagerCompat manager;

    private ReminderNotifications(Context context) {
        // The application context is used so the manager holds no reference to an activity that
        // may be destroyed.
        manager = NotificationManagerCompat.from(context.getApplicationContext());
    }

    public static ReminderNotifications get(Context context) {
        return new ReminderNotifications(context);
    }

    public final void cancel(String tag) {
        // Matches only a notification posted with this tag and id 0; a different id leaves it
        // showing.
        manager.cancel(tag, 0);
    }
}
