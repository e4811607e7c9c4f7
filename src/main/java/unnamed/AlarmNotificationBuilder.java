/*
 * Builds and posts a high-priority alarm notification through a fluent chain. configure must run
 * first, because it creates the NotificationCompat.Builder that every other setter and show write
 * to; calling them earlier dereferences a null builder. The optional setters add a large icon,
 * sound, vibration and body text, and show posts the result. The NotificationManagerCompat is
 * fetched on the first show and reused after that.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.jalvonia.secure.notes.R;

public final class AlarmNotificationBuilder {
    private Context context;
    private NotificationManagerCompat manager;
    public NotificationCompat.Builder builder;

    public AlarmNotificationBuilder(Context context) {
        // Keeps the application context, not the caller's, so the builder holds no activity or
        // view context.
        this.context = context.getApplicationContext();
    }

    public final AlarmNotificationBuilder configure(int smallIcon, String text, PendingIntent pendingIntent) {
        // Each call starts a fresh builder on channel "alarmNotificationChannel" and drops
        // whatever earlier calls set; on Android O and later the notification only appears if a
        // channel with this id exists.
        builder = new NotificationCompat.Builder(context, "alarmNotificationChannel");
        NotificationCompat.Builder notification = builder
            .setContentTitle(text)
            .setSmallIcon(smallIcon);
        notification.setPriority(NotificationCompat.PRIORITY_HIGH);
        notification.setOnlyAlertOnce(true);
        notification.setAutoCancel(true);
        notification.setColor(context.getResources().getColor(R.color.colorAccent));
        notification.setContentIntent(pendingIntent);

        // Lollipop and later use the round launcher icon, older releases the square one;
        // decodeResource returns null when decoding fails, and then no large icon is set.
        int resIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.ic_launcher_round : R.mipmap.ic_launcher;
        Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), resIcon);
        if (largeIconBitmap != null) {
            setLargeIcon(largeIconBitmap);
        }
        return this;
    }

    public final AlarmNotificationBuilder setLargeIcon(Bitmap largeIcon) {
        builder.setLargeIcon(largeIcon);
        return this;
    }

    public final AlarmNotificationBuilder setSound(String ringTone) {
        if (ringTone != null) {
            Uri soundUri = Uri.parse(ringTone);
            builder.setSound(soundUri);
        }
        return this;
    }

    public final AlarmNotificationBuilder setVibrate() {
        // The first value is the wait before vibrating and the second the vibration length, so the
        // device waits 500 ms, then vibrates for 500 ms, once.
        long[] vibratePattern = {500, 500};
        builder.setVibrate(vibratePattern);
        return this;
    }

    public final AlarmNotificationBuilder setAutoCancel() {
        builder.setAutoCancel(true);
        return this;
    }

    public final AlarmNotificationBuilder setContentText(String text) {
        builder.setContentText(text);
        return this;
    }

    public final AlarmNotificationBuilder show(long noteId) {
        if (this.manager == null) {
            manager = NotificationManagerCompat.from(context);
        }
        // build() is called here only to test whether a content intent was set; without one, an
        // empty Intent wrapped with request code 0 is attached so the notification still has a tap
        // target.
        if (builder.build().contentIntent == null) {
            Intent notificationIntent = new Intent();
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
        }
        // The tag is the note id as text and the id is always 0, so each note has at most one
        // posted notification and a later show for the same note replaces it.
        manager.notify(String.valueOf(noteId), 0, builder.build());
        return this;
    }
}
