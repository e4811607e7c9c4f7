/*
 * Shared setup for the gallery tests. prepareDevice resets process-wide state and must run first
 * in every test, so the bus that runStartedService polls is new and holds no old sticky event.
 * publicFile makes files with repeatable content in public directories. storeItem writes an
 * encrypted file and its matching record directly, without going through the service. addFiles and
 * runStartedService drive SecureGalleryAddFilesService and wait for its sticky BatchResultEvent.
 */
package com.jalvonia.secure.notes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.jalvonia.secure.notes.async.secure_gallery_files.SecureGalleryAddFilesService;
import com.jalvonia.secure.notes.db.DbHelper;

import de.greenrobot.event.EventBus;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import unnamed.Attachment;
import unnamed.AttachmentStorage;
import unnamed.ByteArrayCache;
import unnamed.BatchResultEvent;
import unnamed.FileEncryptor;
import unnamed.SecretKeyManager;

/** What the gallery tests share: a device with keys and free space, files to add, the service run. */
final class GalleryTestSupport {

    /** A fresh app on a device with keys and free space (NotesuiTestSupport.keysAndStorage). */
    static void prepareDevice() throws Exception {
        // Each test is a fresh app: no subscribers or held events, no cached thumbnails.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        // Setting the static field to null makes the next getDefault build a new bus. The field
        // name must match the library's private field, or getDeclaredField throws.
        bus.setAccessible(true);
        bus.set(null, null);
        // Cached thumbnails would otherwise carry over into a test that reuses the same item ids.
        ByteArrayCache.getImageCache().evictAll();
        NotesuiTestSupport.keysAndStorage();
    }

    static File publicFile(String directory, String name, int size) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
        byte[] bytes = new byte[size];
        // Seeding with the size makes equal sizes give equal bytes, so every run writes the same
        // content.
        new Random(size).nextBytes(bytes);
        FileUtils.writeByteArrayToFile(file, bytes);
        return file;
    }

    /** Adds the file as the gallery does after a pick, and returns the service's summary. */
    static BatchResultEvent addFiles(SecureGalleryAddFilesService.MediaType type, File file, String folder) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SecureGalleryAddFilesService.startAddFiles(app, type, new ArrayList<>(Collections.singletonList(Uri.fromFile(file))), folder);
        return runStartedService();
    }

    /** Runs the service the app started until its pool has finished, and returns its summary. */
    static BatchResultEvent runStartedService() throws Exception {
        // Robolectric records a started service without running it, so the queued intent is taken
        // and the service is built and started here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<SecureGalleryAddFilesService> controller =
                Robolectric.buildService(SecureGalleryAddFilesService.class, intent).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 20000;
        // The wait has no assertion of its own. After 20 s it goes on, and the method returns null
        // if no summary was posted.
        while (EventBus.getDefault().getStickyEvent(BatchResultEvent.class) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The service is destroyed only after its summary is posted, which is when its pool has
        // finished.
        controller.destroy();
        // removeStickyEvent returns the event and clears it, so the next call waits for a new
        // summary.
        return EventBus.getDefault().removeStickyEvent(BatchResultEvent.class);
    }

    /** An encrypted gallery file with its record, as an import leaves it; returns its plain bytes. */
    static byte[] storeItem(long id, int type, String title, String folder) throws Exception {
        // The size depends on the id: for id 1000, 1000 % 7 is 6, giving 700006 bytes. Seeding
        // with the id keeps the bytes the same on every run.
        byte[] plain = new byte[700000 + (int) (id % 7)];
        new Random(id).nextBytes(plain);
        return storeItem(id, type, title, folder, plain);
    }

    static byte[] storeItem(long id, int type, String title, String folder, byte[] plain) throws Exception {
        // A null folder means the root. mkdirs also creates the root if it is missing.
        File dir = folder == null ? AttachmentStorage.getSketchesDir() : new File(AttachmentStorage.getSketchesDir(), folder);
        dir.mkdirs();
        File source = File.createTempFile("plain", null);
        FileUtils.writeByteArrayToFile(source, plain);
        // The encrypted file is named by the id, and the record below uses the same id. This is
        // how the tests go from a record key to its file.
        FileEncryptor.processFile(source, new File(dir, String.valueOf(id)), true, new SecretKeyManager());
        DbHelper.getInstance().addOrUpdateGalleryItem(new Attachment(id, type, "", title, 0, plain.length, id));
        return plain;
    }
}
