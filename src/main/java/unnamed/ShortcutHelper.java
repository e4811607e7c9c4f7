/*
 * Pins and removes launcher shortcuts that reopen MainActivity on one note. On Android O and later
 * addShortcut asks ShortcutManager to pin; before that it sends the legacy INSTALL_SHORTCUT
 * broadcast. Both paths then report success through a broadcast with action shortcutAddedAction.
 * removeShortcut sends the legacy UNINSTALL_SHORTCUT broadcast with the same launch intent and a
 * label computed the same way, so the launcher can match the shortcut.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.text.TextUtils;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.MainActivity;

public final class ShortcutHelper {
    /**
     * Action of the broadcast sent once a shortcut is added; a receiver must register for this
     * string to hear about it.
     */
    public static String shortcutAddedAction = "shortcutAddedFilter";
    public static int requestCode = 19;

    /**
     * Returns silently for a null context or note, or when pinning is not supported. note.id must be
     * non-null and becomes the shortcut id, so each note has exactly one id.
     */
    public static void addShortcut(Context context, Note note) {
        if (context == null || note == null || !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return;
        }

        // The launch intent carries the note id and the "action_shortcut" action, which is how
        // MainActivity can tell a shortcut launch apart.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("note_id", note.id);
        intent.setAction("action_shortcut");

        String shortcutLabel = getShortcutLabel(note);
        ShortcutInfoCompat shortcutInfo = new ShortcutInfoCompat.Builder(context, note.id.toString())
                .setIntents(new Intent[] {intent})
                .setShortLabel(shortcutLabel)
                .setLongLabel(shortcutLabel)
                .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_launcher))
                .build();

        // A fixed request code reuses one PendingIntent for every shortcut request.
        Intent addShortcutIntent = new Intent(shortcutAddedAction);
        final IntentSender intentSender = PendingIntent.getBroadcast(context, requestCode
                , addShortcutIntent, PendingIntent.FLAG_IMMUTABLE).getIntentSender();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            // The system asks the user to confirm, and intentSender is fired only when the
            // shortcut is actually pinned.
            shortcutManager.requestPinShortcut(shortcutInfo.toShortcutInfo(), intentSender);

        } else {
            if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
                return;
            } else {
                // createShortcutResultIntent fills in the legacy shortcut extras; the
                // INSTALL_SHORTCUT action turns it into a broadcast for launchers.
                Intent shortcutIntent = ShortcutManagerCompat.createShortcutResultIntent(context, shortcutInfo)
                        .setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                if (intentSender == null) {
                    context.sendBroadcast(shortcutIntent);
                } else {
                    // The result receiver of an ordered broadcast runs after every other receiver,
                    // so firing intentSender there mimics the O+ callback; a failed send is
                    // dropped.
                    context.sendOrderedBroadcast(shortcutIntent, null, new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context receiverContext, Intent receivedIntent) {
                            try {
                                intentSender.sendIntent(receiverContext, 0, null, null, null);
                            } catch (IntentSender.SendIntentException ignored) {
                            }
                        }
                    }, null, -1, null, null);
                }
            }
        }
    }

    /**
     * Picks the label: the title when non-empty, otherwise text formatted from note.id for locked
     * notes, otherwise up to 10 characters of trimmed content when it has at least 5. For example,
     * content "  Groceries list " trims to 14 characters and gives "Groceries ", while "abc" falls
     * back to the id text. getTitle must return non-null.
     */
    private static String getShortcutLabel(Note note) {
        String shortcutLabel = "unknown";
        if (note == null) {
            return shortcutLabel;
        } else if (note.getTitle().length() > 0) {
            return note.getTitle();
        } else if (note.isLocked()) {
            // For locked notes the content is never read, so it cannot appear in the label.
            shortcutLabel = AlarmFormatter.formatDateTime(note.id);
        } else {
            if (note.getContent() != null && !note.getContent().isEmpty() && note.getContent().trim().length() >= 5) {
                String label = note.getContent().trim();
                shortcutLabel = (label.length() > 10 ? label.substring(0, 10) : label);
            } else {
                shortcutLabel = AlarmFormatter.formatDateTime(note.id);
            }
        }
        return shortcutLabel;
    }

    /**
     * note must be non-null. The label comes from the note's state at the time of removal and has
     * to equal the pinned name for the launcher to match it.
     */
    public static void removeShortcut(Context context, Note note) {
        Intent shortcutIntent = new Intent(context, MainActivity.class);
        shortcutIntent.putExtra("note_id", note.id);
        shortcutIntent.setAction("action_shortcut");

        Intent removeIntent = new Intent();
        removeIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        removeIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getShortcutLabel(note));
        removeIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        context.sendBroadcast(removeIntent);
    }

}
