/*
 * Exercises UpdateNoteTask and ArchiveNotesTask directly, executed synchronously through
 * NotesDataSectionsTest.run, then reads each note back from DbHelper to check what was persisted.
 * Attachment files are written into the attachment directory so that deletion on disk can be
 * observed after a save.
 */
package com.jalvonia.secure.notes;

import android.net.Uri;
import android.os.Environment;

import com.jalvonia.secure.notes.async.notes.NotesViewModel;
import com.jalvonia.secure.notes.db.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.ArchiveNotesTask;
import unnamed.AttachmentStorage;
import unnamed.FileAttachment;
import unnamed.Note;
import unnamed.UpdateNoteTask;

import static com.jalvonia.secure.notes.NotesDataSectionsTest.run;
import static com.jalvonia.secure.notes.NotesuiTestSupport.storeNote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules of two note tasks on the real database and files: saving drops the file of a removed
 * attachment; archiving drops the reminder, and unarchiving brings the note back.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesDataTasksTest {

    /**
     * Rereads the row by id so assertions see the database state, not the in-memory object passed
     * to the task.
     */
    private static Note stored(Note note) {
        return DbHelper.getInstance().getNote(note.id);
    }

    private static File attachmentFile(String name) throws Exception {
        // External storage is marked mounted before AttachmentStorage is asked for its directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(AttachmentStorage.getAttachmentsDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three arbitrary bytes; only whether the file exists matters here.
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    @Test
    public void savesANewNoteAndThenItsEdit() throws Exception {
        Note note = new Note();
        note.setTitle("Groceries");
        note.setContent("milk");
        File photo = attachmentFile("20260101_101010_000.jpg");
        // Wrapped in an ArrayList so the note holds a resizable list rather than the fixed-size
        // view Arrays.asList returns.
        note.setAttachments(new ArrayList<>(Arrays.asList(
                new FileAttachment(1L, Uri.fromFile(photo), "image/jpeg", 0, 3, "photo.jpg"))));
        run(new UpdateNoteTask(), note);

        // No notes existed before this save, so the first one listed is the note just stored.
        Note saved = DbHelper.getInstance().getAllNotes(false).get(0);
        assertEquals("milk", saved.getContent());
        assertEquals("photo.jpg", saved.getAttachments().get(0).filename);

        // The copy keeps the saved note's id, which is why the second save updates the same row
        // that stored() reads.
        Note edited = new Note(saved);
        edited.setContent("milk, bread");
        // An empty list removes the attachment; the save must then delete its file from disk.
        edited.setAttachments(new ArrayList<FileAttachment>());
        run(new UpdateNoteTask(), edited);

        assertEquals("milk, bread", stored(saved).getContent());
        assertTrue(stored(saved).getAttachments().isEmpty());
        assertFalse("the removed attachment's file is deleted", photo.exists());
    }

    @Test
    public void archivesAndUnarchivesNotes() {
        Note note = storeNote("meeting", "");
        note.alarm = String.valueOf(System.currentTimeMillis() + 60000);
        DbHelper.getInstance().updateNote(note, false);
        NotesViewModel model = new NotesViewModel();
        // A non-null value is set first, so finding model.notes null afterwards shows that the
        // task cleared it.
        model.setNotes(new ArrayList<Note>());

        run(new ArchiveNotesTask(Arrays.asList(note), true, true, model));
        assertTrue(stored(note).isArchived());
        assertNull("archiving drops the reminder", stored(note).alarm);
        assertNull("the list is reloaded", model.notes);

        // Unarchives a fresh copy read from the database, with both flags false and no model to
        // refresh.
        run(new ArchiveNotesTask(Arrays.asList(stored(note)), false, false, null));
        assertFalse(stored(note).isArchived());
        assertEquals("meeting", stored(note).getTitle());
    }
}
