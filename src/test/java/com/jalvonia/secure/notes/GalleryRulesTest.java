/*
 * Robolectric tests for two gallery rules, checked without the screen. Adding a picked video into
 * a named folder stores its encrypted copy inside that folder under the new record's id, and not
 * at the root. UriResolver reads a name, size and path from file and content Uris, and a date from
 * a timestamped file name. Each test starts from GalleryTestSupport.prepareDevice, so the event
 * bus and thumbnail cache are fresh.
 */
package com.jalvonia.secure.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.jalvonia.secure.notes.async.secure_gallery_files.SecureGalleryAddFilesService;
import com.jalvonia.secure.notes.db.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;

import unnamed.Attachment;
import unnamed.AttachmentStorage;
import unnamed.UriResolver;

/** The rules the gallery's jobs rest on: where added files go, and what a picked Uri tells. */
@RunWith(RobolectricTestRunner.class)
public class GalleryRulesTest {

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.prepareDevice();
    }

    @Test
    public void fileAddedInsideAFolderIsStoredInThatFolderUnderItsId() throws Exception {
        // The folder is made before the add, so the service is given the name of a directory that
        // already exists.
        new File(AttachmentStorage.getSketchesDir(), "Trips").mkdir();
        File original = GalleryTestSupport.publicFile(Environment.DIRECTORY_MOVIES, "clip.mp4", 5000);

        // addFiles starts the add service and blocks until its summary event is posted, so the
        // record can be read on the next line.
        GalleryTestSupport.addFiles(SecureGalleryAddFilesService.MediaType.VIDEO, original, "Trips");

        // Only one file was added, so the first value of the item map is that file's record.
        Attachment item = DbHelper.getInstance().getAllGalleryItems().values().iterator().next();
        // 1 is the type the other gallery tests also give .mp4 items.
        assertEquals(1, item.type);
        assertTrue(new File(new File(AttachmentStorage.getSketchesDir(), "Trips"), String.valueOf(item.id)).isFile());
        // The copy must not also be left at the root.
        assertFalse(new File(AttachmentStorage.getSketchesDir(), String.valueOf(item.id)).exists());
    }

    @Test
    public void pickedUriGivesNameSizeAndPathAndADateWrittenInTheFileName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = GalleryTestSupport.publicFile(Environment.DIRECTORY_DCIM, "IMG_20190521_143012.jpg", 1234);

        // For a file Uri, the path comes back as the file's absolute path, the same one
        // getRealPath returns.
        UriResolver.FileInfo fromFile = UriResolver.getFileInfo(Uri.fromFile(file));
        assertEquals("IMG_20190521_143012.jpg", fromFile.name);
        assertEquals(1234, fromFile.size);
        assertEquals(file.getAbsolutePath(), fromFile.path);
        assertEquals(file.getAbsolutePath(), UriResolver.getRealPath(Uri.fromFile(file)));

        File stored = new File(AttachmentStorage.getAttachmentsDir(), "note.txt");
        org.apache.commons.io.FileUtils.writeByteArrayToFile(stored, new byte[77]);
        // A FileProvider content Uri uses the package name plus ".provider" as its authority. Only
        // the name and the size are checked for it, not a path.
        UriResolver.FileInfo fromContent = UriResolver.getFileInfo(FileProvider.getUriForFile(app, app.getPackageName() + ".provider", stored));
        assertEquals("note.txt", fromContent.name);
        assertEquals(77, fromContent.size);

        Calendar taken = Calendar.getInstance();
        // The calendar reads the time back in the default time zone, so the hour is 14 only if the
        // name's 143012 part is parsed as local time.
        taken.setTimeInMillis(UriResolver.getDateFromFileName(file.getAbsolutePath()));
        assertEquals(2019, taken.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, taken.get(Calendar.MONTH));
        assertEquals(14, taken.get(Calendar.HOUR_OF_DAY));
        // A name with no date in it, and a null path, both give null rather than an exception.
        assertNull(UriResolver.getDateFromFileName("/sdcard/notes.txt"));
        assertNull(UriResolver.getDateFromFileName(null));
    }
}
