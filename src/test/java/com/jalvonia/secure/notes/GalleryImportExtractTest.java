package com.jalvonia.secure.notes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.jalvonia.secure.notes.async.secure_gallery_files.SecureGalleryAddFilesService;
import com.jalvonia.secure.notes.db.DbHelper;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import unnamed.Attachment;
import unnamed.AttachmentStorage;
import unnamed.ErrorEvent;
import unnamed.FileEncryptor;
import unnamed.SecretKeyManager;

/**
 * The secure gallery's service: adding files encrypts them into the gallery, extracting gives them
 * back decrypted.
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
    public void addedPhotoIsEncryptedIntoTheGalleryAndTheOriginalRemoved() throws Exception {
        File original = GalleryTestSupport.publicFile(Environment.DIRECTORY_DCIM, "IMG_20190521_143012.jpg", 300000);
        byte[] plain = FileUtils.readFileToByteArray(original);

        ErrorEvent summary = GalleryTestSupport.addFiles(SecureGalleryAddFilesService.MediaType.IMAGE, original, null);

        assertEquals(app.getString(R.string.added_d_files, 1), summary.message);
        assertFalse(original.exists());
        Attachment item = DbHelper.getInstance().getAllGalleryItems().values().iterator().next();
        assertEquals(2, item.type);
        assertEquals("IMG_20190521_143012.jpg", item.getTitle());
        assertEquals(original.getAbsolutePath(), item.getPath());
        File encrypted = new File(AttachmentStorage.getSketchesDir(), String.valueOf(item.id));
        assertTrue(FileEncryptor.isEncryptedFile(encrypted));
        byte[] stored = FileUtils.readFileToByteArray(encrypted);
        assertFalse(Arrays.equals(plain, Arrays.copyOfRange(stored, SecretKeyManager.STORE_FILE_PROLOG_LENGTH_WITH_MARKER, stored.length)));
        assertArrayEquals(plain, FileEncryptor.readDecryptedBytes(new SecretKeyManager(), encrypted));
    }

    @Test
    public void extractedFileIsDecryptedBackToItsOriginalPathAndLeavesTheGallery() throws Exception {
        File original = GalleryTestSupport.publicFile(Environment.DIRECTORY_DOCUMENTS, "report.pdf", 1200000);
        byte[] plain = FileUtils.readFileToByteArray(original);
        GalleryTestSupport.addFiles(SecureGalleryAddFilesService.MediaType.FILE, original, null);
        Attachment item = DbHelper.getInstance().getAllGalleryItems().values().iterator().next();
        File encrypted = new File(AttachmentStorage.getSketchesDir(), String.valueOf(item.id));
        item.setLocalFile(encrypted);

        SecureGalleryAddFilesService.startExtractFiles(app, new ArrayList<>(Collections.singletonList(item)), false);
        ErrorEvent summary = GalleryTestSupport.runStartedService();

        assertEquals(app.getString(R.string.extracted_d_files, 1), summary.message);
        assertArrayEquals(plain, FileUtils.readFileToByteArray(original));
        assertFalse(encrypted.exists());
        assertTrue(DbHelper.getInstance().getAllGalleryItems().isEmpty());
    }
}
