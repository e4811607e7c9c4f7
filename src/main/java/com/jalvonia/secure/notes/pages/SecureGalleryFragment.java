/*
 * Shows the contents of an encrypted gallery as a grid, with a root folder and a single level of
 * subfolders. Users can add images, videos or any files through system pickers, create and rename
 * folders, and delete, extract or inspect selected items. Item lists come from an activity-scoped
 * view model and are observed as LiveData; each delivery goes to updateGallery, which rebuilds the
 * adapter, grid layout and divider. Adding and extracting are started through
 * SecureGalleryAddFilesService, and their progress, failures and results come back as EventBus
 * events that this fragment handles only between onResume and onPause. Sticky result events are
 * replayed on resume. A selection drives a support action mode whose menu follows the adapter's
 * state, and every dialog is kept in a field so onDestroyView can dismiss it.
 */
package com.jalvonia.secure.notes.pages;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.InterstitialAd;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.async.secure_gallery_files.SecureGalleryAddFilesService;
import com.jalvonia.secure.notes.async.secure_gallery_files.SecureGalleryViewModel;
import com.jalvonia.secure.notes.models.adapters.SecureGalleryAdapter;
import com.jalvonia.secure.notes.models.misc.AutoFitGridLayoutManager;
import com.jalvonia.secure.notes.models.misc.SmoothLayoutManager;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;
import com.pnikosis.materialishprogress.ProgressWheel;

import de.greenrobot.event.EventBus;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

import unnamed.AttachmentStorage;
import unnamed.Attachment;
import unnamed.CustomAppScreen;
import unnamed.DecryptFileTask;
import unnamed.DecryptResultEvent;
import unnamed.DeleteGalleryItemsTask;
import unnamed.DeviceCapabilities;
import unnamed.BatchResultEvent;
import unnamed.ExtractItemsEvent;
import unnamed.FailureEvent;
import unnamed.ServiceStoppedEvent;
import unnamed.GalleryItemList;
import unnamed.GalleryLoadTask;
import unnamed.GallerySortOrder;
import unnamed.KeyboardUtils;
import unnamed.ListController;
import unnamed.OriginalNotDeletedEvent;
import unnamed.PermissionCallback;
import unnamed.PermissionUtils;
import unnamed.ProgressStartEvent;
import unnamed.ProgressUpdateEvent;
import unnamed.BatchProgressEvent;
import unnamed.RefreshableFragment;
import unnamed.SparseBooleanUtils;
import unnamed.SnackbarUtils;
import unnamed.ToolbarHelper;

/**
 * Acts as the ListController for its adapter. The adapter can start selection mode through
 * onReady, read it through getActionMode and end it through refresh. The current folder is the
 * adapter's gallery title, and a null title means the root folder.
 */
public class SecureGalleryFragment extends CustomAppScreen implements ListController, RefreshableFragment {

