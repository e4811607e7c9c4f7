/*
 * Robolectric tests of the gallery's background tasks on real encrypted files. They load lists
 * through SecureGalleryViewModel, run GalleryLoadTask with a selection to collect items for
 * extraction, and run DeleteGalleryItemsTask. setUp registers the test on the fresh default
 * EventBus, so onEvent collects each ExtractItemsEvent into events, and tearDown unregisters it.
 * The await helper idles the main looper, so results posted to it are delivered.
 */
package com.jalvonia.secure.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvonia.secure.notes.async.secure_gallery_files.SecureGalleryViewModel;
import com.jalvonia.secure.notes.db.DbHelper;

import de.greenrobot.event.EventBus;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import unnamed.Attachment;
import unnamed.AttachmentStorage;
import unnamed.DeleteGalleryItemsTask;
import unnamed.ExtractItemsEvent;
import unnamed.GalleryItemList;
import unnamed.GalleryLoadTask;
import unnamed.GallerySortOrder;

/**
 * The rules of the gallery's tasks on real files: how a folder is listed, which items extracting a
 * folder collects, what deleting a folder and its thumbnails removes.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTasksTest {

    /**
     * Filled by onEvent; the extraction test waits until it is not empty.
     */
    private final ArrayList<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.prepareDevice();
        // Registering after prepareDevice puts the subscriber on the new bus instance, not on the
        // one that was just dropped.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * This greenrobot EventBus version finds subscriber methods by the public name onEvent and the
     * type of their parameter.
     */
    public void onEvent(ExtractItemsEvent e) { events.add(e); }

    @Test
    public void galleryListsFoldersFirstThenItemsByTimeAddedOrByName() throws Exception {
        new File(AttachmentStorage.getSketchesDir(), "Trips").mkdir();
        GalleryTestSupport.storeItem(1000L, 2, "zebra.jpg", null);
        GalleryTestSupport.storeItem(2000L, 2, "apple.jpg", null);
        // A file with no record is still listed, after the recorded items, with type 3.
        FileUtils.writeByteArrayToFile(new File(AttachmentStorage.getSketchesDir(), "notes.txt"), new byte[10]);

        GallerySortOrder.setSortType(GallerySortOrder.SORT_TYPE_DATE);
        // By date, the folder comes first, then the records in id order 1000 and 2000, then the
        // file with no record.
        assertEquals(Arrays.asList("Trips", "zebra.jpg", "apple.jpg", "notes.txt"), titles(load(null)));

        GallerySortOrder.setSortType(GallerySortOrder.SORT_TYPE_NAME);
        // Sorting by name reorders only the records; the folder stays first and the unrecorded
        // file stays last.
        GalleryItemList root = load(null);
        assertEquals(Arrays.asList("Trips", "apple.jpg", "zebra.jpg", "notes.txt"), titles(root));
        assertEquals(0, root.items.get(0).type);
        assertEquals(3, root.items.get(3).type);
        assertEquals(null, root.title);
    }

    @Test
    public void extractingASelectedFolderTakesTheFilesInsideItAndFlagsThoseWithoutOriginalPath() throws Exception {
        GalleryTestSupport.storeItem(4000L, 2, "beach.jpg", "Trips");
        FileUtils.writeByteArrayToFile(new File(new File(AttachmentStorage.getSketchesDir(), "Trips"), "stray"), new byte[10]);
        GalleryTestSupport.storeItem(5000L, 2, "elsewhere.jpg", null);
        // The folder is listed first, so index 0 is Trips.
        Attachment folder = load(null).items.get(0);

        // With a selection list, the task collects the items to extract and posts an
        // ExtractItemsEvent rather than a listing.
        new GalleryLoadTask(null, new ArrayList<>(Arrays.asList(folder))).execute();
        await(() -> !events.isEmpty());

        ExtractItemsEvent toExtract = (ExtractItemsEvent) events.get(0);
        // Three items come back: the folder itself, beach.jpg, and the unrecorded stray file. The
        // root item elsewhere.jpg is not included.
        assertEquals(3, toExtract.items.size());
        assertEquals("Trips", toExtract.items.get(0).getTitle());
        assertTrue(toExtract.hasEmptySourcePaths);
        // The items are wrapped in a GalleryItemList only so titles() can be reused.
        assertTrue(titles(new GalleryItemList(null, toExtract.items)).containsAll(Arrays.asList("beach.jpg", "stray")));
    }

    @Test
    public void deletingRemovesFilesThumbnailsFoldersAndRecords() throws Exception {
        GalleryTestSupport.storeItem(6000L, 1, "clip.mp4", "Trips");
        // A thumbnail for item 6000 sits in the stickers directory, named by the id plus .jpg.
        File thumb = new File(AttachmentStorage.getStickersDir(), "6000.jpg");
        FileUtils.writeByteArrayToFile(thumb, new byte[10]);
        GalleryTestSupport.storeItem(7000L, 2, "keep.jpg", null);
        GalleryTestSupport.storeItem(8000L, 2, "drop.jpg", null);
        GalleryItemList root = load(null);

        // Indexes 0 and 2 are the Trips folder and drop.jpg, as the assertions below confirm.
        new DeleteGalleryItemsTask(new ArrayList<>(Arrays.asList(root.items.get(0), root.items.get(2)))).execute();
        await(() -> !new File(AttachmentStorage.getSketchesDir(), "Trips").exists());

        assertFalse(thumb.exists());
        assertFalse(new File(AttachmentStorage.getSketchesDir(), "8000").exists());
        assertTrue(new File(AttachmentStorage.getSketchesDir(), "7000").exists());
        // Only 7000's record is left, so the record of the clip inside the deleted folder went
        // too.
        assertEquals(Arrays.asList(7000L), new ArrayList<>(DbHelper.getInstance().getAllGalleryItems().keySet()));
    }

    /** Loads a folder (null = root) the way the gallery screen does, through its view model. */
    private static GalleryItemList load(String folder) throws Exception {
        SecureGalleryViewModel viewModel = new SecureGalleryViewModel();
        viewModel.getItems(true, folder);
        // getItems fills the items LiveData asynchronously, so the test waits until it is no
        // longer null.
        await(() -> viewModel.items.getValue() != null);
        return viewModel.items.getValue();
    }

    private static ArrayList<String> titles(GalleryItemList list) {
        ArrayList<String> titles = new ArrayList<>();
        for (Attachment item : list.items) titles.add(item.getTitle());
        return titles;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // On a timeout this passes null, so the test fails just as an assertTrue would.
        assertNotNull(condition.call() ? "" : null);
    }
}
