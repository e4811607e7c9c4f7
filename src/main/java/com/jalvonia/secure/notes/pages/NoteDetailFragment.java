/*
 * Edits one note in place: the views show the fields of note, and syncNoteFromViews copies title
 * and text back before every change, save or redraw, because updateUi rewrites the views from
 * note. savedNote is a snapshot taken when the screen first shows, and goBack saves through
 * UpdateNoteTask only if note differs from it. Attachments from the camera, pickers, recorder or
 * sketch screen go through AttachTask, which encrypts each file off the main thread and hands the
 * results to onAttached. The reminder picker answers through EventBus, and location comes from
 * Play services with a geocoded address.
 */
package com.jalvonia.secure.notes.pages;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.gallery.PhotoGalleryActivity;
import com.jalvonia.secure.notes.models.views.ExpandableHeightGridView;
import com.neopixl.pixlui.components.edittext.EditText;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import unnamed.AlarmFormatter;
import unnamed.AlarmScheduler;
import unnamed.AttachmentGridAdapter;
import unnamed.AttachmentStorage;
import unnamed.Category;
import unnamed.CryptoException;
import unnamed.CustomAppScreen;
import unnamed.FileAttachment;
import unnamed.FileEncryptor;
import unnamed.LockScreenManager;
import unnamed.Note;
import unnamed.NoteListHolder;
import unnamed.PermissionUtils;
import unnamed.PlayServicesLocationHost;
import unnamed.SecretKeyManager;
import unnamed.ShortcutHelper;
import unnamed.SnackbarUtils;
import unnamed.TrashNotesTask;
import unnamed.UpdateNoteTask;

/**
 * The note editor: title, text or checklist, attachments (photo, video, file, image, recording,
 * sketch), location, timestamp, category, colour, lock and reminder. Back saves a changed note.
 */
public class NoteDetailFragment extends CustomAppScreen {

    /**
     * Request codes that tell onActivityResult which outside screen answered; photo and video
     * share one branch, files and images another.
     */
    public static final int REQUEST_CHECK_LOCATION_SETTINGS = 301;
    private static final int REQUEST_TAKE_PHOTO = 302;
    private static final int REQUEST_TAKE_VIDEO = 303;
    private static final int REQUEST_FILES = 304;
    private static final int REQUEST_PICK_IMAGE = 305;

    /**
     * mode 3: the attachment menu is open, and Back only closes it.
     */
    public static final class EditState {
        public static final int EDITING = 1;
        public static final int ATTACHMENT_MENU = 3;
        /**
         * Only toggleAttachmentMenu sets ATTACHMENT_MENU, and exitMode puts it back to EDITING
         * while hiding the menu.
         */
        public int mode = EDITING;
    }

    /**
     * Views bound from the layout in onCreateView; updateUi and updateAttachmentViews return early
     * while title or mGridView is still null.
     */
    public ViewGroup root;
    public EditText title;
    public EditText content;
    public ExpandableHeightGridView mGridView;
    public View locationWrapper;
    public TextView smallCategoryLabel;
    public LinearLayout reminderWrapper;
    public ImageView reminderIcon;
    public TextView datetime;
    public ScrollView scrollView;
    public View titleWrapperView;
    public View tagMarkerView;
    public View encryptedLabel;
    public ImageView bigLockImage;
    public View slidingMenuWrapper;
    public FloatingActionButton attachmentFab;
    public View menuChecklist;
    public View menuPhoto;
    public View menuVideo;
    public View menuFiles;
    public View menuAddImage;
    public View menuRecord;
    public View menuSketch;
    public View menuLocation;
    public TextView locationTextView;
    public View menuTimestamp;
    public TextView slidingUpdatedText;

    /**
     * note is the working copy that every edit goes into; savedNote is the baseline isChanged
     * compares it with.
     */
    public Note note;
    public Note savedNote;
    public boolean hasActivityToolbar;
    public final EditState editState = new EditState();

