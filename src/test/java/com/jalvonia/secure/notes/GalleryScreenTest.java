/*
 * Robolectric tests that drive the secure gallery the way a user does. Each test sets a PIN, opens
 * MainActivity, taps the gallery in the drawer, unlocks on LockScreenActivity, and then works the
 * fragment's grid, floating action menu, action mode and dialogs. Items are seeded with
 * GalleryTestSupport.storeItem, so the encrypted files and the database records match. Work that
 * finishes on other threads is awaited by polling a condition while the main looper's clock is
 * advanced. openGalleryFromDrawer sets main, which the helpers use to read dialogs and started
 * intents.
 */
package com.jalvonia.secure.notes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvonia.secure.notes.db.DbHelper;

import com.jalvonia.secure.notes.lock.LockScreenActivity;
import com.jalvonia.secure.notes.lock.LockTypeChooserActivity;
import com.jalvonia.secure.notes.pages.MainActivity;
import com.jalvonia.secure.notes.pages.SecureGalleryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import org.apache.commons.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import unnamed.AttachmentStorage;
import unnamed.FileEncryptor;
import unnamed.LockScreenManager;
import unnamed.SecretKeyManager;

/**
 * The secure gallery screen as a user works it: opened from the drawer behind the lock.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryScreenTest {

    /**
     * Index i holds the button for digit i. typePin indexes it with c - '0', so '2' presses
     * R.id.num2, and a character that is not a digit would fall outside the array.
     */
    private static final int[] DIGITS = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4,
            R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9};

    /**
     * Set by openGalleryFromDrawer; it stays null until a test calls it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        GalleryTestSupport.prepareDevice();
        // Both storage permissions are granted up front, so the flows that read picked public
        // files and write to Downloads can run inside the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // These are static, so without this reset they would carry over from the previous test.
        // Each test starts locked and with no PIN until openGalleryFromDrawer sets one.
        LockScreenManager.unlocked = false;
        LockScreenManager.setPasswordHash(null);
    }

    @Test
    public void galleryOpensFromTheDrawerBehindTheLockAndShowsItsItemsWithThumbnails() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 400x300 JPEG, so the gallery has an image it can decode into a thumbnail.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The five-argument overload stores these JPEG bytes instead of random ones.
        GalleryTestSupport.storeItem(1000L, 2, "beach.jpg", null, jpeg.toByteArray());
        GalleryTestSupport.storeItem(2000L, 1, "surf.mp4", null);

        SecureGalleryFragment gallery = openGalleryFromDrawer();

        assertEquals(2, gallery.filesGridView.getAdapter().getItemCount());
        assertEquals("surf.mp4", label(gallery, 0));
        assertEquals("beach.jpg", label(gallery, 1));
        // Position 1 is beach.jpg. Its thumbnail is made in the background, so the test polls
        // until the holder is shown.
        await(() -> tile(gallery, 1).findViewById(R.id.gallery_item_thumb_holder).getVisibility() == View.VISIBLE);
        // the video has no stored frame, so it keeps its type icon
        await(() -> tile(gallery, 0).findViewById(R.id.gallery_item_icon_holder).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pickedPhotoIsAddedAfterTheOneTimeWarningAndItsOriginalRemoved() throws Exception {
        // The bytes are random, but the name has the DCIM photo form and the size is fixed at
        // 100000.
        File photo = GalleryTestSupport.publicFile(Environment.DIRECTORY_DCIM, "IMG_20200101_101010.jpg", 100000);
        // The plain bytes are read now because the add deletes the original file.
        byte[] plain = FileUtils.readFileToByteArray(photo);
        SecureGalleryFragment gallery = openGalleryFromDrawer();

        // tapAction expands the main floating button and then taps the photo action.
        tapAction(gallery, R.id.fab_add_photo);
        // The picker starts only after the warning is confirmed.
        confirmFilesLostWarning();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("image/*", pick.intent.getType());
        // Handing the file Uri back as the picker's result makes the fragment start the add
        // service. Robolectric only records that start, so runStartedService runs the service
        // itself.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        GalleryTestSupport.runStartedService();
        await(() -> gallery.filesGridView.getAdapter().getItemCount() == 1);

        assertEquals(main.getString(R.string.added_d_files, 1), latestDialog().getContentView().getText().toString());
        assertEquals("IMG_20200101_101010.jpg", label(gallery, 0));
        assertFalse(photo.exists());
        // The stored file is named after the record id, which is the only key in the map.
        File stored = new File(AttachmentStorage.getSketchesDir(), String.valueOf(DbHelper.getInstance().getAllGalleryItems().keySet().iterator().next()));
        // The bytes after the prolog must differ from the plain ones. This shows the content
        // itself is encrypted, not just given a header.
        assertFalse(Arrays.equals(plain, Arrays.copyOfRange(FileUtils.readFileToByteArray(stored), SecretKeyManager.STORE_FILE_PROLOG_LENGTH_WITH_MARKER, (int) stored.length())));
        // A new SecretKeyManager decrypts the stored file back to the exact original bytes.
        assertArrayEquals(plain, FileEncryptor.readDecryptedBytes(new SecretKeyManager(), stored));
    }

    @Test
    public void aFolderIsCreatedOpenedRenamedAndLeftForTheRoot() throws Exception {
        SecureGalleryFragment gallery = openGalleryFromDrawer();

        // Creating a folder shows the same one-time warning first, then a name dialog.
        tapAction(gallery, R.id.fab_new_folder);
        confirmFilesLostWarning();
        enterInDialog("Trips");
        await(() -> gallery.filesGridView.getAdapter().getItemCount() == 1);
        // A folder is a plain directory under the sketches directory.
        assertTrue(new File(AttachmentStorage.getSketchesDir(), "Trips").isDirectory());

        // Tapping a folder tile opens it. The bar title becomes the folder name, and the
        // new-folder action is gone from the menu.
        tile(gallery, 0).performClick();
        await(() -> "Trips".equals(String.valueOf(main.getSupportActionBar().getTitle())));
        assertNull(gallery.fab.findViewById(R.id.fab_new_folder));
        // Back leaves the folder for the root instead of closing the activity. The title returns
        // to the gallery title and the new-folder action comes back.
        main.onBackPressed();
        await(() -> main.getString(R.string.secure_gallery).equals(String.valueOf(main.getSupportActionBar().getTitle())));
        assertNotNull(gallery.fab.findViewById(R.id.fab_new_folder));

        // A long click starts action mode with this tile selected. Rename reuses the dialog that
        // has et_folder_name.
        tile(gallery, 0).performLongClick();
        gallery.actionMode.getMenu().performIdentifierAction(R.id.menu_sgallery_rename, 0);
        enterInDialog("Holidays");
        // Renaming moves the directory on disk as well as changing the label.
        assertTrue(new File(AttachmentStorage.getSketchesDir(), "Holidays").isDirectory());
        assertEquals("Holidays", label(gallery, 0));
    }

    @Test
    public void sortDialogOffersTimeAddedAndNameAndReordersTheGrid() throws Exception {
        GalleryTestSupport.storeItem(1000L, 2, "zebra.jpg", null);
        GalleryTestSupport.storeItem(2000L, 2, "apple.jpg", null);
        SecureGalleryFragment gallery = openGalleryFromDrawer();
        assertEquals("zebra.jpg", label(gallery, 0));

        shadowOf(main).clickMenuItem(R.id.menu_sort_type);
        MaterialDialog sort = latestDialog();
        // The dialog offers exactly two choices in this order, so index 1 means sort by name.
        assertEquals(Arrays.asList(main.getString(R.string.time_added), main.getString(R.string.name)), toStrings(sort.getItems()));
        sort.setSelectedIndex(1);
        sort.getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> "apple.jpg".equals(label(gallery, 0)));
        assertEquals("zebra.jpg", label(gallery, 1));
        assertEquals(1, gallery.filesGridView.getItemDecorationCount()); // the reload keeps one divider
    }

    @Test
    public void selectAllThenDeleteEmptiesTheGallery() throws Exception {
        GalleryTestSupport.storeItem(1000L, 2, "a.jpg", null);
        GalleryTestSupport.storeItem(2000L, 3, "b.pdf", null);
        SecureGalleryFragment gallery = openGalleryFromDrawer();

        shadowOf(main).clickMenuItem(R.id.menu_sgallery_select_all);
        // After select all, the action mode title is the count of selected items, given as text.
        assertEquals("2", String.valueOf(gallery.actionMode.getTitle()));
        gallery.actionMode.getMenu().performIdentifierAction(R.id.menu_sgallery_delete, 0);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // the task deletes the records first, then the files
        await(() -> DbHelper.getInstance().getAllGalleryItems().isEmpty() && AttachmentStorage.getSketchesDir().list().length == 0);

        // The adapter is emptied, no files are left, and the empty-list text is shown.
        assertEquals(0, gallery.filesGridView.getAdapter().getItemCount());
        assertEquals(0, AttachmentStorage.getSketchesDir().list().length);
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_list_text).getVisibility());
    }

    @Test
    public void detailsCountTheSelectedFilesAndTheirSize() throws Exception {
        GalleryTestSupport.storeItem(1000L, 2, "a.jpg", null);
        SecureGalleryFragment gallery = openGalleryFromDrawer();
        // This is the length of the encrypted file on disk, which is the size the details are
        // expected to report.
        long size = new File(AttachmentStorage.getSketchesDir(), "1000").length();

        tile(gallery, 0).performLongClick();
        gallery.actionMode.getMenu().performIdentifierAction(R.id.menu_secure_gallery_details, 0);
        TextView text = latestDialog().getCustomView().findViewById(R.id.details_text);
        // The details are worked out in the background, and the text view turns visible when they
        // are ready.
        await(() -> text.getVisibility() == View.VISIBLE);

        // The third argument is given as empty and the result is trimmed, so only the text before
        // that placeholder is compared as a prefix.
        assertTrue(text.getText().toString().startsWith(main.getString(R.string.details_content, 1L,
                FileUtils.byteCountToDisplaySize(size), "").trim()));
    }

    @Test
    public void openingAVideoDecryptsItAndHandsItToAPlayer() throws Exception {
        byte[] plain = GalleryTestSupport.storeItem(3000L, 1, "surf.mp4", null);
        SecureGalleryFragment gallery = openGalleryFromDrawer();

        tile(gallery, 0).performClick();
        // Opening decrypts the file in the background and only then starts a viewer, so the test
        // waits for an intent.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(String.valueOf(player), Intent.ACTION_VIEW, player.getAction());
        // The decrypted copy goes into the .tmp folder under the app's files directory, named by
        // the item's title. The Uri handed to the player ends in that name.
        File copy = new File(new File(main.getFilesDir(), ".tmp"), "surf.mp4");
        assertEquals(player.getData().getLastPathSegment(), copy.getName());
        assertArrayEquals(plain, FileUtils.readFileToByteArray(copy));
    }

    @Test
    public void openingCanBeCancelledFromItsProgressDialog() throws Exception {
        // The content is 16 MiB, so decrypting takes long enough that the task is still running
        // when cancel is tapped.
        GalleryTestSupport.storeItem(3000L, 1, "long.mp4", null, new byte[16 * 1024 * 1024]);
        SecureGalleryFragment gallery = openGalleryFromDrawer();

        tile(gallery, 0).performClick();
        MaterialDialog opening = latestDialog();
        assertEquals(main.getString(R.string.opening_file), opening.getTitleView().getText().toString());
        opening.getActionButton(DialogAction.NEGATIVE).performClick();
        // The test waits until the task has finished and the dialog is dismissed before it checks
        // the results.
        await(() -> gallery.currentTask.getStatus() == AsyncTask.Status.FINISHED && !opening.isShowing());

        assertTrue(gallery.currentTask.isCancelled());
        // A cancelled open starts no player and leaves no decrypted copy behind.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(new File(new File(main.getFilesDir(), ".tmp"), "long.mp4").exists());
    }

    @Test
    public void extractedItemIsDecryptedIntoDownloadsWhenItHasNoOriginalPath() throws Exception {
        byte[] plain = GalleryTestSupport.storeItem(1000L, 2, "beach.jpg", null);
        SecureGalleryFragment gallery = openGalleryFromDrawer();

        tile(gallery, 0).performLongClick();
        gallery.actionMode.getMenu().performIdentifierAction(R.id.menu_sgallery_extract, 0);
        // The confirmation dialog is shown only after the items to extract have been collected in
        // the background.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // After the confirmation, the work runs in the add service, which runStartedService
        // drives.
        GalleryTestSupport.runStartedService();
        await(() -> gallery.filesGridView.getAdapter().getItemCount() == 0);

        // The decrypted bytes land in Downloads under the item's title, and the record is removed
        // with it.
        assertArrayEquals(plain, FileUtils.readFileToByteArray(new File(AttachmentStorage.getPublicDownloadsDir(), "beach.jpg")));
        assertTrue(DbHelper.getInstance().getAllGalleryItems().isEmpty());
    }

    /** Sets a PIN, opens the app, taps the gallery in the drawer and unlocks with the PIN. */
    private SecureGalleryFragment openGalleryFromDrawer() throws Exception {
        // The first-time flag makes the chooser set a new lock. pin_thumb picks the PIN type.
        LockTypeChooserActivity chooser = Robolectric.buildActivity(LockTypeChooserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LockTypeChooserActivity.class)
                        .putExtra("isItFirstTimePasswordIsBeingSet", true)).setup().get();
        chooser.findViewById(R.id.pin_thumb).performClick();
        ShadowLooper.idleMainLooper();
        View setPin = chooser.getSupportFragmentManager().findFragmentByTag("fragmentResetLockPassword").getView();
        // The PIN is typed twice, once to enter it and once to confirm it, each time followed by
        // OK.
        for (int i = 0; i < 2; i++) {
            typePin(setPin, "2580");
            setPin.findViewById(R.id.numOK).performClick();
        }
        // Two seconds of looper time let the steps that follow the confirmation run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        LockScreenManager.unlocked = false; // as after the app restarts

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The gallery is locked, so this tap makes main start LockScreenActivity, which is checked
        // next.
        main.findViewById(R.id.menu_item_secure_gallery).performClick();
        ShadowLooper.idleMainLooper();
        Intent lockIntent = shadowOf(main).getNextStartedActivity();
        if (lockIntent.getComponent().getClassName().endsWith("WelcomeIntroActivity")) {
            lockIntent = shadowOf(main).getNextStartedActivity(); // the first start also offered the welcome tour
        }
        assertEquals(LockScreenActivity.class.getName(), lockIntent.getComponent().getClassName());
        // The lock is built from the intent main started. No OK press follows, so the four digits
        // alone are expected to unlock.
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, lockIntent).setup().get();
        typePin(lock.getSupportFragmentManager().findFragmentById(R.id.lock_screen_container).getView(), "2580");
        ShadowLooper.idleMainLooper();

        // After the unlock the fragment is in main under its tag. The test also waits for the
        // grid's adapter, which the helpers need.
        await(() -> gallery() != null && gallery().filesGridView.getAdapter() != null);
        // Each call removes one recorded intent, and the loop stops when it gets null.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // only what the gallery starts from here on is of interest
        }
        return gallery();
    }

    private SecureGalleryFragment gallery() {
        // Returns null until the fragment has been added under this tag.
        return (SecureGalleryFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_secure_gallery");
    }

    private static void tapAction(SecureGalleryFragment gallery, int actionId) {
        gallery.fab.getMainFab().performClick();
        // The action is found by its id on the menu and clicked. Idling then runs whatever the
        // click posted.
        gallery.fab.findViewById(actionId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The first add asks once to confirm that gallery files are lost with the app; OK waits for the tick. */
    private static void confirmFilesLostWarning() {
        MaterialDialog warning = latestDialog();
        // OK starts disabled and is enabled only by ticking cb_i_understand.
        assertFalse(warning.getActionButton(DialogAction.POSITIVE).isEnabled());
        warning.findViewById(R.id.cb_i_understand).performClick();
        warning.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void enterInDialog(String text) {
        MaterialDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.et_folder_name)).setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static View tile(SecureGalleryFragment gallery, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // would throw here.
        return gallery.filesGridView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ArrayList<String> toStrings(ArrayList<CharSequence> items) {
        ArrayList<String> strings = new ArrayList<>();
        for (CharSequence item : items) strings.add(item.toString());
        return strings;
    }

    private static void typePin(View root, String digits) {
        for (char c : digits.toCharArray()) {
            root.findViewById(DIGITS[c - '0']).performClick();
        }
    }

    private static String label(SecureGalleryFragment gallery, int position) {
        RecyclerView.ViewHolder holder = gallery.filesGridView.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.tv_file_name_label)).getText().toString();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Each turn advances the looper clock by 50 ms and sleeps 10 ms, so background threads can
        // progress. After 20 s the final assertion checks the condition again and fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
