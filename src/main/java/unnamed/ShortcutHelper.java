package unnamed;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.v4.graphics.drawable.IconCompat;
import android.text.TextUtils;

import com.jalvonia.secure.notes.pages.MainActivity;

public final class ShortcutHelper {
    public static String shortcutAddedAction = "shortcutAddedFilter";
    /**
     * The callback PendingIntent is identified by this request code together with
     * shortcutAddedAction.
     */
    public static int requestCode = 19;

    /**
     * Returns silently for a null context or note, or when he.a(context) is false. note.id must be
     * non-null and becomes the shortcut id, so each note has exactly one id.
     */
    public static void addShortcut(Context context, Note note) {
        if (context == null || note == null || !he.a(context)) {
            return;
        }

        // removeShortcut rebuilds this intent with the same extra and action. Keep both in sync.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("note_id", note.id);
        intent.setAction("action_shortcut");

        String shortcutLabel = getShortcutLabel(note);
        hd.a shortcutBuilder = new hd.a(context, note.id.toString());
        shortcutBuilder.a.c = new Intent[] {intent};
        shortcutBuilder.a.e = shortcutLabel;
        shortcutBuilder.a.f = shortcutLabel;
        shortcutBuilder.a.h = IconCompat.a(context);
        if (TextUtils.isEmpty(shortcutBuilder.a.e)) {
            throw new IllegalArgumentException("Shortcut must have a non-empty label");
        }
        if (shortcutBuilder.a.c == null || shortcutBuilder.a.c.length == 0) {
            throw new IllegalArgumentException("Shortcut must have an intent");
        }
        hd shortcutInfo = shortcutBuilder.a;

        // Flags 0 and a fixed request code reuse one PendingIntent for every shortcut request.
        Intent addShortcutIntent = new Intent(shortcutAddedAction);
        final IntentSender intentSender = PendingIntent.getBroadcast(context, requestCode
                , addShortcutIntent, 0).getIntentSender();

        // Android 8.0 and later pin through ShortcutManager. Earlier versions broadcast
        // INSTALL_SHORTCUT to the launcher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(shortcutInfo.a, shortcutInfo.b)
                    .setShortLabel(shortcutInfo.e)
                    .setIntents(shortcutInfo.c);

            if (shortcutInfo.h != null) {
                Icon icon = null;
                IconCompat iconCompat = shortcutInfo.h;
                // Each case casts the stored object to the type that case expects. Any other value
                // throws IllegalArgumentException.
                switch (iconCompat.a) {
                    case -1:
                        icon = (Icon) iconCompat.b;
                        break;
                    case 1:
                        icon = Icon.createWithBitmap((Bitmap) iconCompat.b);
                        break;
                    case 5:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            icon = Icon.createWithAdaptiveBitmap((Bitmap) iconCompat.b);
                        } else {
                            Bitmap bitmap = (Bitmap) iconCompat.b;
                            icon = Icon.createWithBitmap(IconCompat.a(bitmap, false));
                        }
                        break;
                    case 2:
                        icon = Icon.createWithResource(iconCompat.a(), iconCompat.e);
                        break;
                    case 3:
                        byte[] bArr = (byte[]) iconCompat.b;
                        icon = Icon.createWithData(bArr, iconCompat.e, iconCompat.f);
                        break;
                    case 4:
                        icon = Icon.createWithContentUri((String) iconCompat.b);
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown type");
                }

                // A wrapped platform icon is used as it is, without tint
                if (iconCompat.a != -1) {
                    if (iconCompat.g != null) {
                        icon.setTintList(iconCompat.g);
                    }
                    if (iconCompat.i != IconCompat.h) {
                        icon.setTintMode(iconCompat.i);
                    }
                }

                builder.setIcon(icon);
            }

            // The long label and disabled message are set only when non-empty.
            if (!TextUtils.isEmpty(shortcutInfo.f)) {
                builder.setLongLabel(shortcutInfo.f);
            }
            if (!TextUtils.isEmpty(shortcutInfo.g)) {
                builder.setDisabledMessage(shortcutInfo.g);
            }
            if (shortcutInfo.d != null) {
                builder.setActivity(shortcutInfo.d);
            }

            ShortcutInfo info = builder.build();
            // The system sends intentSender only once the shortcut is actually pinned.
            shortcutManager.requestPinShortcut(info, intentSender);

        } else {
            if (!he.a(context)) {
                return;
            } else {
                Intent shortcutIntent = shortcutInfo.a(new Intent("com.android.launcher.action.INSTALL_SHORTCUT"));
                if (intentSender == null) {
                    context.sendBroadcast(shortcutIntent);
                } else {
                    // The final receiver runs after the launcher handles the ordered broadcast. It
                    // fires the same callback as the ShortcutManager path.
                    context.sendOrderedBroadcast(shortcutIntent, null, new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context receiverContext, Intent receivedIntent) {
                            try {
                                // A cancelled callback PendingIntent only means no confirmation is
                                // sent.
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
     * Label order is: a non-empty title; for locked notes, the formatted note id; trimmed content
     * of at least 5 characters, cut to its first 10; otherwise the formatted id. For example,
     * content " Groceries list " gives "Groceries ". getTitle() must be non-null.
     */
    private static String getShortcutLabel(Note note) {
        String shortcutLabel = "unknown";
        if (note == null) {
            return shortcutLabel;
        } else if (note.getTitle().length() > 0) {
            return note.getTitle();
        } else if (note.isLocked()) {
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
     * Only the launcher UNINSTALL_SHORTCUT broadcast is sent, with no ShortcutManager call. The
     * label is recomputed, so it no longer matches if the note's title or content changed since
     * the shortcut was added.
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