    private MainActivity activity;
    /**
     * Where the camera was told to write; kept in the saved state because the camera may finish
     * after this screen was recreated.
     */
    private File captureFile;
    private String captureMimeType;
    /**
     * Non-null only while a recording runs; recordingFile and recordingStart describe that
     * recording.
     */
    private MediaRecorder recorder;
    private File recordingFile;
    private long recordingStart;
    /**
     * Set when this screen opens the reminder picker, so onEvent takes only the answer it asked
     * for.
     */
    private boolean reminderPending;
    /**
     * The geocoded address of the last fix; null makes updateUi show the coordinates instead.
     */
    private String locationText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Stays registered for onEvent until onDestroy unregisters it.
        EventBus.getDefault().register(this);
        if (savedInstanceState != null) {
            // A restored note makes onActivityCreated skip the arguments and the intent action.
            note = savedInstanceState.getParcelable("note");
            savedNote = savedInstanceState.getParcelable("savedNote");
            String path = savedInstanceState.getString("captureFile");
            captureFile = path != null ? new File(path) : null;
            captureMimeType = savedInstanceState.getString("captureMimeType");
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // A recording still running is stopped and released here without being attached.
        stopRecording();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_detail, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainActivity) getActivity();
        // The note survives the sketch screen in this instance; only a new screen reads it.
        boolean firstShow = note == null;
        if (firstShow) {
            note = getArguments() != null ? getArguments().getParcelable("note") : null;
            if (note == null) {
                note = new Note();
            }
            // The snapshot is taken only on the first show, so edits made before a trip to the
            // sketch screen still count as changes.
            savedNote = new Note(note);
        }