    /**
     * Warning shown before the first add. Its checkbox enables the OK button, which stays disabled
     * until the box is ticked.
     */
    MaterialDialog protectionDialog;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode. onReady checks it so that
     * a second action mode is never started on top of the first.
     */
    public ActionMode actionMode;
    /**
     * Options menu saved in onCreateOptionsMenu. onDestroyActionMode and the sort dialog callback
     * use it, so it is null until the options menu has been created.
     */
    Menu menu;
    public SpeedDialView fab;
    public RecyclerView filesGridView;
    public ProgressWheel progressWheelSecureGallery;
    SecureGalleryAdapter adapter;
    /**
     * Positions restored from saved state. Each new adapter receives them, and when the set is
     * non-empty updateGallery starts action mode straight away.
     */
    SparseBooleanArray selectedItems;
    MainActivity activity;
    ImageView emptyListImage;
    TextView emptyListText;
    /**
     * Kept in a field so updateGallery can add this item or remove it by id whenever the current
     * folder changes.
     */
    SpeedDialActionItem newFolderItem;
    /**
     * Read by cancelCurrentTask when the open-file dialog is cancelled. If it is null at that
     * point, cancelling only closes the dialog.
     */
    public DecryptFileTask currentTask;
    /**
     * Shown in onResume whenever it is set and has finished loading.
     */
    public InterstitialAd interstitialAd;
    /**
     * Scoped to the activity, so the loaded items and the needsReload flag survive this fragment's
     * recreation.
     */
    private SecureGalleryViewModel viewModel;
    /**
     * Each dialog below is held so an event handler can update it in place, or so onDestroyView
     * can dismiss it before the view goes away.
     */
    private MaterialDialog secureGalleryDialog;
    private MaterialDialog extractDialog;
    private MaterialDialog openFileDialog;
    private MaterialDialog sortDialog;
    private MaterialDialog deleteDialog;
    private MaterialDialog newFolderDialog;
    private MaterialDialog renameDialog;
    private MaterialDialog cantDeleteDialog;
    private MaterialDialog errorDialog;
    private MaterialDialog importDialog;
    private MaterialDialog detailsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment never receives onCreateOptionsMenu, so the menu field
        // used by the sort dialog and by onDestroyActionMode would stay null.
        setHasOptionsMenu(true);
        // The fragment is recreated on configuration changes. The selection is carried across
        // instead through onSaveInstanceState.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_secure_gallery, container, false);
        // Binding happens here, before onActivityCreated, which uses fab, filesGridView and the
        // progress wheel.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the selected positions saved under the same key in onSaveInstanceState. They are
            // passed to the new adapter in updateGallery, so a selection survives recreation.
            selectedItems = SparseBooleanUtils.toSparseBooleanArray((HashSet<Integer>) savedInstanceState.getSerializable("keyForaBundleToGetSavedSelectedSGalleryItems"));
        }
        // Using getActivity() as the scope means every fragment instance in that activity receives
        // the same view model instance.
        viewModel = ViewModelProviders.of(getActivity()).get(SecureGalleryViewModel.class);
        activity = (MainActivity) getActivity();
        // This is a placeholder layout manager. updateGallery replaces it with an
        // AutoFitGridLayoutManager once items arrive.
        SmoothLayoutManager layoutManager = new SmoothLayoutManager(getContext());
        filesGridView.setLayoutManager(layoutManager);
        filesGridView.setItemAnimator(new DefaultItemAnimator());
        // Ties scrolling of the grid to the toolbar and to the main fab of the speed dial.
        ToolbarHelper.ToolbarScrollListener toolbarScrollListener = new ToolbarHelper.ToolbarScrollListener(activity.toolbar, fab.getMainFab());
        filesGridView.addOnScrollListener(toolbarScrollListener);

        // Sets the default toolbar and status bar colours, the same ones applied after action mode
        // ends.
        updateToolbarColor();

        // All four speed-dial items share this label colour, a white label background and the
        // accent fab colour. They differ only in id, icon and label text.
        int blackContrastingColor = ContextCompat.getColor(getContext(), R.color.note_content);
        SpeedDialActionItem.Builder addFileBuilder = new SpeedDialActionItem.Builder(R.id.fab_add_file, R.drawable.ic_add_file);
        addFileBuilder.fabBackgroundColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
        addFileBuilder.label = getString(R.string.add_file);
        addFileBuilder.labelColor = blackContrastingColor;
        addFileBuilder.labelBackgroundColor = Color.WHITE;
        addFileBuilder.labelClickable = true;
        SpeedDialActionItem addFileAction = addFileBuilder.create();

        SpeedDialActionItem.Builder addVideoBuilder = new SpeedDialActionItem.Builder(R.id.fab_add_video, R.drawable.ic_add_video_videocam_24px);
        addVideoBuilder.fabBackgroundColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
        addVideoBuilder.label = getString(R.string.add_video);
        addVideoBuilder.labelColor = blackContrastingColor;
        addVideoBuilder.labelBackgroundColor = Color.WHITE;
        addVideoBuilder.labelClickable = true;
        SpeedDialActionItem addVideoAction = addVideoBuilder.create();

        SpeedDialActionItem.Builder addPhotoBuilder = new SpeedDialActionItem.Builder(R.id.fab_add_photo, R.drawable.ic_baseline_add_photo_alternate_24px);
        addPhotoBuilder.fabBackgroundColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
        addPhotoBuilder.label = getString(R.string.add_image);
        addPhotoBuilder.labelColor = blackContrastingColor;
        addPhotoBuilder.labelBackgroundColor = Color.WHITE;
        addPhotoBuilder.labelClickable = true;
        SpeedDialActionItem addPhotoAction = addPhotoBuilder.create();

        SpeedDialActionItem.Builder newFolderBuilder = new SpeedDialActionItem.Builder(R.id.fab_new_folder, R.drawable.ic_baseline_create_new_folder_24px);
        newFolderBuilder.fabBackgroundColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
        newFolderBuilder.label = getString(R.string.new_folder);
        newFolderBuilder.labelColor = blackContrastingColor;
        newFolderBuilder.labelBackgroundColor = Color.WHITE;
        newFolderBuilder.labelClickable = true;
        newFolderItem = newFolderBuilder.create();

        // The three add actions are always offered. The new-folder action is added only in the
        // root folder.
        fab.addActionItem(addFileAction);
        fab.addActionItem(addVideoAction);
        fab.addActionItem(addPhotoAction);
        // While adapter is still null, getCurrentPath returns null, so the fragment counts as
        // being in the root here.
        if (isInRootFolder()) {
            fab.addActionItem(newFolderItem);
        }
        SecureGalleryFragment fragment = this;
        // The listener returns whatever onActionSelected returns, which is always false.
        fab.setOnActionSelectedListener(actionItem -> fragment.onActionSelected(actionItem));
        updateToolbarNavigation();
        updateEmptyView();
        // When the view model needs a reload, the grid is hidden and the spinner is shown until
        // the observer delivers items.
        if (viewModel.needsReload()) {
            setContentVisible(false);
        }
        // Asks for the root folder (null path), forcing a reload only when needsReload says so.
        // The activity is the lifecycle owner, so this observer stays active as long as the
        // activity does, not just this view.
        viewModel.getItems(viewModel.needsReload(), null).observe(getActivity(), new Observer() {
            @Override
            public final void onChanged(Object galleryItemList) {
                updateGallery((GalleryItemList) galleryItemList);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // In greenrobot EventBus, registerSticky delivers sticky events that were posted earlier.
        // onEventMainThread handlers run on the main thread, while onEvent handlers run on the
        // posting thread.
        EventBus.getDefault().registerSticky(this, 1);
        // The four result types are taken out of the sticky store and handled explicitly. Each one
        // is therefore shown once even if it was posted while the fragment was paused. The
        // handlers also remove their own sticky event, so calling them again does no harm.
        ServiceStoppedEvent stoppedEvent = EventBus.getDefault().removeStickyEvent(ServiceStoppedEvent.class);
        if (stoppedEvent != null) onEventMainThread(stoppedEvent);
        FailureEvent failureEvent = EventBus.getDefault().removeStickyEvent(FailureEvent.class);
        if (failureEvent != null) onEventMainThread(failureEvent);
        OriginalNotDeletedEvent notDeletedEvent = EventBus.getDefault().removeStickyEvent(OriginalNotDeletedEvent.class);
        if (notDeletedEvent != null) onEventMainThread(notDeletedEvent);
        BatchResultEvent resultEvent = EventBus.getDefault().removeStickyEvent(BatchResultEvent.class);
        if (resultEvent != null) onEventMainThread(resultEvent);
        // The ad is shown each time the fragment resumes while it is loaded.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once unregistered, non-sticky events posted while paused, such as progress updates, are
        // not delivered to this fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (adapter != null) {
            // The key must match the one read back in onActivityCreated. The selection is stored as a
            // HashSet of positions.
            outState.putSerializable("keyForaBundleToGetSavedSelectedSGalleryItems", SparseBooleanUtils.toHashSet(adapter.selectedKeys));
        }
    }

    /**
     * Finishes any action mode first, then asks for both storage permissions. handleFabAction runs
     * only after the permissions are granted, with the same action item.
     */
    private boolean onActionSelected(SpeedDialActionItem actionItem) {
        refresh();
        PermissionUtils.requestTwoPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, R.string.permission_write_for_secure_gallery, filesGridView, new PermissionCallback() {
            @Override
            public final void onPermissionGranted() {
                SecureGalleryFragment.this.handleFabAction(actionItem);
            }
        });
        return false;
    }

    /**
     * Stores the flag that handleFabAction checks, so the warning is not shown again. It then
     * re-runs the action, which now goes straight to the picker or folder dialog.
     */
    private void onFilesLostDialogConfirmed(SpeedDialActionItem actionItem, MaterialDialog dialog, DialogAction which) {
        AppCustom.getAppPreferences().edit().putBoolean("prefDialogFilesLostOnUninstallShown", true).apply();
        handleFabAction(actionItem);
    }

    /**
     * Dismisses the warning dialog without setting the preference, so it will appear again on the
     * next add.
     */
    private static void onProtectionDialogCancel(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled pickers are ignored. Each case collects the picked URIs, opens the progress
        // dialog at item 1 of N and starts the add for the current folder, which is null in the
        // root.
        if (resultCode == Activity.RESULT_OK) {
            // 801: images, 802: videos, 803: any files
            switch (requestCode) {
                case 801:
                    // For example, picking 3 images calls showImportProgress(true, 1, 3), which
                    // builds a determinate dialog with a maximum of 3. A single image gets an
                    // indeterminate spinner instead.
                    ArrayList<Uri> mArrayUri = getUrisFromIntent(intent);
                    if (!mArrayUri.isEmpty()) {
                        showImportProgress(true, 1, mArrayUri.size());
                        SecureGalleryAddFilesService.startAddFiles(getContext(), SecureGalleryAddFilesService.MediaType.IMAGE, mArrayUri, getCurrentPath());
                    }
                    break;
                case 802:
                    ArrayList<Uri> mArrayUri2 = getUrisFromIntent(intent);
                    if (!mArrayUri2.isEmpty()) {
                        showImportProgress(true, 1, mArrayUri2.size());
                        SecureGalleryAddFilesService.startAddFiles(getContext(), SecureGalleryAddFilesService.MediaType.VIDEO, mArrayUri2, getCurrentPath());
                    }
                    break;
                case 803:
                    ArrayList<Uri> mArrayUri1 = getUrisFromIntent(intent);
                    if (!mArrayUri1.isEmpty()) {
                        showImportProgress(true, 1, mArrayUri1.size());
                        SecureGalleryAddFilesService.startAddFiles(getContext(), SecureGalleryAddFilesService.MediaType.FILE, mArrayUri1, getCurrentPath());
                    }
                    break;
            }
        }
    }

    /**
     * A multi-select pick returns its items in ClipData, while a single pick returns one URI in
     * getData. ClipData is checked first. When neither is set the list is empty, and
     * onActivityResult then starts nothing.
     */
    static ArrayList<Uri> getUrisFromIntent(Intent intent) {
        ArrayList<Uri> arrayUri = new ArrayList<>();
        if (intent.getClipData() != null) {
            int count = intent.getClipData().getItemCount();
            for (int i = 0; i < count; i++) {
                Uri imageuri = intent.getClipData().getItemAt(i).getUri();
                arrayUri.add(imageuri);
            }
        } else if (intent.getData() != null) {
            arrayUri.add(intent.getData());
        }
        return arrayUri;
    }

    /**
     * The adapter's gallery title is used as the folder path. Both the root and the case of no
     * adapter yet give null.
     */
    private String getCurrentPath() {
        if (adapter == null) {
            return null;
        }
        return adapter.getGalleryTitle();
    }

    /**
     * True while the fragment is added and its views exist.
     */
    public boolean isViewAlive() {
        return isAdded() && getView() != null;
    }

    /**
     * True in the root folder and also before any adapter exists.
     */
    public boolean isInRootFolder() {
        return getCurrentPath() == null;
    }

    /**
     * Clearing the title makes getCurrentPath return null, so loadFiles reloads the root. With no
     * adapter it loads the root directly.
     */
    public void navigateToRoot() {
        if (adapter != null) adapter.setGalleryTitle(null);
        loadFiles();
    }

    /**
     * Does nothing when detached. Otherwise it hides the grid behind the spinner and forces a
     * reload of the current folder, and updateGallery rebuilds the grid when the list arrives.
     */
    public void loadFiles() {
        if (getActivity() == null) return;
        ToolbarHelper.showToolbar(activity.toolbar, false);
        setContentVisible(false);
        viewModel.getItems(true, getCurrentPath()).observe(getActivity(), new Observer() {
            @Override
            public final void onChanged(Object galleryItemList) {
                updateGallery((GalleryItemList) galleryItemList);
            }
        });
    }

    /**
     * The status bar colour can only be set from Lollipop on. Older devices change only the
     * toolbar.
     */
    private void updateToolbarColor() {
        activity.toolbar.setBackgroundColor(ContextCompat.getColor(AppCustom.getAppContext(), R.color.toolbar_default));
        if (DeviceCapabilities.isLollipopOrLater())
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(AppCustom.getAppContext(), R.color.toolbar_default_dark));
    }

    /**
     * True fades the spinner out and the grid in over list_view_fade_anim milliseconds, then shows
     * the fab. False switches instantly. Only alpha changes, so both views stay laid out.
     */
    private void setContentVisible(boolean flag) {
        if (flag) {
            ViewCompat.animate(progressWheelSecureGallery)
                    .setDuration(AppCustom.getAppContext().getResources().getInteger(R.integer.list_view_fade_anim))
                    .alpha(0.0f);

            ViewCompat.animate(filesGridView)
                    .setDuration(AppCustom.getAppContext().getResources().getInteger(R.integer.list_view_fade_anim))
                    .alpha(1.0f);

            fab.show(null);
        } else {
            progressWheelSecureGallery.setAlpha(1.0f);
            filesGridView.setAlpha(0.0f);
            fab.hide(null);
        }
    }

    /**
     * The placeholder image and text appear when the grid, its adapter or its items are missing.
     * This is called after each load and after a delete.
     */
    void updateEmptyView() {
        if (filesGridView == null || filesGridView.getAdapter() == null || filesGridView.getAdapter().getItemCount() == 0) {
            emptyListImage.setImageResource(R.drawable.ic_secure_gallery_24px);
            emptyListImage.setVisibility(View.VISIBLE);
            emptyListText.setText(R.string.empty_view_no_files_in_secure_gallery);
            emptyListText.setVisibility(View.VISIBLE);
        } else {
            emptyListText.setVisibility(View.GONE);
            emptyListImage.setVisibility(View.GONE);
        }
    }

    /**
     * The callback stores the new mode in onCreateActionMode, so a repeat call while a mode is
     * active does nothing.
     */
    @Override
    public void onReady() {
        if (actionMode == null) activity.startSupportActionMode(new ActionModeCallback());
    }

    @Override
    public ActionMode getActionMode() {
        return actionMode;
    }

    /**
     * Finishing the mode runs onDestroyActionMode, which clears the selection and restores the
     * colours. Without an active mode this does nothing.
     */
    @Override
    public void refresh() {
        if (actionMode != null) actionMode.finish();
    }

    /**
     * The action mode inflates the same menu resource as the options menu, so the sort entry is
     * hidden here and the selection entries are shown. Details is offered whenever anything is
     * selected.
     */
    public void updateActionModeMenu() {
        if (actionMode != null && actionMode.getMenu() != null) {
            Menu menu = actionMode.getMenu();
            menu.findItem(R.id.menu_sgallery_select_all).setVisible(true);
            menu.findItem(R.id.menu_sgallery_extract).setVisible(true);
            menu.findItem(R.id.menu_sgallery_delete).setVisible(true);
            menu.findItem(R.id.menu_sort_type).setVisible(false);
            if (adapter != null) {
                adapter.updateSelectionCount();
                if (!adapter.getSelectedItems().isEmpty()) {
                    // Only a single selected folder can be renamed
                    if (adapter.getSelectedItems().size() == 1 && adapter.getSelectedItems().get(0).type == 0) {
                        menu.findItem(R.id.menu_sgallery_rename).setVisible(true);
                    } else {
                        menu.findItem(R.id.menu_sgallery_rename).setVisible(false);
                    }
                    menu.findItem(R.id.menu_secure_gallery_details).setVisible(true);
                } else {
                    menu.findItem(R.id.menu_secure_gallery_details).setVisible(false);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is kept so onDestroyActionMode and the sort callback can update it later.
        inflater.inflate(R.menu.menu_secure_gallery, menu);
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The sort title is refreshed each time so that it names the current sort order.
        menu.findItem(R.id.menu_sgallery_select_all).setVisible(true);
        updateSortTitle(menu);
    }

    /**
     * SORT_TYPE_DATE shows "time added", and any other value shows "name". A null menu is ignored.
     */
    private void updateSortTitle(Menu menu) {
        if (menu == null) return;
        if (GallerySortOrder.getSortType() == GallerySortOrder.SORT_TYPE_DATE) {
            menu.findItem(R.id.menu_sort_type).setTitle(getString(R.string.sort_by_type, getString(R.string.time_added)));
        } else {
            menu.findItem(R.id.menu_sort_type).setTitle(getString(R.string.sort_by_type, getString(R.string.name)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Select-all is ignored when there is no adapter or the grid is empty.
        if (item.getItemId() == R.id.menu_sgallery_select_all && adapter != null && adapter.getItemCount() > 0) {
            adapter.selectAll();
        } else if (item.getItemId() == R.id.menu_sort_type) {
            // The dialog pre-selects the stored sort type. A choice saves the type, retitles the
            // menu entry and reloads the current folder.
            sortDialog = new MaterialDialog.Builder(activity)
                    .title(R.string.sort_by)
                    .items(getString(R.string.time_added), getString(R.string.name))
                    .itemsCallbackSingleChoice(GallerySortOrder.getSortType(), new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public final boolean onSelection(MaterialDialog dialog, View itemView, int listPosition, CharSequence text) {
                            // The chosen list position is stored as the sort type and compared
                            // with GallerySortOrder.SORT_TYPE_DATE, so the order of the choices must
                            // match the sort type values.
                            GallerySortOrder.setSortType(listPosition);
                            updateSortTitle(menu);
                            loadFiles();
                            return true;
                        }
                    })
                    .positiveText(R.string.ok)
                    .choiceWidgetColor(ContextCompat.getColorStateList(activity, R.color.checkbox_tint_dark_theme))
                    .show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only closes the dialog. Because autoDismiss is off on that dialog, the negative button needs
     * this explicit dismiss.
     */
    private static void onNewFolderCancel(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    /**
     * In the root, the navigation icon is a menu icon that opens the drawer and the title is the
     * gallery name. Inside a folder it is a back arrow that returns straight to the root, and the
     * title is the folder name.
     */
    void updateToolbarNavigation() {
        if ((activity != null) && (activity.getSupportActionBar() != null)) {
            if (isInRootFolder()) {
                activity.toolbar.setNavigationOnClickListener(view -> openDrawer(view));
                activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_menu_24px);
                activity.getSupportActionBar().setTitle(R.string.secure_gallery);
            } else {
                activity.toolbar.setNavigationOnClickListener(view -> onUpClicked(view));
                activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_24px);
                activity.getSupportActionBar().setTitle(adapter.getGalleryTitle());
            }
        }
    }

    /**
     * Opens the start drawer only if it is closed. A missing activity or drawer is ignored.
     */
    private void openDrawer(View view) {
        if ((activity != null) && (activity.drawerLayout != null)) {
            if (!activity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                activity.drawerLayout.openDrawer(GravityCompat.START);
            }
        }
    }

    private void onUpClicked(View view) {
        navigateToRoot();
    }

    /**
     * Runs the selection mode. It recolours the bars while active and restores the options menu,
     * fab, selection and colours when the mode ends.
     */
    final private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_secure_gallery, menu);
            actionMode = mode;
            activity.toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.toolbar_action_mode_on));
            if (DeviceCapabilities.isLollipopOrLater())
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.toolbar_action_mode_on_dark));

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // These entries belong to the options menu saved in onCreateOptionsMenu, not the
            // action mode menu.
            menu.findItem(R.id.menu_sort_type).setVisible(true);
            menu.findItem(R.id.menu_secure_gallery_details).setVisible(false);
            // Clearing selectedKeys and then calling notifyDataSetChanged redraws every item as
            // unselected. Setting actionMode to null last lets onReady start a new mode.
            fab.show(null);
            adapter.selectedKeys.clear();
            adapter.notifyDataSetChanged();
            updateToolbarColor();
            actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            updateActionModeMenu();
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            handleActionModeItem(item);
            return true;
        }
    }

    /**
     * Dispatches action-mode menu clicks. A null item returns false, and every other path returns
     * what super.onOptionsItemSelected gives.
     */
    private boolean handleActionModeItem(MenuItem item) {
        if (item == null) {
            return false;
        } else if (item.getItemId() == android.R.id.home) {
            // The home item toggles the start drawer.
            if (activity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                activity.drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                activity.drawerLayout.openDrawer(GravityCompat.START);
            }
        } else if (item.getItemId() == R.id.menu_sgallery_extract) {
            // Starts GalleryLoadTask for the selected items. It does nothing when there is no
            // adapter or nothing is selected.
            if (adapter != null && adapter.getSelectedItems().size() != 0) new GalleryLoadTask(this, adapter.getSelectedItems()).execute();
        } else if (item.getItemId() == R.id.menu_sgallery_delete) {
            View view = getLayoutInflater().inflate(R.layout.confirm_deletion_dialog, null);
            TextView text = (TextView) view.findViewById(R.id.deletion_confirmation_text);
            text.setText(R.string.confirm_files_deletion);

            // Deletion runs only from the positive button. Dismissing the dialog any other way
            // leaves the selection as it is.
            deleteDialog = new MaterialDialog.Builder(activity)
                    .customView(view, false)
                    .positiveText(R.string.delete)
                    .onPositive((dialog, which) -> deleteSelectedFiles(dialog, which))
                    .build();

            deleteDialog.show();
        } else if (item.getItemId() == R.id.menu_sgallery_select_all) {
            if (adapter != null) adapter.selectAll();
        } else if (item.getItemId() == R.id.menu_sgallery_rename) {
            if (getContext() != null && adapter != null && !adapter.getSelectedItems().isEmpty()) {
                View view = getLayoutInflater().inflate(R.layout.rename_folder, null);
                EditText newName = (EditText) view.findViewById(R.id.et_folder_name);
                // The first selected item is renamed, and its current title pre-fills the field.
                Attachment item1 = adapter.getSelectedItems().get(0);
                String oldName = item1.getTitle();
                newName.setText(oldName);

                // autoDismiss is off so that an invalid name keeps the dialog open. renameFolder
                // and onRenameCancel dismiss it themselves, and the keyboard is hidden on both
                // dismiss and cancel.
                renameDialog = new MaterialDialog.Builder(getContext())
                        .title(R.string.rename_folder)
                        .titleColor(Color.WHITE)
                        .iconRes(R.drawable.ic_folder_edit_24dp)
                        .customView(view, false)
                        .positiveText(R.string.ok)
                        .onPositive((dialog, which) -> renameFolder(newName, oldName, item1, dialog, which))
                        .negativeText(R.string.cancel)
                        .onNegative((dialog, which) -> onRenameCancel(dialog, which))
                        .autoDismiss(false)
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public final void onDismiss(DialogInterface dialog) {
                                KeyboardUtils.hideKeyboard(newName);
                            }
                        })
                        .cancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                KeyboardUtils.hideKeyboard(newName);
                            }
                        })
                        .build();

                renameDialog.show();
                // When shown, the field's text is selected and the keyboard is raised, so typing
                // replaces the old name.
                renameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public final void onShow(DialogInterface dialog) {
                        newName.selectAll();
                        KeyboardUtils.showKeyboard(newName);
                    }
                });
            }
        } else if (item.getItemId() == R.id.menu_secure_gallery_details) {
            // The dialog opens with a spinner and its text hidden. FileStatsTask swaps them when
            // the statistics are ready.
            View view = getLayoutInflater().inflate(R.layout.details_dialog, null);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.details_pg);
            progressBar.setVisibility(View.VISIBLE);
            TextView messageTextView = (TextView) view.findViewById(R.id.details_text);
            messageTextView.setVisibility(View.GONE);

            detailsDialog = new MaterialDialog.Builder(activity)
                    .title(R.string.details)
                    .iconRes(R.drawable.ic_info_24dp)
                    .customView(view, false)
                    .positiveText(R.string.ok)
                    .onPositive((dialog, which) -> onDetailsDialogOk(dialog, which))
                    .canceledOnTouchOutside(true)
                    .build();

            detailsDialog.show();
            // The task receives the selected items before refresh() below ends action mode.
            new FileStatsTask(adapter.getSelectedItems(), messageTextView, progressBar).execute();

            refresh();
        } else {
            new StringBuilder("Wrong element chosen: ").append(item.getItemId());
        }

        return super.onOptionsItemSelected(item);
    }

    private static void onDetailsDialogOk(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    private void onRenameCancel(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    /**
     * An empty name or a failed rename shows a toast and leaves the dialog open. On success the
     * attachment takes the new title and replaces the list entry with the same id, then only that
     * position is redrawn.
     */
    private void renameFolder(EditText newName, String oldName, Attachment attachment, MaterialDialog dialog, DialogAction which) {
        if (newName.getText().toString().isEmpty() || !renameFile(oldName, newName.getText().toString())) {
            Toast.makeText(getContext(), R.string.enter_different_folder_name, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), getString(R.string.folder_was_renamed), Toast.LENGTH_SHORT).show();
            attachment.title = newName.getText().toString();
            // Replace the renamed item in the adapter's list by its id
            int position = -1;
            for (int index = 0; index < adapter.dataSet.items.size(); index++) {
                if (adapter.dataSet.items.get(index).id == attachment.id) {
                    position = index;
                    break;
                }
            }
            adapter.dataSet.items.set(position, attachment);
            adapter.notifyItemChanged(position);
            dialog.dismiss();
        }
    }

    /**
     * Both names are resolved directly inside the sketches directory. For example, "Trips" to
     * "Travel" renames sketchesDir/Trips to sketchesDir/Travel. The method returns false if the
     * source is missing, if renameTo fails or if anything throws.
     */
    private static boolean renameFile(String oldName, String newName) {
        try {
            File from = new File(AttachmentStorage.getSketchesDir(), oldName);
            if (!from.exists()) {
                return false;
            }

            File to = new File(AttachmentStorage.getSketchesDir(), newName);
            return from.renameTo(to);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Progress values arrive as longs and are cast to int for the dialog.
     */
    public void onEventMainThread(final BatchProgressEvent e) {
        showImportProgress(e.adding, (int) e.current, (int) e.total);
    }

    /**
     * The sticky copy is removed so it is not replayed on the next resume, and the progress dialog
     * is closed.
     */
    public void onEventMainThread(final ServiceStoppedEvent e) {
        EventBus.getDefault().removeStickyEvent(ServiceStoppedEvent.class);
        if (importDialog != null) importDialog.dismiss();
    }

    /**
     * The sticky copy is removed before the context check, so it is not replayed even when the
     * fragment is detached. A dialog that is already showing just gets the new message.
     */
    public void onEventMainThread(final OriginalNotDeletedEvent e) {
        EventBus.getDefault().removeStickyEvent(OriginalNotDeletedEvent.class);
        final String msg = e.message;
        if (getContext() == null) return;

        if (cantDeleteDialog != null) {
            if (cantDeleteDialog.isShowing()) {
                cantDeleteDialog.setContent(msg);
                return;
            }

            // A dialog that exists but is no longer showing is dropped and built again from
            // scratch.
            cantDeleteDialog.dismiss();
            cantDeleteDialog = null;
        }

        cantDeleteDialog = new MaterialDialog.Builder(getContext())
                .iconRes(R.drawable.ic_info_24dp)
                .title(R.string.cant_delete_a_file)
                .content(msg)
                .cancelable(true).canceledOnTouchOutside(true)
                .positiveColor(Color.WHITE).positiveText(R.string.got_it).autoDismiss(true)
                .build();

        cantDeleteDialog.show();
    }

    /**
     * The same pattern as the not-deleted dialog. The title says adding failed when the event's
     * adding flag is set, and extracting failed otherwise.
     */
    public void onEventMainThread(final FailureEvent e) {
        EventBus.getDefault().removeStickyEvent(FailureEvent.class);
        final String msg = e.message;
        final boolean addingFiles = e.adding;

        if (getContext() == null) return;

        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                errorDialog.setContent(msg);
                return;
            }

            errorDialog.dismiss();
            errorDialog = null;
        }

        errorDialog = new MaterialDialog.Builder(getContext())
                .iconRes(R.drawable.ic_baseline_error_outline_24px)
                .title(addingFiles ? R.string.adding_failed : R.string.extracting_failed)
                .content(msg)
                .cancelable(true).canceledOnTouchOutside(true)
                .positiveColor(Color.WHITE).positiveText(R.string.ok).autoDismiss(true)
                .build();

        errorDialog.show();
    }

    /**
     * Shows the summary, reusing a visible summary dialog. It then closes the progress dialog and
     * reloads the current folder, so new or extracted items appear.
     */
    public void onEventMainThread(final BatchResultEvent e) {
        EventBus.getDefault().removeStickyEvent(BatchResultEvent.class);
        final String summary = e.message;
        if (getContext() != null) {
            if (secureGalleryDialog != null) {
                if (secureGalleryDialog.isShowing()) {
                    secureGalleryDialog.setContent(summary);
                } else {
                    secureGalleryDialog.dismiss();
                    secureGalleryDialog = null;
                }
            }

            if (secureGalleryDialog == null) {
                secureGalleryDialog = new MaterialDialog.Builder(getContext())
                        .iconRes(R.drawable.ic_secure_gallery_white_24dp)
                        .title(R.string.secure_gallery)
                        .content(summary)
                        .cancelable(true).canceledOnTouchOutside(true)
                        .positiveColor(Color.WHITE).positiveText(R.string.ok).autoDismiss(true)
                        .build();
                secureGalleryDialog.show();
            }
        }

        if (importDialog != null) {
            importDialog.dismiss();
        }

        loadFiles();
    }

    /**
     * A total above 1 gives a determinate bar. For example, (true, 2, 5) shows 2 of 5 with a
     * maximum of 5, while a total of 0 or 1 gives an indeterminate spinner. A dialog that is still
     * showing is updated in place, and its title switches between adding and extracting.
     */
    private void showImportProgress(boolean isImport, int current, int total) {
        if (getContext() == null) return;
        if (importDialog != null) {
            if (importDialog.isShowing()) {
                importDialog.setTitle(isImport ? R.string.adding_files : R.string.extracting_files);
            } else {
                importDialog.dismiss();
                importDialog = null;
            }

            if (total > 1 && importDialog != null) {
                importDialog.setProgress(current);
                importDialog.setMaxProgress(total);
            }
        }

        if (importDialog == null) {
            int strResId = isImport ? R.string.importing_files_please_wait : R.string.extracting_files_please_wait;

            if (total > 1) {
                // The dialog cannot be cancelled, so it stays up until a ServiceStoppedEvent or
                // BatchResultEvent dismisses it.
                importDialog = new MaterialDialog.Builder(getContext())
                        .progress(false, total, true)
                        .content(getString(strResId)).cancelable(false).canceledOnTouchOutside(false)
                        .build();
                importDialog.setProgress(0);
                importDialog.setMaxProgress(total);
            } else {
                importDialog = new MaterialDialog.Builder(getContext())
                        .progress(true, 1)
                        .progressIndeterminateStyle(true)
                        .content(getString(strResId)).cancelable(false).canceledOnTouchOutside(false)
                        .build();
            }
            // Hides the dialog's md_label view when the layout has one.
            TextView label = importDialog.getView().findViewById(R.id.md_label);
            if (label != null) label.setVisibility(View.GONE);
            importDialog.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends action mode and dismisses every dialog, so none is left attached to a window after
        // the view is gone.
        refresh();
        if (importDialog != null) importDialog.dismiss();
        if (cantDeleteDialog != null) cantDeleteDialog.dismiss();
        if (errorDialog != null) errorDialog.dismiss();
        if (secureGalleryDialog != null) secureGalleryDialog.dismiss();
        if (protectionDialog != null) protectionDialog.dismiss();
        if (extractDialog != null) extractDialog.dismiss();
        if (openFileDialog != null) openFileDialog.dismiss();
        if (sortDialog != null) sortDialog.dismiss();
        if (deleteDialog != null) deleteDialog.dismiss();
        if (newFolderDialog != null) newFolderDialog.dismiss();
        if (renameDialog != null) renameDialog.dismiss();
        if (detailsDialog != null) detailsDialog.dismiss();
    }

    /**
     * The first add is gated by the files-lost warning. Once it has been confirmed, each action
     * opens a system picker or the new-folder dialog.
     */
    private void handleFabAction(SpeedDialActionItem actionItem) {
        // Until confirmed once, warn that stored files are lost when the app is uninstalled
        if (!AppCustom.getAppPreferences().getBoolean("prefDialogFilesLostOnUninstallShown", false)) {
            if (getContext() == null) {
                return;
            }

            View view = getLayoutInflater().inflate(R.layout.files_may_be_lost_dialog, null);
            AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(R.id.cb_i_understand);
            // The positive button follows the checkbox, starting disabled and enabled only while
            // the box is ticked.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (protectionDialog != null) {
                        protectionDialog.getActionButton(DialogAction.POSITIVE).setEnabled(isChecked);
                    }
                }
            });

            CompoundButtonCompat.setButtonTintList(checkBox, ContextCompat.getColorStateList(activity, R.color.checkbox_tint_dark_theme));

            protectionDialog = new MaterialDialog.Builder(getContext())
                    .title(R.string.files_protection)
                    .titleColor(Color.WHITE)
                    .iconRes(R.drawable.ic_baseline_security_white_24dp)
                    .customView(view, false)
                    .positiveText(R.string.ok)
                    .onPositive((dialog, which) -> onFilesLostDialogConfirmed(actionItem, dialog, which))
                    .negativeText(R.string.cancel)
                    .onNegative((dialog, which) -> onProtectionDialogCancel(dialog, which))
                    .autoDismiss(true).canceledOnTouchOutside(false)
                    .build();

            // The button can only be reached after build(), so it is disabled between building and
            // showing.
            protectionDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
            protectionDialog.show();

            return;
        }

        // The request codes here are the ones onActivityResult switches on: 801 images, 802
        // videos, 803 any file type.
        switch (actionItem.getId()) {
            case R.id.fab_add_file:
                Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                chooseFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
                chooseFile.setType("*/*");
                startActivityForResult(chooseFile, 803);
                break;
            case R.id.fab_add_photo:
                // EXTRA_ALLOW_MULTIPLE lets the picker return several items, and getUrisFromIntent
                // reads them from ClipData.
                Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
                pickPhoto.setType("image/*");
                pickPhoto.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(pickPhoto, 801);
                break;
            case R.id.fab_add_video:
                Intent pickVideo = new Intent(Intent.ACTION_GET_CONTENT);
                pickVideo.setType("video/*");
                pickVideo.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(pickVideo, 802);
                break;
            case R.id.fab_new_folder:
                if (getContext() == null) {
                    return;
                }

                // Reuses the rename layout with an empty field. autoDismiss is off so that a
                // rejected name keeps the dialog open.
                View view = getLayoutInflater().inflate(R.layout.rename_folder, null);
                EditText newName = (EditText) view.findViewById(R.id.et_folder_name);

                newFolderDialog = new MaterialDialog.Builder(getContext())
                        .title(R.string.create_new_folder)
                        .titleColor(Color.WHITE)
                        .iconRes(R.drawable.ic_baseline_create_new_folder_24dp)
                        .customView(view, false)
                        .positiveText(R.string.ok)
                        .onPositive((dialog, which) -> createFolder(newName, dialog, which))
                        .negativeText(R.string.cancel)
                        .onNegative((dialog, which) -> onNewFolderCancel(dialog, which))
                        .autoDismiss(false)
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public final void onDismiss(DialogInterface dialog) {
                                KeyboardUtils.hideKeyboard(newName);
                            }
                        })
                        .cancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                KeyboardUtils.hideKeyboard(newName);
                            }
                        })
                        .build();

                newFolderDialog.show();
                newFolderDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public final void onShow(DialogInterface dialog) {
                        newName.selectAll();
                        KeyboardUtils.showKeyboard(newName);
                    }
                });
                break;
        }
    }

    /**
     * The folder is made directly inside the sketches directory. An empty name, or a mkdir that
     * fails (for example because the folder already exists), shows a toast and keeps the dialog
     * open. Success dismisses it and reloads.
     */
    private void createFolder(EditText newName, MaterialDialog dialog, DialogAction which) {
        if (newName.getText().toString().isEmpty() || !new File(AttachmentStorage.getSketchesDir(), newName.getText().toString()).mkdir()) {
            Toast.makeText(getContext(), R.string.enter_different_folder_name, Toast.LENGTH_SHORT).show();
        } else {
            dialog.dismiss();
            Toast.makeText(getContext(), getString(R.string.folder_name_created, newName.getText()), Toast.LENGTH_SHORT).show();
            loadFiles();
        }
    }

    /**
     * The background task gets the selected items, while the grid drops them at once without
     * waiting for the task. The message is plural when more than one item is selected.
     */
    private void deleteSelectedFiles(MaterialDialog dialog, DialogAction which) {
        if (adapter != null) {
            int deletedMsgId = R.string.file_deleted;
            if (adapter.getSelectedItems().size() > 1) deletedMsgId = R.string.files_deleted;

            new DeleteGalleryItemsTask(adapter.getSelectedItems()).execute();
            // Remove from the highest selected position down so lower positions stay valid
            for (int index = adapter.selectedKeys.size() - 1; index >= 0; index--) {
                // keyAt returns keys in ascending order. With positions 2 and 5 selected, index 1
                // removes 5 first and then index 0 removes 2.
                int position = adapter.selectedKeys.keyAt(index);
                adapter.dataSet.items.remove(position);
                adapter.notifyItemRemoved(position);
            }
            // The keys are cleared before refresh(), so onDestroyActionMode redraws an empty
            // selection.
            adapter.selectedKeys.clear();
            ToolbarHelper.showToolbar(activity.toolbar, false);
            refresh();
            updateEmptyView();
            Snackbar.make(fab, deletedMsgId, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Each delivery builds a new adapter over the list, with an empty list standing in for null,
     * and passes it the restored selection.
     */
    private void updateGallery(GalleryItemList items) {
        if (items == null) {
            items = new GalleryItemList();
        }
        adapter = new SecureGalleryAdapter(getActivity(), this, items, selectedItems);

        filesGridView.setAdapter(adapter);

        // The grid column count comes from the gallery_item_width dimension, passed in pixels.
        AutoFitGridLayoutManager layoutManager = new AutoFitGridLayoutManager((int) getResources().getDimension(R.dimen.gallery_item_width));
        filesGridView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecorator = new DividerItemDecoration(filesGridView.getContext(), layoutManager.getOrientation());
        Drawable ret = ContextCompat.getDrawable(getContext(), R.drawable.sgallery_item_transparent_divider);
        if (ret == null) {
            // A missing divider drawable stops the load with an exception instead of showing a
            // grid without spacing.
            throw new IllegalArgumentException("Drawable cannot be null.");
        } else {
            itemDecorator.setDrawable(ret);
            // One divider only: each load builds a new grid on the same view.
            if (filesGridView.getItemDecorationCount() > 0) filesGridView.removeItemDecorationAt(0);
            filesGridView.addItemDecoration(itemDecorator);
        }

        // A restored, non-empty selection reopens action mode once the new adapter is in place.
        if (selectedItems != null && selectedItems.size() != 0) {
            onReady();
        }

        ToolbarHelper.showToolbar(activity.toolbar, false);
        setContentVisible(true);
        updateEmptyView();
        updateToolbarNavigation();

        // New folders can only be created in the root folder
        if (fab != null && newFolderItem != null) {
            if (isInRootFolder()) {
                fab.addActionItem(newFolderItem);
            } else {
                fab.removeActionItemById(newFolderItem.getId());
            }
        }
    }

    /**
     * Only items whose type is not 0 are counted, so folders are left out. For example, 2 folders
     * and 3 files give a count of 3, and the plural string is chosen for 3.
     */
    private void showExtractDialog(ArrayList<Attachment> attachments, final boolean hasEmptySourcePaths) {
        View view = getLayoutInflater().inflate(R.layout.files_will_be_extracted_dialog, null);
        TextView counterView = (TextView) view.findViewById(R.id.extract_d_files_text_view);
        int filesCount = 0;
        for (Attachment item : attachments) {
            if (item.type != 0) {
                filesCount++;
            }
        }
        counterView.setText(getResources().getQuantityString(R.plurals.extract_number_of_files, filesCount, filesCount));
        // The warning names the public downloads path and appears only when some items have no
        // source path.
        if (hasEmptySourcePaths) {
            TextView warning = (TextView) view.findViewById(R.id.extract_files_no_src_dir);
            warning.setVisibility(View.VISIBLE);
            warning.setText(getString(R.string.some_files_dont_have_original_path, AttachmentStorage.getPublicDownloadsPath()));
        }

        final ArrayList<Attachment> finalAttachments = attachments;
        SecureGalleryFragment fragment = this;
        extractDialog = new MaterialDialog.Builder(getContext())
                .title(R.string.extract_files)
                .titleColor(Color.WHITE)
                .iconRes(R.drawable.ic_file_extract_24dp)
                .customView(view, false)
                .positiveText(R.string.extract)
                .onPositive((dialog, which) -> fragment.onExtractConfirmed(finalAttachments, hasEmptySourcePaths, dialog, which))
                .negativeText(R.string.cancel)
                .onNegative((dialog, which) -> onExtractCancel(dialog, which))
                .autoDismiss(true).canceledOnTouchOutside(false)
                .build();

        extractDialog.show();
    }

    private void onExtractConfirmed(ArrayList<Attachment> attachments, boolean sourcePathsAreEmpty, MaterialDialog dialog, DialogAction which) {
        // The progress total counts every attachment, including folders. The action mode ends once
        // extraction starts.
        showImportProgress(false, 1, attachments.size());
        SecureGalleryAddFilesService.startExtractFiles(getContext(), attachments, sourcePathsAreEmpty);
        refresh();
    }

    private static void onExtractCancel(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    /**
     * As an onEvent handler, this runs on the posting thread, so it must be posted from the main
     * thread because it builds a dialog. Any previous dialog is replaced.
     */
    public void onEvent(final ProgressStartEvent e) {
        if (openFileDialog != null) {
            openFileDialog.dismiss();
            openFileDialog = null;
        }

        SecureGalleryFragment fragment = this;
        // The bar runs from 0 to 100 and starts at the event's progress. The dialog cannot be
        // cancelled, and its cancel button stops currentTask instead.
        openFileDialog = new MaterialDialog.Builder(getContext())
                .title(R.string.opening_file)
                .content(R.string.decrypting_filename, e.title)
                .progress(false, 100, false)
                .negativeText(R.string.cancel).onNegative((dialog, which) -> fragment.cancelCurrentTask(dialog, which))
                .cancelable(false).canceledOnTouchOutside(false)
                .build();
        openFileDialog.setProgress(e.progress);
        openFileDialog.show();
    }

    /**
     * Passing true allows the running task to be interrupted.
     */
    private void cancelCurrentTask(MaterialDialog dialog, DialogAction which) {
        if (currentTask != null) {
            currentTask.cancel(true);
        }
    }

    /**
     * If no dialog is showing, the update builds a fresh one with the same title and progress. An
     * update that arrives without a start event still shows the dialog.
     */
    public void onEvent(final ProgressUpdateEvent e) {
        if (openFileDialog != null && openFileDialog.isShowing()) {
            openFileDialog.setProgress(e.progress);
        } else {
            if (openFileDialog != null) openFileDialog.dismiss();
            onEvent(new ProgressStartEvent(e.title, e.progress));
        }
    }

    /**
     * Closes the progress dialog. Only a successful CLICK_TO_OPEN result opens the file, other
     * successful actions do nothing here, and a failure shows its message in a snackbar on the
     * main fab.
     */
    public void onEvent(final DecryptResultEvent e) {
        if (openFileDialog != null) {
            openFileDialog.dismiss();
            openFileDialog = null;
        }
        if (e.success) {
            if (e.action.equals(DecryptFileTask.AttachmentAction.CLICK_TO_OPEN)) {
                if (adapter != null && e.file != null) {
                    adapter.openDecryptedFile(e.file);
                }
            }
        } else {
            SnackbarUtils.showErrorSnackbar(fab.getMainFab(), e.errorMessage);
        }
    }

    /**
     * Hides the spinner, then asks for storage permissions before offering extraction. hasEmptySourcePaths
     * is passed on as the flag for missing source paths.
     */
    public void onEvent(ExtractItemsEvent event) {
        // Setting alpha to 0 hides the spinner at once.
        progressWheelSecureGallery.setAlpha(0f);
        PermissionUtils.requestTwoPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, R.string.permission_write_for_secure_gallery, filesGridView, new PermissionCallback() {
            @Override
            public final void onPermissionGranted() {
                showExtractDialog(event.items, event.hasEmptySourcePaths);
            }
        });
    }

    /**
     * Holds its views through weak references, so a task that outlives the details dialog keeps no
     * views alive. The fields are written in doInBackground and read in onPostExecute, and
     * AsyncTask makes those writes visible on the main thread.
     */
    static final class FileStatsTask extends AsyncTask {
        private ArrayList<Attachment> files;
        private WeakReference<TextView> textViewRef;
        private WeakReference<View> viewRef;
        private long fileCount;
        private long totalSize;
        private long freeSpace;

        public FileStatsTask(ArrayList<Attachment> files, TextView tv, View progressWheel) {
            this.files = files;
            textViewRef = new WeakReference<>(tv);
            viewRef = new WeakReference<>(progressWheel);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            fileCount = 0L;
            totalSize = 0L;
            for (Attachment attachment : files) {
                File file = attachment.getLocalFile();
                if (file != null) {
                    if (file.exists()) {
                        // A folder adds its size from sizeOfDirectory and the number of its direct entries.
                        // A plain file adds its length and one to the count. For a folder with 3
                        // entries plus one loose file, the count is 4. Null or missing files are
                        // skipped.
                        if (file.isDirectory()) {
                            totalSize += FileUtils.sizeOfDirectory(file);
                            File[] list = file.listFiles();
                            fileCount += list.length;
                        } else {
                            totalSize += file.length();
                            fileCount++;
                        }
                    }
                }
            }

            // Free space is read once, after the loop.
            freeSpace = AttachmentStorage.getAvailableExternalBytes();

            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            TextView tv = (TextView) textViewRef.get();
            View progressWheel = (View) viewRef.get();
            // Writes the result only if both views are still reachable. The size values are
            // formatted through byteCountToDisplaySize.
            if (tv != null && progressWheel != null) {
                progressWheel.setVisibility(View.GONE);
                String msg = tv.getResources().getString(R.string.details_content, fileCount, FileUtils.byteCountToDisplaySize(totalSize), FileUtils.byteCountToDisplaySize(freeSpace));
                tv.setText(msg);
                tv.setVisibility(View.VISIBLE);
            }
        }
    }
}
