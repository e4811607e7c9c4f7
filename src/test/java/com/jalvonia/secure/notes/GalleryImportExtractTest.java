/*
 * Tests the secure gallery's add and extract service. The extract test adds one file, points the
 * gallery item at its encrypted copy, runs the extract, and checks the summary message, the
 * restored plain bytes at the original path, the removed encrypted copy, the emptied gallery and
 * the calling thread's priority. The concurrency test queues two adds, twelve images into "Trips"
 * and one file into "Work", starts them as two commands on one service instance, and polls the
 * database until all thirteen items exist. It then checks that each folder holds only its own
 * files and that each item got the type of its add.
 */
package com.jalvonia.secure.notes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;

import com.jalvonia.secure.notes.async.secure_gallery_files.SecureGalleryAddFilesService;
import com.jalvonia.secure.notes.db.DbHelper;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.Attachment;
import unnamed.AttachmentStorage;
import unnamed.BatchResultEvent;

/**
 * The secure gallery's service: extracting an item that has its original path gives it back there,
 * decrypted; two adds at once keep their own folders and types.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryImportExtractTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        GalleryTestSupport.prepareDevice();
    }

    @Test
    public void extractedFileIsDecryptedBackToItsOriginalPathAndLeavesTheGallery() throws Exception {
        // A public document of 1200000 bytes whose content is compared after the extract.
        File original = GalleryTestSupport.publicFile(Environment.DIRECTORY_DOCUMENTS, "report.pdf", 1200000);
        // The plain bytes are read before the add, since the add may change or remove the
        // original.
        byte[] plain = FileUtils.readFileToByteArray(original);
        GalleryTestSupport.addFiles(SecureGalleryAddFilesService.MediaType.FILE, original, null);
        // The gallery holds only this one item at this point, so the first value is it.
        Attachment item = DbHelper.getInstance().getAllGalleryItems().values().iterator().next();
        // The encrypted copy is named by the item's id inside the sketches folder.
        File encrypted = new File(AttachmentStorage.getSketchesDir(), String.valueOf(item.id));
        // Setting the local file lets the extract find the encrypted copy this item stands for.
        item.setLocalFile(encrypted);

        SecureGalleryAddFilesService.startExtractFiles(app, new ArrayList<>(Collections.singletonList(item)), false);
        // Runs the service started above and returns the batch summary it posted.
        BatchResultEvent summary = GalleryTestSupport.runStartedService();

        assertEquals(app.getString(R.string.extracted_d_files, 1), summary.message);
        assertArrayEquals(plain, FileUtils.readFileToByteArray(original));
        assertFalse(encrypted.exists());
        // A successful extract removes the item from the gallery as well as the encrypted file.
        assertTrue(DbHelper.getInstance().getAllGalleryItems().isEmpty());
        // the files were worked on the service's own threads; the app's main thread keeps its priority
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
    }

    @Test
    public void filesAddedWhileAnotherAddRunsEachGoToTheirOwnFolder() throws Exception {
        ArrayList<Uri> trips = new ArrayList<>();
        // Twelve images with sizes 300000 to 300011 bytes, so no two files are alike.
        for (int i = 0; i < 12; i++) {
            trips.add(Uri.fromFile(GalleryTestSupport.publicFile(Environment.DIRECTORY_DCIM, "trip" + i + ".jpg", 300000 + i)));
        }
        ArrayList<Uri> work = new ArrayList<>(Collections.singletonList(
                Uri.fromFile(GalleryTestSupport.publicFile(Environment.DIRECTORY_DOCUMENTS, "plan.pdf", 1000))));
        // Both target folders exist before the adds start.
        new File(AttachmentStorage.getSketchesDir(), "Trips").mkdirs();
        new File(AttachmentStorage.getSketchesDir(), "Work").mkdirs();

        SecureGalleryAddFilesService.startAddFiles(app, SecureGalleryAddFilesService.MediaType.IMAGE, trips, "Trips");
        SecureGalleryAddFilesService.startAddFiles(app, SecureGalleryAddFilesService.MediaType.FILE, work, "Work");
        // The first queued intent creates the service and runs as start id 1.
        ServiceController<SecureGalleryAddFilesService> service = Robolectric.buildService(SecureGalleryAddFilesService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The second intent reaches the same service instance as start id 2 while the first add
        // may still be working.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        long end = System.currentTimeMillis() + 20000;
        // Polls every 20 ms until all 13 items are stored or 20 seconds pass; a timeout shows up
        // as failed counts below.
        while (DbHelper.getInstance().getAllGalleryItems().size() < 13 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        service.destroy();

        // Twelve files in Trips and one in Work show that neither add wrote into the other's
        // folder.
        assertEquals(12, new File(AttachmentStorage.getSketchesDir(), "Trips").list().length);
        assertEquals(1, new File(AttachmentStorage.getSketchesDir(), "Work").list().length);
        for (Attachment item : DbHelper.getInstance().getAllGalleryItems().values()) {
            // The title is the failure message; plan.pdf, added as FILE, must have type 3, and
            // every trip image, added as IMAGE, type 2.
            assertEquals(item.title, item.title.equals("plan.pdf") ? 3 : 2, item.type);
        }
    }
}
