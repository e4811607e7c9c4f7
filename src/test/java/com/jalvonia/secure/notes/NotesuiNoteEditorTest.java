/*
 * Opens the note editor, NoteDetailFragment inside MainActivity, the ways the app reaches it: the
 * new-note button, widget and share intents, and a tap on a list card. It then checks what is
 * stored after going back. Each test keeps its ActivityController in a field so tearDown can close
 * the activity, and the helpers idle the main looper after each step so fragment changes and saves
 * have run. Camera, file picker and location are answered through Robolectric shadows: the test
 * reads the intent the fragment started and feeds back a result.
 */
package com.jalvonia.secure.notes;

import static com.jalvonia.secure.notes.NotesuiTestSupport.card;
import static com.jalvonia.secure.notes.NotesuiTestSupport.detail;
import static com.jalvonia.secure.notes.NotesuiTestSupport.idle;
import static com.jalvonia.secure.notes.NotesuiTestSupport.list;
import static com.jalvonia.secure.notes.NotesuiTestSupport.start;
import static com.jalvonia.secure.notes.NotesuiTestSupport.storeCategory;
import static com.jalvonia.secure.notes.NotesuiTestSupport.storeNote;
import static com.jalvonia.secure.notes.NotesuiTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.gallery.PhotoGalleryActivity;
import com.jalvonia.secure.notes.pages.MainActivity;
import com.jalvonia.secure.notes.pages.NoteDetailFragment;
import com.jalvonia.secure.notes.pages.SketchFragment;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import unnamed.AttachmentStorage;
import unnamed.Category;
import unnamed.FileAttachment;
import unnamed.FileEncryptor;
import unnamed.Note;

