/*
 * Runs the note screens under Robolectric through the NotesuiTestSupport helpers: it stores a
 * note, starts MainActivity, and acts on the first card through menus. The first test pins a
 * launcher shortcut from the note's menu and starts a new MainActivity from that shortcut's own
 * intent to check it opens the same note. It then trashes the note and looks for the recorded
 * launcher broadcast that removes the shortcut by note id. The second test stores an encrypted
 * attachment and shares the note from the list's action mode. It checks that the outgoing send
 * intent carries the note text and a stream that reads back as the plain bytes.
 */
package com.jalvonia.secure.notes;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.view.ActionMode;

import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.pages.MainActivity;
import com.jalvonia.secure.notes.pages.NoteListFragment;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AttachmentStorage;
import unnamed.FileAttachment;
import unnamed.FileEncryptor;
import unnamed.Note;
import unnamed.SecretKeyManager;

import static com.jalvonia.secure.notes.NotesuiTestSupport.card;
import static com.jalvonia.secure.notes.NotesuiTestSupport.detail;
import static com.jalvonia.secure.notes.NotesuiTestSupport.idle;
import static com.jalvonia.secure.notes.NotesuiTestSupport.list;
import static com.jalvonia.secure.notes.NotesuiTestSupport.start;
import static com.jalvonia.secure.notes.NotesuiTestSupport.storeNote;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A note's menus: pinning it as a launcher shortcut that opens it, and sharing it with other apps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetShortcutShareTest {

    /**
     * The Robolectric application, whose ShortcutManager and shadow keep the pinned shortcuts and
     * sent broadcasts that the tests read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        NotesuiTestSupport.prepareDevice();
    }

    @Test
    public void noteMenuPinsAShortcutThatOpensTheNoteAndTrashingRemovesIt() {
        Note note = storeNote("Door code", "1234");
        MainActivity main = start(new Intent()).get();
        // The first card is the only stored note, so clicking it opens that note before its menu
        // is used.
        card(list(main), 0).performClick();
        idle();

        // The shadow dispatches the item as if chosen from the options menu; the shortcut is then
        // read from ShortcutManager's pinned list, which must hold exactly one entry labelled with
        // the note's title.
        shadowOf(main).clickMenuItem(R.id.menu_note_shortcut);
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Door code", pinned.get(0).getShortLabel().toString());
        // Starting the shortcut's intent as a new MainActivity must show the same note id in
        // detail(), so the shortcut targets this note and not just the app.
        assertEquals(note.id, detail(start(pinned.get(0).getIntent()).get()).note.id);

        shadowOf(main).clickMenuItem(R.id.menu_note_trash);
        idle();
        // The first recorded broadcast with the launcher's UNINSTALL_SHORTCUT action must wrap a
        // shortcut intent whose note_id extra is the trashed note's id; findFirst().get() throws
        // if no such broadcast was sent, and 0 is the default when the extra is absent.
        Intent removal = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.UNINSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
        Intent shortcut = removal.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(note.id.longValue(), shortcut.getLongExtra("note_id", 0));
    }

    @Test
    public void noteSharedFromTheListSendsItsTextAndItsFileDecrypted() throws Exception {
        // Eight bytes, matching the size 8 given to the FileAttachment below.
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, 6};
        File plain = File.createTempFile("plain", null);
        FileUtils.writeByteArrayToFile(plain, photo);
        File stored = new File(AttachmentStorage.getAttachmentsDir(), "20260101_101010_000.jpg");
        // With true, processFile writes an encrypted copy of plain into the attachments directory,
        // so the stored file is not photo and only decryption gives photo back.
        FileEncryptor.processFile(plain, stored, true, new SecretKeyManager());
        Note note = new Note();
        note.setTitle("Trip");
        note.setContent("tickets");
        // The attachment's uri comes from FileProvider under the app's ".provider" authority and
        // points at the encrypted file, not at the plain temp file.
        note.setAttachments(new ArrayList<>(Collections.singletonList(new FileAttachment(1L,
                FileProvider.getUriForFile(app, app.getPackageName() + ".provider", stored), "image/jpeg", 0, 8, "ticket.jpg"))));
        DbHelper.getInstance().updateNote(note, true);

        MainActivity main = start(new Intent()).get();
        NoteListFragment list = list(main);
        // A long click starts selection with an action mode; the mode is read from
        // NoteListFragment's actionMode field and its share item is run directly on its menu.
        card(list, 0).performLongClick();
        ActionMode mode = NotesuiTestSupport.field(list, "actionMode");
        mode.getMenu().performIdentifierAction(R.id.menu_notes_share, 0);

        // The started activity's intent carries the real ACTION_SEND intent in EXTRA_INTENT, as a
        // chooser intent does.
        Intent send = NotesuiTestSupport.startedActivity(main, Intent.class).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("tickets"));
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the shared uri through the content resolver must give the eight plain bytes, so
        // what leaves the app is decrypted and not the stored ciphertext.
        assertArrayEquals(photo, IOUtils.toByteArray(app.getContentResolver().openInputStream(file)));
    }
}
