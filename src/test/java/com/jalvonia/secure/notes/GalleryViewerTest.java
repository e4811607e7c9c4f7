package com.jalvonia.secure.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.jalvonia.secure.notes.gallery.PhotoGalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import unnamed.AttachmentStorage;

/**
 * Viewing the gallery's photos full screen: the pager over its images, a tap toggling the bars.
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
        for (int i = 1; i <= 3; i++) {
            GalleryTestSupport.storeItem(i, 2, "photo" + i + ".jpg", null);
            File file = new File(AttachmentStorage.getSketchesDir(), String.valueOf(i));
            paths.add(file.getAbsolutePath());
            names.add("photo" + i + ".jpg");
            uris.add(Uri.fromFile(file));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoGalleryActivity.class)
                .putExtra("gallery_title", "Trips")
                .putStringArrayListExtra("listOfImgFilePathsFromSGallery", paths)
                .putStringArrayListExtra("listOfImgNames", names)
                .putParcelableArrayListExtra("listOfImgUrisFromSGallery", uris)
                .putExtra("gallery_clicked_image", 1);

        PhotoGalleryActivity activity = Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup().get();

        assertEquals(3, activity.viewPager.getAdapter().getCount());
        assertEquals(1, activity.viewPager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(barsHidden(activity));

        activity.findViewById(R.id.loading_img).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(!barsHidden(activity));

        activity.findViewById(R.id.loading_img).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(barsHidden(activity));
    }

    private static boolean barsHidden(PhotoGalleryActivity activity) {
        return (activity.viewPager.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
    }
}
