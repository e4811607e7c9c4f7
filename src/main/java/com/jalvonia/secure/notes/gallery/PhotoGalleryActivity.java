/*
 * Shows a full-screen, swipeable pager of images and lets the user share or export the image on
 * screen. onCreate fills three index-aligned lists (URIs, files, names), either from path, URI and
 * name extras or from a list of attachments. Those lists feed the pager adapter and the "(n/total)
 * name" subtitle. Tapping a photo toggles the action bar and immersive system UI through delayed
 * Handler posts. Share and export run as background tasks whose EventBus events drive progress
 * dialogs, and a screen-off broadcast finishes the activity.
 */
package com.jalvonia.secure.notes.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AttachmentStorage;
import unnamed.DecryptFileTask;
import unnamed.DecryptResultEvent;
import unnamed.ExportFilesTask;
import unnamed.ExportProgressEvent;
import unnamed.FileAttachment;
import unnamed.IntentUtils;
import unnamed.LockScreenManager;
import unnamed.MediaUtils;
import unnamed.PermissionUtils;
import unnamed.PhotoFragment;
import unnamed.PhotoPagerAdapter;
import unnamed.ProgressStartEvent;
import unnamed.ProgressUpdateEvent;
import unnamed.SnackbarUtils;
import unnamed.ExportResultEvent;

public class PhotoGalleryActivity extends AppCompatActivity implements PhotoFragment.PhotoClickListener {

    /**
     * Runs the delayed show/hide steps on the main thread; each toggle removes the opposite
     * pending runnable so a quick second tap cannot leave a stale show or hide queued.
     */
    private final Handler handler = new Handler();
    /**
     * Hides the navigation bar and dims the status bar in sticky immersive mode; LAYOUT_STABLE and
     * LAYOUT_HIDE_NAVIGATION keep the content from resizing while the bars come and go.
     */
    private final Runnable hideSystemUiRunnable = () -> this.viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    private final Runnable showActionBarRunnable = () -> {
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    };
    private final Runnable hideControlsRunnable = this::hideControls;
    public FixedViewPager viewPager;
    /**
     * The root view that snackbars on this screen are anchored to.
     */
    public View contentView;
    /**
     * Whether the action bar is meant to be visible; onPhotoClicked reads it to choose which way
     * to toggle.
     */
    private boolean controlsVisible;
    /**
     * Filled only when the intent carries "gallery_images"; in the other mode it stays empty,
     * which is why the share/export menu is not inflated then.
     */
    private List<FileAttachment> galleryImages = new ArrayList<>();
    /**
     * imageUris, imageFiles and imageNames are index-aligned: entry i of each describes pager page
     * i.
     */
    ArrayList<Uri> imageUris = new ArrayList<>();
    private ArrayList<File> imageFiles = new ArrayList<>();
    ArrayList<String> imageNames = new ArrayList<>();