        hasActivityToolbar = activity.toolbar != null;
        if (hasActivityToolbar) {
            // The toolbar arrow goes through goBack so the note is saved the same way as on Back.
            activity.toolbar.setNavigationOnClickListener(v -> goBack());
        }
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_24px);
            activity.getSupportActionBar().setTitle("");
        }

        attachmentFab.setOnClickListener(v -> toggleAttachmentMenu());
        menuChecklist.setOnClickListener(v -> toggleChecklist());
        menuPhoto.setOnClickListener(v -> capture(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg", "image/jpeg", REQUEST_TAKE_PHOTO));
        menuVideo.setOnClickListener(v -> capture(MediaStore.ACTION_VIDEO_CAPTURE, ".mp4", "video/mp4", REQUEST_TAKE_VIDEO));
        menuFiles.setOnClickListener(v -> pickContent("*/*", REQUEST_FILES));
        menuAddImage.setOnClickListener(v -> pickContent("image/*", REQUEST_PICK_IMAGE));
        menuRecord.setOnClickListener(v -> toggleRecording());
        menuSketch.setOnClickListener(v -> startSketch());
        menuLocation.setOnClickListener(v -> addLocation());
        menuTimestamp.setOnClickListener(v -> insertTimestamp());
        reminderWrapper.setOnClickListener(v -> startReminderPicker());
        reminderWrapper.setOnLongClickListener(v -> removeReminder());
        smallCategoryLabel.setOnClickListener(v -> showCategoryDialog());
        mGridView.setOnItemClickListener((parent, view, position, id) -> openAttachment(position));
        mGridView.setOnItemLongClickListener((parent, view, position, id) -> {
            confirmRemoveAttachment(position);
            return true;
        });

        updateUi();
        updateAttachmentViews();
        // The intent action runs only on a fresh first show; after a restore it was already
        // handled and cleared.
        if (firstShow && savedInstanceState == null) {
            handleIntentAction();
        }
        // A sketch saved by MainActivity on leaving the sketch screen
        if (activity.pendingImageUri != null) {
            Uri sketch = activity.pendingImageUri;
            // Clearing the uri before starting the task means the sketch is attached once even if
            // this method runs again.
            activity.pendingImageUri = null;
            new AttachTask(this, null, new File(sketch.getPath()), "image/jpeg", 0).execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Typed text is copied into note first, or the parcel would hold the text from the last
        // sync.
        syncNoteFromViews();
        outState.putParcelable("note", note);
        outState.putParcelable("savedNote", savedNote);
        if (captureFile != null) {
            outState.putString("captureFile", captureFile.getAbsolutePath());
            outState.putString("captureMimeType", captureMimeType);
        }
    }

    @Override
    public void onDestroyView() {
        // The sketch screen replaces this fragment's view but keeps the instance; syncing here
        // keeps the typed text in note for when the view is rebuilt.
        syncNoteFromViews();
        super.onDestroyView();
    }

    /**
     * Acts once on the action MainActivity was started with (widget buttons, shortcuts, shared
     * content, merge), then clears it so a recreation does not repeat it.
     */
    private void handleIntentAction() {
        Intent intent = activity.getIntent();
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // Widget and shortcut actions open the matching attachment flow at once; an unlisted
        // action is ignored but still cleared below.
        switch (action) {
            case "action_take_photo":
            case "action_widget_take_photo":
                capture(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg", "image/jpeg", REQUEST_TAKE_PHOTO);
                break;
            case "action_create_new_note_and_start_audio_recording":
            case "action_widget_record_voice":
                toggleRecording();
                break;
            case "action_widget_sketch":
                startSketch();
                break;
            case "action_widget_checklist":
            case "new_list_note_is_created":
                // The check keeps a note that is already a checklist from being turned back into
                // text.
                if (!note.isChecklist()) {
                    toggleChecklist();
                }
                break;
            case "action_merge":
                // the merged note exists only here until saved
                saveNote();
                break;
            case Intent.ACTION_SEND:
            case Intent.ACTION_SEND_MULTIPLE:
            case "com.google.android.gm.action.AUTO_SEND":
                importSharedContent(intent);
                break;
            default:
                break;
        }
        intent.setAction(null);
    }

    private void importSharedContent(Intent intent) {
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (subject != null) {
            // A shared subject and text replace the note's title and content rather than adding to
            // them.
            note.setTitle(subject);
        }
        if (text != null) {
            note.setContent(text);
        }
        ArrayList<Uri> uris = new ArrayList<>();
        // SEND_MULTIPLE carries a list of streams and the other actions at most one; either way an
        // empty list skips AttachTask.
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Uri> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) {
                uris.addAll(streams);
            }
        } else if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            uris.add(intent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // The text is shown first, since AttachTask finishes later.
        updateUi();
        if (!uris.isEmpty()) {
            new AttachTask(this, uris, null, null, 0).execute();
        }
    }

    // ---- what UpdateNoteTask and MainActivity call

    /**
     * Shows the note's fields.
     */
    public final void updateUi() {
        // Skipped before the views exist or after the fragment has left its activity.
        if (title == null || note == null || getActivity() == null) {
            return;
        }
        // setText runs only when the text differs, so a redraw after each edit does not move the
        // cursor or drop the selection.
        if (!title.getText().toString().equals(note.getTitle())) {
            title.setText(note.getTitle());
        }
        if (!content.getText().toString().equals(note.getContent())) {
            content.setText(note.getContent());
        }
        // note.color is a colour int as decimal text and must parse; 0 means no colour and shows
        // the default background.
        int color = Integer.parseInt(note.color);
        root.setBackgroundColor(color != 0 ? color : getResources().getColor(R.color.note_list_item_default_bg));

        Category category = note.getCategory();
        if (category != null) {
            smallCategoryLabel.setText(category.toString());
            // A category without a colour gives 0, a transparent marker.
            tagMarkerView.setBackgroundColor(category.color != null ? Integer.parseInt(category.color) : 0);
        } else {
            smallCategoryLabel.setText(R.string.uncategorized);
            tagMarkerView.setBackgroundColor(0);
        }

        if (note.alarm != null) {
            // The alarm is epoch milliseconds as text; with a recurrence rule the rule's text is
            // shown, otherwise the time relative to now, and a time already past dims the icon to
            // 0.4.
            long alarm = Long.parseLong(note.alarm);
            datetime.setText(!TextUtils.isEmpty(note.recurrenceRule)
                    ? AlarmFormatter.formatRecurrenceText(alarm, note.recurrenceRule)
                    : AlarmFormatter.formatRelativeTime(getContext(), alarm));
            reminderIcon.setAlpha(alarm < Calendar.getInstance().getTimeInMillis() ? 0.4f : 1.0f);
        } else {
            datetime.setText("");
        }

        // A null latitude, or one of exactly 0.0, counts as no location and hides the row.
        if (note.latitude != null && note.latitude != 0.0) {
            locationWrapper.setVisibility(View.VISIBLE);
            // Locale.US keeps a dot as the decimal separator: 45.1234567 and 7.6 show as 45.12346,
            // 7.60000.
            locationTextView.setText(locationText != null ? locationText
                    : String.format(Locale.US, "%.5f, %.5f", note.latitude, note.longitude));
        } else {
            locationWrapper.setVisibility(View.GONE);
        }

        encryptedLabel.setVisibility(note.isLocked() ? View.VISIBLE : View.GONE);
        // A locked note's text stays hidden until the lock screen reports unlocked; while content
        // is hidden, syncNoteFromViews leaves the stored content alone.
        boolean hidden = note.isLocked() && !LockScreenManager.unlocked;
        bigLockImage.setVisibility(hidden ? View.VISIBLE : View.GONE);
        content.setVisibility(hidden ? View.GONE : View.VISIBLE);

        // Without dateModified the last-updated line is hidden.
        if (note.dateModified != null) {
            slidingUpdatedText.setText(getString(R.string.last_updated,
                    DateUtils.formatDateTime(getContext(), note.dateModified,
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME)));
            slidingUpdatedText.setVisibility(View.VISIBLE);
        } else {
            slidingUpdatedText.setVisibility(View.GONE);
        }
    }

    public final void updateAttachmentViews() {
        if (mGridView == null || note == null || getActivity() == null) {
            return;
        }
        // Each call sets a new adapter over the note's own attachment list, and the grid is hidden
        // while that list is empty.
        mGridView.setAdapter(new AttachmentGridAdapter(getActivity(), note.getAttachments()));
        mGridView.setVisibility(note.getAttachments().isEmpty() ? View.GONE : View.VISIBLE);
    }

    public final void updateMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * A category id as text puts the note in that category; "0" takes it out.
     */
    public final void setCode(String code) {
        syncNoteFromViews();
        long id = Long.parseLong(code);
        note.setCategory(id == 0 ? null : DbHelper.getInstance().getCategory(id));
        updateUi();
    }

    public final void exitMode() {
        slidingMenuWrapper.setVisibility(View.GONE);
        editState.mode = EditState.EDITING;
    }

    /**
     * Saves the note if it changed (an untouched new note is dropped) and returns to the list.
     */
    public final void goBack() {
        // Typed text is synced and any recording stopped and dropped before the comparison, so the
        // check sees the final note.
        syncNoteFromViews();
        stopRecording();
        // A new note always counts as changed, so isEmptyNew decides: one with any title, text or
        // attachment is saved, and a blank one is discarded. The back stack is popped either way,
        // without waiting for the save task.
        if (isChanged() && !isEmptyNew()) {
            saveNote();
        }
        activity.getSupportFragmentManager().popBackStack();
    }

    private void saveNote() {
        syncNoteFromViews();
        // Syncs again so that callers which skip the sync still save the current text.
        new UpdateNoteTask(true, this).execute(note);
    }

    private void syncNoteFromViews() {
        if (note != null && title != null) {
            note.setTitle(title.getText().toString());
            // Content is read only while it is shown, so a hidden locked note is never overwritten
            // with whatever the hidden field holds.
            if (content.getVisibility() == View.VISIBLE) {
                note.setContent(content.getText().toString());
            }
        }
    }

    private boolean isEmptyNew() {
        return note.id == null && note.getTitle().trim().isEmpty() && note.getContent().trim().isEmpty()
                && note.getAttachments().isEmpty();
    }

    private boolean isChanged() {
        // Without a snapshot or an id, the note counts as changed.
        if (savedNote == null || note.id == null) {
            return true;
        }
        // Attachments are compared as lists, so order and FileAttachment.equals decide; categories
        // are compared by id only.
        return !note.getTitle().equals(savedNote.getTitle())
                || !note.getContent().equals(savedNote.getContent())
                || note.isChecklist() != savedNote.isChecklist()
                || note.isLocked() != savedNote.isLocked()
                || !note.color.equals(savedNote.color)
                || !sameCategory(note.getCategory(), savedNote.getCategory())
                || !Objects.equals(note.alarm, savedNote.alarm)
                || !Objects.equals(note.recurrenceRule, savedNote.recurrenceRule)
                || !Objects.equals(note.latitude, savedNote.latitude)
                || !note.getAttachments().equals(savedNote.getAttachments());
    }

    private static boolean sameCategory(Category a, Category b) {
        // Two null categories match; otherwise both must exist with equal ids.
        return a == null ? b == null : b != null && Objects.equals(a.id, b.id);
    }

    // ---- editing

    private void toggleAttachmentMenu() {
        if (editState.mode == EditState.ATTACHMENT_MENU) {
            exitMode();
        } else {
            slidingMenuWrapper.setVisibility(View.VISIBLE);
            editState.mode = EditState.ATTACHMENT_MENU;
        }
    }

    /**
     * Turns the text into a checklist (each line an unchecked item, "[ ] ") or back into text.
     */
    private void toggleChecklist() {
        syncNoteFromViews();
        StringBuilder text = new StringBuilder();
        // The -1 limit keeps trailing empty lines, so the line count survives the round trip:
        // "a\n\nb" becomes "[ ] a\n[ ] \n[ ] b" and back again.
        String[] lines = note.getContent().split("\n", -1);
        boolean toChecklist = !note.isChecklist();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (toChecklist) {
                // Lines already marked, checked or not, are kept so a second conversion never
                // doubles a prefix; the way back strips the four marker characters, so "[x] milk"
                // becomes "milk".
                text.append(line.startsWith("[ ] ") || line.startsWith("[x] ") ? line : "[ ] " + line);
            } else {
                text.append(line.startsWith("[ ] ") || line.startsWith("[x] ") ? line.substring(4) : line);
            }
            if (i < lines.length - 1) {
                text.append('\n');
            }
        }
        note.checklist = toChecklist;
        note.setContent(text.toString());
        exitMode();
        updateUi();
    }

    private void insertTimestamp() {
        String stamp = DateUtils.formatDateTime(getContext(), Calendar.getInstance().getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        // A field with no cursor reports -1, so the stamp then goes at the start. The text goes
        // straight into the view and reaches note on the next sync.
        int start = Math.max(content.getSelectionStart(), 0);
        content.getText().insert(start, stamp);
        exitMode();
    }

    private void showCategoryDialog() {
        NoteDialogs.chooseCategory(getContext(), R.string.category, (category, name) -> {
            syncNoteFromViews();
            note.setCategory(category);
            updateUi();
        });
    }

    private void showColorDialog() {
        NoteDialogs.chooseColor(getContext(), color -> {
            syncNoteFromViews();
            note.color = color;
            updateUi();
        });
    }

    private void startReminderPicker() {
        syncNoteFromViews();
        // Set before launching so onEvent accepts the picker's answer; the note goes along as an
        // extra.
        reminderPending = true;
        Intent intent = new Intent(getContext(), ReminderDateAndTimePickerActivity.class);
        intent.setAction("action_set_reminder_date_and_time");
        intent.putExtra("note", note);
        startActivity(intent);
    }

    /** A long press on the reminder row removes the reminder and cancels its alarm. */
    private boolean removeReminder() {
        // Only a note with an alarm is changed and saved at once; returning true consumes the long
        // press either way.
        if (note.alarm != null) {
            AlarmScheduler.cancelAlarm(getContext(), note);
            note.alarm = null;
            note.recurrenceRule = null;
            saveNote();
        }
        return true;
    }

    /**
     * The reminder picker's result for this note: the time and rule are taken and the note saved,
     * which schedules the alarm.
     */
    public void onEvent(NoteListHolder event) {
        // The first note of the event carries the picked alarm and rule; events that arrive while
        // no pick is pending, or that carry no notes, are ignored.
        if (!reminderPending || event.notes == null || event.notes.isEmpty()) {
            return;
        }
        reminderPending = false;
        syncNoteFromViews();
        Note picked = event.notes.get(0);
        note.alarm = picked.alarm;
        note.recurrenceRule = picked.recurrenceRule;
        updateUi();
        saveNote();
    }

    // ---- attachments

    private void capture(String action, String extension, String mimeType, int requestCode) {
        exitMode();
        // The lambda runs once the camera permission is granted. File and type are stored before
        // the camera starts because its result brings no path back, and the provider uri with read
        // and write grants lets the camera app write the file.
        PermissionUtils.requestFragmentPermission(this, Manifest.permission.CAMERA, R.string.permission_not_granted,
                root, () -> {
                    File file = AttachmentStorage.newAttachmentFile(extension);
                    if (file == null) {
                        SnackbarUtils.showSnackbar(attachmentFab, R.string.storage_not_available);
                        return;
                    }
                    captureFile = file;
                    captureMimeType = mimeType;
                    Uri uri = providerUri(getContext(), file);
                    Intent intent = new Intent(action);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, requestCode);
                });
    }

    private void pickContent(String type, int requestCode) {
        exitMode();
        // GET_CONTENT with CATEGORY_OPENABLE asks for content that can be opened as a stream, and
        // EXTRA_ALLOW_MULTIPLE lets the picker return several items at once.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored; a capture file left from a cancelled capture is
        // replaced by the next capture.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
            case REQUEST_TAKE_VIDEO:
                if (captureFile != null) {
                    new AttachTask(this, null, captureFile, captureMimeType, 0).execute();
                    // Cleared once handed to the task so the same file is not attached twice.
                    captureFile = null;
                }
                break;
            case REQUEST_FILES:
            case REQUEST_PICK_IMAGE:
                // Both pickers may return one uri or several; a missing intent gives an empty
                // list, and then nothing happens.
                ArrayList<Uri> uris = data != null ? SecureGalleryFragment.getUrisFromIntent(data) : new ArrayList<>();
                if (!uris.isEmpty()) {
                    new AttachTask(this, uris, null, null, 0).execute();
                }
                break;
            default:
                break;
        }
    }

    private void toggleRecording() {
        exitMode();
        if (recorder != null) {
            // A second tap stops the recording. The duration is taken before stopping: started at
            // 10000 ms and stopped at 25500 ms gives 15500 ms. The file reference is kept for the
            // task.
            long duration = Calendar.getInstance().getTimeInMillis() - recordingStart;
            File file = recordingFile;
            stopRecording();
            new AttachTask(this, null, file, "audio/amr", duration).execute();
            return;
        }
        PermissionUtils.requestFragmentPermission(this, Manifest.permission.RECORD_AUDIO,
                R.string.permission_audio_recording, root, () -> {
                    File file = AttachmentStorage.newAttachmentFile(".amr");
                    if (file == null) {
                        SnackbarUtils.showSnackbar(attachmentFab, R.string.storage_not_available);
                        return;
                    }
                    try {
                        // Records AMR narrowband from the microphone into the new .amr file; the
                        // setters follow MediaRecorder's required order of source, format, encoder
                        // and output, then prepare and start.
                        recorder = new MediaRecorder();
                        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                        recorder.setOutputFile(file.getAbsolutePath());
                        recorder.prepare();
                        recorder.start();
                        recordingFile = file;
                        recordingStart = Calendar.getInstance().getTimeInMillis();
                        SnackbarUtils.showSnackbar(attachmentFab, R.string.stop_recording);
                    } catch (Exception e) {
                        // Any failure releases the recorder so the microphone is freed and the
                        // next tap starts over.
                        recorder.release();
                        recorder = null;
                        SnackbarUtils.showSnackbar(attachmentFab, R.string.error);
                    }
                });
    }

    private void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // nothing was recorded
            }
            // Release runs even when stop threw.
            recorder.release();
            recorder = null;
        }
    }

    private void startSketch() {
        exitMode();
        // Synced before the fragment is replaced, since the sketch screen takes the view away.
        syncNoteFromViews();
        File file = AttachmentStorage.newAttachmentFile(".png");
        if (file == null) {
            SnackbarUtils.showSnackbar(attachmentFab, R.string.storage_not_available);
            return;
        }
        SketchFragment sketch = new SketchFragment();
        Bundle args = new Bundle();
        // The sketch screen gets a file uri to write its image to; the back stack entry brings
        // this same instance back afterwards.
        args.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        sketch.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, sketch, "fragment_sketch")
                .addToBackStack("fragment_detail")
                .commit();
    }

    /**
     * Images open full screen (the other images of the note alongside); other files open in the
     * app that handles them, from a decrypted copy.
     */
    private void openAttachment(int position) {
        FileAttachment attachment = note.getAttachments().get(position);
        if (isImage(attachment)) {
            ArrayList<FileAttachment> images = new ArrayList<>();
            // clicked is the index among images only: for [pdf, image A, audio, image B], tapping
            // image B gives 1.
            int clicked = 0;
            for (FileAttachment a : note.getAttachments()) {
                if (isImage(a)) {
                    if (a == attachment) {
                        clicked = images.size();
                    }
                    images.add(a);
                }
            }
            Intent intent = new Intent(getContext(), PhotoGalleryActivity.class);
            intent.putParcelableArrayListExtra("gallery_images", images);
            intent.putExtra("gallery_clicked_image", clicked);
            intent.putExtra("gallery_title", note.getTitle());
            startActivity(intent);
        } else {
            File file = AttachmentStorage.getAttachmentFile(attachment.getUri());
            File copy = AttachmentStorage.getTempAttachmentFile(attachment);
            try {
                // Decrypts the stored file into a temporary copy and opens that copy through the
                // provider with read permission; any failure shows the decryption error instead.
                FileEncryptor.processFile(file, copy, false, new SecretKeyManager());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(providerUri(getContext(), copy), attachment.mimeType);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.open)));
            } catch (Exception e) {
                SnackbarUtils.showSnackbar(attachmentFab, R.string.error_decrypting_file);
            }
        }
    }

    private static boolean isImage(FileAttachment attachment) {
        return attachment.mimeType != null && attachment.mimeType.startsWith("image/");
    }

    /**
     * The uri our file provider gives the file, as attachments and other apps know it.
     */
    private static Uri providerUri(Context context, File file) {
        // The authority is the package name plus ".provider", which has to match the provider the
        // manifest declares.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    private void confirmRemoveAttachment(final int position) {
        new MaterialDialog.Builder(getContext())
                .content(R.string.remove_attachment)
                .positiveText(R.string.remove)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> {
                    // Only the list entry goes and the stored file is left; goBack sees the
                    // shorter list as a change and saves it.
                    note.getAttachments().remove(position);
                    updateAttachmentViews();
                })
                .show();
    }

    private void onAttached(List<FileAttachment> attachments, int failures) {
        // Synced before the list grows; one snackbar reports however many items failed.
        syncNoteFromViews();
        note.getAttachments().addAll(attachments);
        updateAttachmentViews();
        if (failures > 0) {
            SnackbarUtils.showSnackbar(attachmentFab, R.string.error_saving_attachments);
        }
    }

    /**
     * Copies picked content into the attachments folder (or takes a file captured there),
     * encrypts it in place and hands the attachments to the note.
     */
    static final class AttachTask extends AsyncTask<Void, Void, ArrayList<FileAttachment>> {
        /**
         * The weak reference lets a fragment that is gone be collected while the task runs; the
         * application context keeps the background work from holding the activity.
         */
        private final WeakReference<NoteDetailFragment> fragmentRef;
        private final List<Uri> uris;
        private final File captured;
        private final String mimeType;
        private final long duration;
        private final Context context;
        private int failures;

        AttachTask(NoteDetailFragment fragment, List<Uri> uris, File captured, String mimeType, long duration) {
            this.fragmentRef = new WeakReference<>(fragment);
            // The fragment must be attached when the task is built, since getContext is used here.
            this.context = fragment.getContext().getApplicationContext();
            this.uris = uris;
            this.captured = captured;
            this.mimeType = mimeType;
            this.duration = duration;
        }

        @Override
        protected ArrayList<FileAttachment> doInBackground(Void... params) {
            ArrayList<FileAttachment> result = new ArrayList<>();
            SecretKeyManager keys = new SecretKeyManager();
            // Exactly one source is used: a captured file, or else the uri list, which then must
            // not be null.
            if (captured != null) {
                // A missing or empty capture, such as a camera that returned OK without writing,
                // counts as one failure.
                if (captured.exists() && captured.length() > 0) {
                    FileAttachment attachment = new FileAttachment(providerUri(context, captured), captured.getName());
                    attachment.mimeType = mimeType;
                    attachment.duration = duration;
                    attachment.size = captured.length();
                    addEncrypted(attachment, keys, result);
                } else {
                    failures++;
                }
            } else {
                for (Uri uri : uris) {
                    // saveAttachment copies the content into storage; null counts as a failure,
                    // and the remaining uris are still processed.
                    FileAttachment attachment = AttachmentStorage.saveAttachment(context, uri);
                    if (attachment != null) {
                        addEncrypted(attachment, keys, result);
                    } else {
                        failures++;
                    }
                }
            }
            return result;
        }

        private void addEncrypted(FileAttachment attachment, SecretKeyManager keys, ArrayList<FileAttachment> result) {
            File file = AttachmentStorage.getAttachmentFile(attachment.getUri());
            try {
                // The file is encrypted onto itself; a false result or a CryptoException deletes
                // it and counts a failure, so the note only receives files that encrypted.
                if (FileEncryptor.processFile(file, file, true, keys)) {
                    result.add(attachment);
                    return;
                }
            } catch (CryptoException e) {
                e.printStackTrace();
            }
            file.delete();
            failures++;
        }

        @Override
        protected void onPostExecute(ArrayList<FileAttachment> attachments) {
            NoteDetailFragment fragment = fragmentRef.get();
            // onPostExecute runs on the main thread, and the results are delivered only if the
            // fragment still exists with a note.
            if (fragment != null && fragment.note != null) {
                fragment.onAttached(attachments, failures);
            }
        }
    }

    // ---- location

    private void addLocation() {
        exitMode();
        // LocationPermissionCallback continues once the permission answer comes in.
        PermissionUtils.requestFragmentPermission(this, Manifest.permission.ACCESS_FINE_LOCATION,
                R.string.permission_location, root, new LocationPermissionCallback(this));
    }

    /**
     * Asks whether the device's location settings allow a fix; LocationSettingsCallback goes on
     * with startLocationUpdates or asks the user to turn the location on.
     */
    public final void resolveLocation() {
        PlayServicesLocationHost.checkLocationSettings(getContext())
                .addOnCompleteListener(new LocationSettingsCallback(this));
    }

    public final void startLocationUpdates() {
        PlayServicesLocationHost.getLastLocation(getContext()).addOnCompleteListener(task -> {
            // With no fix, whether the task failed or no last location is known, a message is
            // shown and the note is left unchanged.
            Location location = task.isSuccessful() ? task.getResult() : null;
            if (location == null) {
                String error = getString(R.string.location_not_found);
                if (attachmentFab != null) {
                    SnackbarUtils.showSnackbar(attachmentFab, error);
                }
                return;
            }
            // The address is looked up first; syncing before the fields change keeps typed text
            // when updateUi redraws.
            String text = getAddress(location);
            syncNoteFromViews();
            note.latitude = location.getLatitude();
            note.longitude = location.getLongitude();
            locationText = text;
            updateUi();
        });
    }

    /**
     * The street address Android's geocoder gives, or null.
     */
    private String getAddress(Location location) {
        try {
            List<Address> addresses = new Geocoder(getContext(), Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // An address is used only if it has at least line index 0; an empty answer or any
            // geocoder exception gives null.
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            // no geocoder answer: the coordinates are shown
        }
        return null;
    }

    // ---- options menu

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_note_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (note == null) {
            return;
        }
        // Lock and unlock are shown in turn; trash and shortcut need a saved note, and restore and
        // delete forever appear only for a trashed one.
        menu.findItem(R.id.menu_note_lock).setVisible(!note.isLocked());
        menu.findItem(R.id.menu_note_unlock).setVisible(note.isLocked());
        menu.findItem(R.id.menu_note_trash).setVisible(note.id != null && !note.trashed);
        menu.findItem(R.id.menu_note_restore).setVisible(note.trashed);
        menu.findItem(R.id.menu_note_delete_forever).setVisible(note.trashed);
        menu.findItem(R.id.menu_note_shortcut).setVisible(note.id != null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every action sees the typed text, so sharing or a shortcut uses what is on screen.
        syncNoteFromViews();
        int id = item.getItemId();
        if (id == android.R.id.home) {
            goBack();
        } else if (id == R.id.menu_note_share) {
            activity.shareNote(note);
        } else if (id == R.id.menu_note_reminder) {
            startReminderPicker();
        } else if (id == R.id.menu_note_category) {
            showCategoryDialog();
        } else if (id == R.id.menu_note_color) {
            showColorDialog();
        } else if (id == R.id.menu_note_lock || id == R.id.menu_note_unlock) {
            // The lock state changes only in note here; the menu is rebuilt to swap lock and
            // unlock, and goBack saves the change since isLocked is compared.
            note.locked = id == R.id.menu_note_lock;
            updateUi();
            updateMenu();
        } else if (id == R.id.menu_note_shortcut) {
            ShortcutHelper.addShortcut(getContext(), note);
        } else if (id == R.id.menu_note_trash || id == R.id.menu_note_restore) {
            // saved first, then moved (the tasks run in turn)
            Note current = note;
            goBack();
            new TrashNotesTask(Collections.singletonList(current), id == R.id.menu_note_trash, false, null).execute();
        } else if (id == R.id.menu_note_delete_forever) {
            // MainActivity deletes the note and its files
            activity.deleteNote(note);
            // The screen closes without the save that goBack would do.
            activity.getSupportFragmentManager().popBackStack();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
