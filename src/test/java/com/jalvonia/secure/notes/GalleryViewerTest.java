/*
 * Robolectric tests of PhotoGalleryActivity started with two kinds of intent. One carries the
 * gallery's lists of paths, names and Uris plus the index of the tapped photo. The other carries a
 * note's list of FileAttachment. The first test checks the pager's size and start page, and that
 * taps on loading_img toggle the hide-navigation flag on the pager. The other two use
 * openNoteImage, which encrypts NOTE_IMAGE into the attachments directory and exposes it through
 * FileProvider, then check that export and share both give back the original bytes.
 */
package com.jalvonia.secure.notes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvonia.secure.notes.gallery.PhotoGalleryActivity;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import unnamed.AttachmentStorage;
import unnamed.FileAttachment;
import unnamed.FileEncryptor;
import unnamed.SecretKeyManager;

/**
 * The full-screen viewer: paging through the gallery's photos, a tap toggling the bars, and
 * sharing and exporting a note's image.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryViewerTest {

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.prepareDevice();
    }

    @Test
    public void photosOpenFullScreenAtTheTappedOneAndATapTogglesTheBars() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Uri> uris = new ArrayList<>();
        // Ids 1 to 3 are stored at the root. The three lists are filled in the same order, so
        // index i describes the same photo in each.
        for (int i = 1; i <= 3; i++) {
            GalleryTestSupport.storeItem(i, 2, "photo" + i + ".jpg", null);
            File file = new File(AttachmentStorage.getSketchesDir(), String.valueOf(i));
            paths.add(file.getAbsolutePath());
            names.add("photo" + i + ".jpg");
            uris.add(Uri.fromFile(file));
        }
        // gallery_clicked_image 1 selects the second photo, which the pager is expected to open
        // on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoGalleryActivity.class)
                .putExtra("gallery_title", "Trips")
                .putStringArrayListExtra("listOfImgFilePathsFromSGallery", paths)
                .putStringArrayListExtra("listOfImgNames", names)
                .putParcelableArrayListExtra("listOfImgUrisFromSGallery", uris)
                .putExtra("gallery_clicked_image", 1);

        PhotoGalleryActivity activity = Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup().get();

        assertEquals(3, activity.viewPager.getAdapter().getCount());
        assertEquals(1, activity.viewPager.getCurrentItem());
        // Half a second of looper time lets the bars settle, and they start hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(barsHidden(activity));

        // A tap shows the bars, and a second tap hides them again.
        activity.findViewById(R.id.loading_img).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(!barsHidden(activity));

        activity.findViewById(R.id.loading_img).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(barsHidden(activity));
    }

    @Test
    public void noteImageIsExportedDecryptedIntoDownloadsFromTheViewer() throws Exception {
        // Writing to Downloads needs this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoGalleryActivity viewer = openNoteImage();

        shadowOf(viewer).clickMenuItem(R.id.menu_gallery_export);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The exported file is named by the attachment's display name, not by the stored file's
        // name.
        File exported = new File(AttachmentStorage.getPublicDownloadsDir(), "cat.jpg");
        long end = System.currentTimeMillis() + 20000;
        // The export is written in the background, so the test polls until the file reaches the
        // plain length before comparing bytes.
        while (exported.length() < NOTE_IMAGE.length && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertArrayEquals(NOTE_IMAGE, FileUtils.readFileToByteArray(exported));
    }

    @Test
    public void noteImageIsSharedAsADecryptedCopyFromTheViewer() throws Exception {
        PhotoGalleryActivity viewer = openNoteImage();
        // A resolvable target for ACTION_SEND with image/jpeg lets the share start an activity
        // that the test can capture.
        ResolveInfo shareTarget = new ResolveInfo();
        shareTarget.activityInfo = new ActivityInfo();
        shareTarget.activityInfo.packageName = "com.example.chat";
        shareTarget.activityInfo.name = "com.example.chat.Share";
        shadowOf(viewer.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), shareTarget);

        shadowOf(viewer).clickMenuItem(R.id.menu_gallery_share);
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(viewer).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        Intent sent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the shared Uri through the content resolver yields the decrypted bytes, not the
        // stored encrypted ones.
        assertArrayEquals(NOTE_IMAGE, IOUtils.toByteArray(viewer.getContentResolver().openInputStream(stream)));
    }

    /**
     * Static and shared by both note tests. openNoteImage refills it on every call with seed 7, so
     * the bytes are always the same.
     */
    private static final byte[] NOTE_IMAGE = new byte[50000];

    /** Opens the viewer on one encrypted image attachment of a note, as the note editor does. */
    private static PhotoGalleryActivity openNoteImage() throws Exception {
        new Random(7).nextBytes(NOTE_IMAGE);
        File source = File.createTempFile("plain", null);
        FileUtils.writeByteArrayToFile(source, NOTE_IMAGE);
        // The stored name differs from the display name cat.jpg that the attachment carries.
        File stored = new File(AttachmentStorage.getAttachmentsDir(), "20200101_101010_000.jpg");
        FileEncryptor.processFile(source, stored, true, new SecretKeyManager());
        Application app = RuntimeEnvironment.getApplication();
        // The FileProvider authority is the package name plus ".provider", as in the Uri rules
        // test.
        FileAttachment image = new FileAttachment(FileProvider.getUriForFile(app, app.getPackageName() + ".provider", stored), "cat.jpg");
        Intent intent = new Intent(app, PhotoGalleryActivity.class)
                .putParcelableArrayListExtra("gallery_images", new ArrayList<>(Collections.singletonList(image)));
        return Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup().get();
    }

    private static boolean barsHidden(PhotoGalleryActivity activity) {
        // The bars count as hidden when the pager's system UI flags include hide-navigation.
        return (activity.viewPager.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
    }
}