    private MaterialDialog decryptDialog;
    /**
     * Held so the decrypt dialog's Cancel button can cancel a running share decryption.
     */
    private DecryptFileTask shareTask;
    private MaterialDialog exportDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);
        contentView = findViewById(android.R.id.content);

        String galleryTitle = getIntent().getStringExtra("gallery_title");

        // The mode depends only on whether the "gallery_images" extra is absent (see
        // isFromSGallery).
        if (isFromSGallery()) {
            List<String> listOfImgFilePathsFromSecureGallery = getIntent().getStringArrayListExtra(
                    "listOfImgFilePathsFromSGallery");
            for (String path : listOfImgFilePathsFromSecureGallery) {
                imageFiles.add(new File(path));
            }
            // Here the URI and name lists are replaced by the intent's own lists, so the caller
            // must pass them in the same order and length as the path list.
            imageUris = getIntent().getParcelableArrayListExtra(
                    "listOfImgUrisFromSGallery");

            imageNames = getIntent().getStringArrayListExtra("listOfImgNames");
        } else {
            galleryImages = getIntent().getParcelableArrayListExtra("gallery_images");
            // Each attachment adds its URI, backing file and title at the same index, keeping the
            // three lists aligned.
            for (FileAttachment attachment : galleryImages) {
                imageUris.add(attachment.getUri());
                imageFiles.add(AttachmentStorage.getAttachmentFile(attachment.getUri()));
                imageNames.add(MediaUtils.getTitle(attachment));
            }
        }
        // Defaults to the first page; for example 0 with 5 images gives the subtitle "(1/5)".
        int clickedImagePosition = getIntent().getIntExtra("gallery_clicked_image", 0);
        if (getDelegate().getSupportActionBar() != null) {
            getDelegate().getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(
                    this, R.drawable.semi_transparent_dark_bg));
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getDelegate().getSupportActionBar().setHomeButtonEnabled(true);
            getDelegate().getSupportActionBar().setTitle(galleryTitle);
            getDelegate().getSupportActionBar().setSubtitle("("
                    + (clickedImagePosition + 1) + "/" + imageUris.size() + ")");
        }
        controlsVisible = true;
        viewPager = findViewById(R.id.viewPager);
        PhotoPagerAdapter photoPagerAdapter =
                new PhotoPagerAdapter(this, imageUris, imageFiles);
        // Keeps up to 3 pages on each side of the current one alive, so neighbouring images stay
        // loaded while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(photoPagerAdapter);
        viewPager.setCurrentItem(clickedImagePosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The subtitle is refreshed on every scroll callback rather than in
                // onPageSelected. Position is the page at the left edge, so while dragging from
                // page 2 toward page 3 (0-based) it reads "(3/5) name". A missing name falls back
                // to an empty string.
                String imageName = position < imageNames.size() ? imageNames.get(position) : "";
                if (getDelegate().getSupportActionBar() != null) {
                    getDelegate().getSupportActionBar().setSubtitle(
                            "(" + (position + 1) + "/" + imageUris.size() + ") " + imageName);
                }

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Registered here and unregistered in onDestroy, so the broadcast closes the gallery even
        // while it is stopped.
        registerReceiver(closeReceiver, new IntentFilter("closeActivitiesAfterScreenIsOff"));
    }

    private boolean isFromSGallery() {
        return getIntent().getParcelableArrayListExtra("gallery_images") == null;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Hides the controls 100 ms after creation so the gallery opens in immersive mode;
        // removing first avoids a duplicate post.
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, 100);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so the onEvent handlers below run only
        // while the activity is started.
        EventBus.getDefault().register(this);
        LockScreenManager.requireUnlock(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share and export handlers index galleryImages, so their menu is offered only in
        // attachment mode.
        if (!isFromSGallery()) {
            getMenuInflater().inflate(R.menu.menu_gallery, menu);
        }
        return true;
    }

    /**
     * A cached file is shared through a temporary sharable URI when AttachmentStorage already has
     * one. Otherwise a DecryptFileTask is started, and its DecryptResultEvent later calls
     * shareUri. A non-cached URI is shared directly.
     */
    private void shareImage(FileAttachment fileAttachment) {
        Uri fileUri = fileAttachment.getUri();
        if (MediaUtils.isCachedFile(fileUri)) {
            if (AttachmentStorage.getSharableTempUri(fileUri) != null) {
                shareUri(AttachmentStorage.getSharableTempUri(fileUri));
            } else {
                // Share file in background
                shareTask = new DecryptFileTask(fileAttachment, null, DecryptFileTask.AttachmentAction.SHARE);
                shareTask.execute();
            }
        } else {
            shareUri(fileUri);
        }
    }

    private void shareUri(Uri uri) {
        // Sends ACTION_SEND with the stored MIME type and grants the receiving app read and write
        // access to the URI; if no app can handle it, a snackbar is shown instead.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(AttachmentStorage.getMimeType(uri));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (IntentUtils.canHandleIntent(AppCustom.getAppContext(), intent, null)) {
            startActivity(intent);
        } else {
            SnackbarUtils.showSnackbar(this, R.string.feature_not_available_on_this_device);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FileAttachment attachment;

        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.menu_gallery_export:
                // The current page index maps straight into galleryImages because, in this mode,
                // pages and attachments share the same order.
                attachment = galleryImages.get(viewPager.getCurrentItem());
                if (attachment != null) {
                    // The export starts only from the permission callback, once write access to
                    // external storage is granted.
                    PermissionUtils.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", viewPager,
                            () -> exportImage(attachment));
                }
                break;
            case R.id.menu_gallery_share:
                shareImage(galleryImages.get(viewPager.getCurrentItem()));
                break;
            default:
                new StringBuilder("Wrong element chosen: ").append(item.getItemId());
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the export in the background and shows a progress dialog sized to the file count.
     * Progress arrives as ExportProgressEvent and completion as ExportResultEvent.
     */
    private void exportFiles(final List<FileAttachment> attachments, File exportDir, DialogInterface dialog) {
        new ExportFilesTask(attachments, exportDir).execute();
        showExportingDialog(attachments.size());
    }

    /**
     * Persists the "do not show again" checkbox so exportImage skips the export-path dialog next
     * time.
     */
    private static void setDoNotShowExportDialog(CompoundButton buttonView, boolean isChecked) {
        AppCustom.getAppPreferences().edit().putBoolean(
                "is_do_not_show_again_dialog_with_export_path__boolean", isChecked).apply();
    }

    private void showExportingDialog(int filesCount) {
        // Determinate progress bar whose maximum starts as the file count;
        // onEvent(ExportProgressEvent) later updates the text, the progress and the maximum.
        exportDialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.exporting, ""))
                .progress(false, filesCount, true)
                .build();

        exportDialog.show();
    }


    public void onEvent(ExportProgressEvent event) {
        // Progress events are ignored when no export dialog is showing.
        if (exportDialog != null && exportDialog.isShowing()) {
            exportDialog.setContent(getString(R.string.exporting, event.fileName));
            exportDialog.setProgress(event.progress);
            exportDialog.setMaxProgress(event.max);
        }
    }

    public void onEvent(ExportResultEvent event) {
        // Dismissed and nulled, so later progress events find no dialog and do nothing.
        if (exportDialog != null) {
            exportDialog.dismiss();
            exportDialog = null;
        }

        SnackbarUtils.showExportResult(this, event);
    }

    /**
     * Opens the URI in whatever app handles its MIME type, granting it read and write access. A
     * null context or URI returns silently, and any exception from starting the activity, such as
     * no matching app, is caught and printed.
     */
    public static void viewImage(final Context context, Uri uri) {
        if (context == null || uri == null) {
            return;
        }

        try {
            String mime = AttachmentStorage.getMimeType(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mime);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the action bar at once, cancels any pending show, and applies the immersive flags 300
     * ms later.
     */
    private void hideControls() {
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        controlsVisible = false;
        handler.removeCallbacks(showActionBarRunnable);
        handler.postDelayed(hideSystemUiRunnable, 300);
    }

    @Override
    public void onPhotoClicked() {
        if (controlsVisible) {
            hideControls();
        } else {
            // To show the controls, layout flags without hiding are applied first, the pending
            // immersive hide is cancelled, and the action bar returns 300 ms later.
            viewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            controlsVisible = true;
            handler.removeCallbacks(hideSystemUiRunnable);
            handler.postDelayed(showActionBarRunnable, 300);
        }
    }


    public void onEvent(ProgressStartEvent event) {
        // Any earlier decrypt dialog is replaced so only one is ever open.
        if (decryptDialog != null) {
            decryptDialog.dismiss();
            decryptDialog = null;
        }

        // A 0–100 progress dialog that back presses and outside touches cannot close; with
        // autoDismiss off, Cancel leaves it open, and it closes on DecryptResultEvent.
        decryptDialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.decrypting_filename, event.title))
                .progress(false, 100, false)
                .negativeText(R.string.cancel)
                .onNegative(this::onDecryptCancel)
                .cancelable(false)
                .autoDismiss(false)
                .build();

        decryptDialog.show();
    }

    private void onDecryptCancel(MaterialDialog dialog, DialogAction which) {
        // Interrupts the share task if one exists; the dialog itself is not dismissed here.
        if (shareTask != null) {
            shareTask.cancel(true);
        }
    }

    public void onEvent(ProgressUpdateEvent event) {
        if (decryptDialog != null && decryptDialog.isShowing()) {
            decryptDialog.setProgress(event.progress);
        } else {
            // When an update arrives with no showing dialog, a new dialog is built through the
            // start handler, using the update's title.
            if (decryptDialog != null) {
                decryptDialog.dismiss();
            }

            onEvent(new ProgressStartEvent(event.title, event.progress));
        }
    }

    public void onEvent(DecryptResultEvent event) {
        if (this.decryptDialog != null) {
            this.decryptDialog.dismiss();
            this.decryptDialog = null;
        }

        if (event.success) {
            // On success only the SHARE action does anything, and only with a non-null URI;
            // failures show the event's error message.
            switch (event.action) {
                case SHARE:
                    if (event.uri != null) {
                        shareUri(event.uri);
                    }
                    break;
            }
        } else {
            SnackbarUtils.showSnackbar(this, event.errorMessage, R.drawable.ic_baseline_error_outline_24px);
        }
    }

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes only on the exact action the receiver was registered for.
            if (intent.getAction() != null && intent.getAction().equals("closeActivitiesAfterScreenIsOff")) {
                finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    private void exportImage(FileAttachment attachment) {
        File exportDir = AttachmentStorage.getPublicDownloadsDir();
        // Without a downloads directory nothing is exported; an informational dialog is shown
        // instead.
        if (exportDir == null) {
            new MaterialDialog.Builder(this)
                    .title(R.string.export_dialog_title)
                    .content(getString(R.string.export_dialog_dir_unavailable, "Downloads/Secure Notes Elite"))
                    .autoDismiss(true)
                    .canceledOnTouchOutside(true)
                    .positiveText(R.string.ok)
                    .build()
                    .show();
            return;
        }

        List<FileAttachment> attachments = new ArrayList<>();
        attachments.add(attachment);

        // Unless the user opted out, the export-path dialog is shown first. The export starts from
        // its dismiss listener, so it runs however the dialog closes: the button, an outside touch
        // or the back button.
        if (!AppCustom.getAppPreferences().getBoolean(
                "is_do_not_show_again_dialog_with_export_path__boolean", false)) {
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .title(R.string.export_dialog_title)
                    .content(getString(R.string.export_dialog_content, exportDir.getAbsolutePath()))
                    .autoDismiss(true)
                    .canceledOnTouchOutside(true)
                    .positiveText(R.string.got_it)
                    .dismissListener((DialogInterface dialog1) -> {
                        exportFiles(attachments, exportDir, dialog1);
                    })
                    .checkBoxPromptRes(R.string.do_not_show_again, false, (buttonView, isChecked) -> {
                        setDoNotShowExportDialog(buttonView, isChecked);
                    })
                    .build();

            // Tints the dialog's checkbox with the dark-theme colour.
            CompoundButtonCompat.setButtonTintList(dialog.getView().findViewById(
                    R.id.md_promptCheckbox),
                    ColorStateList.valueOf(ContextCompat.getColor(this, R.color.checkbox_tint_dark_theme)));

            dialog.show();
        } else {
            // Opted-out path: the same work as exportFiles, without the explanation dialog.
            ExportFilesTask task = new ExportFilesTask(attachments, exportDir);
            task.execute();
            showExportingDialog(attachments.size());
        }
    }

}
