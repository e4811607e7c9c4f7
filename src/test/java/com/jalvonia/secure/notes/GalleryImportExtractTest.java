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
import java.util.Collections;

import unnamed.Attachment;
import unnamed.AttachmentStorage;
import unnamed.ErrorEvent;

/**
 * The secure gallery's service: extracting an item that has its original path gives it back there,
 * decrypted.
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