/** The note editor: new notes from the list, widgets and other apps, editing and what a note holds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotesuiNoteEditorTest {

    /**
     * Set by whichever helper starts the activity; it stays null when a test never starts one,
     * which tearDown checks.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Runs before every test; the shared device setup is kept in NotesuiTestSupport.
        NotesuiTestSupport.prepareDevice();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Takes the activity through pause, stop and destroy so that no test leaves it open.
            controller.pause().stop().destroy();
        }
    }

    private NoteDetailFragment open(Intent intent) {
        controller = start(intent);
        return detail(controller.get());
    }

    private NoteDetailFragment openNewNote() {
        controller = start(new Intent());
        // The floating button replaces the list with an empty editor; idle lets that fragment
        // transaction run before the fragment is looked up.
        controller.get().findViewById(R.id.fab_new_note).performClick();
        idle();
        return detail(controller.get());
    }

    private void back() {
        // Going back is what saves the editor's note, so every test that checks storage ends its
        // edits here.
        controller.get().onBackPressed();
        idle();
    }

    @Test
    public void newNoteFromTheListButtonIsSavedOnBack() {
        NoteDetailFragment detail = openNewNote();
        detail.title.setText("Plans");
        detail.content.setText("go to the sea");

        back();

        // The note is found by the title typed above, so titles differ between the notes of one
        // test.
        Note note = stored("Plans");
        assertEquals("go to the sea", note.getContent());
        // Once saved, going back shows the list fragment again.
        assertTrue(list(controller.get()).isActive());
    }

    @Test
    public void untouchedNewNoteIsNotSaved() {
        // An editor left without any input must not create a database row.
        openNewNote();
        back();
        assertTrue(NotesuiTestSupport.allNotes().isEmpty());
    }

    @Test
    public void widgetChecklistButtonStartsAChecklistNote() {
        // The widget checklist action must open a checklist note; the widget id value itself is
        // arbitrary.
        NoteDetailFragment detail = open(new Intent("action_widget_checklist").putExtra("widget_id", 4));
        detail.title.setText("Buy");
        // Checklist content is lines starting with [ ] or [x], and it must be stored unchanged.
        detail.content.setText("[ ] milk\n[x] bread");

        back();

        Note note = stored("Buy");
        assertTrue(note.isChecklist());
        assertEquals("[ ] milk\n[x] bread", note.getContent());
    }

    @Test
    public void textSharedFromAnotherAppBecomesANote() {
        // A plain-text ACTION_SEND: the subject becomes the title and the text becomes the
        // content.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Link").putExtra(Intent.EXTRA_TEXT, "https://example.org");
        NoteDetailFragment detail = open(share);
        assertEquals("https://example.org", detail.content.getText().toString());

        back();

        assertEquals("https://example.org", stored("Link").getContent());
    }

    @Test
    public void editedNoteIsSavedOnBack() {
        storeNote("Diary", "monday");
        controller = start(new Intent());
        // Tapping the first card opens the stored note, so the edit updates that row instead of
        // adding one.
        card(list(controller.get()), 0).performClick();
        idle();
        NoteDetailFragment detail = detail(controller.get());
        detail.content.setText("monday and tuesday");

        back();

        assertEquals("monday and tuesday", stored("Diary").getContent());
    }

    @Test
    public void photoAndFileAreAttachedEncryptedAndShownInTheGrid() throws Exception {
        NoteDetailFragment detail = openNewNote();
        detail.title.setText("Trip");
        attachPhoto(detail);

        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ticket.pdf");
        FileUtils.writeByteArrayToFile(picked, "ticket".getBytes());
        // The files menu starts an ACTION_GET_CONTENT picker for a result; the shadow answers with
        // the uri of the cache file as the chosen content.
        detail.menuFiles.performClick();
        ShadowActivity shadow = shadowOf(controller.get());
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Lets the picked file be added before the grid cells are counted.
        idle();

        // Two cells: the photo and the picked file.
        assertEquals(2, detail.mGridView.getAdapter().getCount());
        for (FileAttachment attachment : detail.note.getAttachments()) {
            // Every attachment must be encrypted on disk, whichever way it was added.
            assertTrue(FileEncryptor.isEncryptedFile(AttachmentStorage.getAttachmentFile(attachment.getUri())));
        }
        back();
        assertEquals(2, stored("Trip").getAttachments().size());
    }

    @Test
    public void attachedImageOpensFullScreen() throws Exception {
        NoteDetailFragment detail = openNewNote();
        attachPhoto(detail);

        detail.mGridView.performItemClick(null, 0, 0);

        // The gallery gets the images in the gallery_images extra, and the first must have the
        // same uri as the attachment.
        Intent viewer = NotesuiTestSupport.startedActivity(controller.get(), PhotoGalleryActivity.class);
        ArrayList<FileAttachment> images = viewer.getParcelableArrayListExtra("gallery_images");
        assertEquals(detail.note.getAttachments().get(0).getUri(), images.get(0).getUri());
    }

    @Test
    public void attachmentWhoseFileIsGoneShowsTheFileIconInEveryCell() {
        Note note = storeNote("Trip", "");
        // This file is never written, so the attachment refers to a missing file.
        File gone = new File(AttachmentStorage.getAttachmentsDir(), "20260101_101014_000.jpg");
        note.setAttachments(new ArrayList<>(Arrays.asList(new FileAttachment(Uri.fromFile(gone), "gone.jpg"))));
        DbHelper.getInstance().updateNote(note, false);
        controller = start(new Intent());
        card(list(controller.get()), 0).performClick();
        idle();
        NoteDetailFragment detail = detail(controller.get());
        BaseAdapter cells = (BaseAdapter) detail.mGridView.getAdapter();
        // The cell is built once and the looper idled, then it is built again from a new view, so
        // the check sees it after any work posted by the first build has run.
        cells.getView(0, null, detail.mGridView);
        idle();

        ImageView picture = cells.getView(0, null, detail.mGridView).findViewById(R.id.gridview_item_picture);
        assertNotNull(picture.getDrawable());
        // The cell must fall back to the file_icon drawable resource.
        assertEquals(R.drawable.file_icon, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    /** Takes a photo as the camera app does: it writes the picture to the uri it is given. */
    private void attachPhoto(NoteDetailFragment detail) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so the capture intent is the next activity the photo menu starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        detail.menuPhoto.performClick();
        ShadowActivity shadow = shadowOf(controller.get());
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent names its output uri; the picture is written under the attachment
        // directory with that uri's last segment as the file name, as a camera would.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileUtils.writeByteArrayToFile(new File(AttachmentStorage.getAttachmentsDir(), output.getLastPathSegment()),
                new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, 6});
        // Null data matches a camera that wrote to EXTRA_OUTPUT and returns nothing else.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        idle();
    }

    @Test
    public void sketchIsAttachedWhenLeavingTheCanvas() {
        NoteDetailFragment detail = openNewNote();
        detail.title.setText("Drawing");
        detail.menuSketch.performClick();
        idle();
        // The sketch fragment replaces the editor and is taken as the fragment currently shown.
        SketchFragment sketch = (SketchFragment) NotesuiTestSupport.shown(controller.get());
        View canvas = sketch.mSketchView;
        // Down, move and up share one timestamp and form a single stroke across the canvas.
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 120, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 150, 0));

        // Leaving the canvas returns to the editor with the drawing attached.
        back();

        NoteDetailFragment shown = detail(controller.get());
        assertEquals(1, shown.note.getAttachments().size());
        // A second back saves the note itself.
        back();
        assertEquals(1, stored("Drawing").getAttachments().size());
    }

    @Test
    public void locationAndroidReportsIsAddedToTheNote() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and given a last known fix, so a location is available as soon as the
        // editor asks for one.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.2082);
        here.setLongitude(16.3738);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        NoteDetailFragment detail = openNewNote();
        detail.title.setText("Here");

        detail.menuLocation.performClick();
        idle();

        // The location row is shown once a location has been set on the note.
        assertEquals(View.VISIBLE, detail.locationWrapper.getVisibility());
        back();
        // Latitude is a double, so it is compared within 0.0001.
        assertEquals(48.2082, stored("Here").latitude, 0.0001);
    }

    @Test
    public void timestampIsInsertedIntoTheText() {
        NoteDetailFragment detail = openNewNote();
        detail.menuTimestamp.performClick();
        // Only the current year is checked, as the full stamp depends on the clock and its format.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertTrue(detail.content.getText().toString().contains(year));
    }

    @Test
    public void noteIsPutInTheChosenCategory() {
        Category home = storeCategory("Home");
        NoteDetailFragment detail = openNewNote();
        detail.title.setText("Fix the tap");

        // Tapping the category label opens a list dialog, where the only stored category is at
        // index 0.
        detail.smallCategoryLabel.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        NotesuiTestSupport.chooseItem(dialog, 0);
        assertEquals("Home", detail.smallCategoryLabel.getText().toString());
        back();

        // Compared by id rather than by object identity.
        assertEquals(home.id, stored("Fix the tap").getCategory().id);
    }

    @Test
    public void noteIsSharedAsText() {
        storeNote("Recipe", "flour, water");
        controller = start(new Intent());
        card(list(controller.get()), 0).performClick();
        idle();

        // Sharing goes through a chooser, whose EXTRA_INTENT holds the ACTION_SEND with the note's
        // text.
        shadowOf(controller.get()).clickMenuItem(R.id.menu_note_share);

        Intent chooser = NotesuiTestSupport.startedActivity(controller.get(), Intent.class);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("flour, water"));
    }

}
