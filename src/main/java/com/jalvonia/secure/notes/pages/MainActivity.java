/*
 * Runs the app's main screen. It picks the content fragment (note list, cards or secure gallery),
 * routes launch and new intents to the note list or editor, and walks back presses through the
 * sketch, editor, drawer and gallery before a double-press exit. It also drives the welcome tour,
 * the lock screen, a once-a-day update check and an ad-consent request. Lifecycle pairing matters:
 * onCreate registers the screen-off receiver and onDestroy removes it, and onStart registers
 * EventBus and the local backup receiver. onStop unregisters EventBus. LockScreenManager's static
 * flags carry the unlocked state across recreation through onSaveInstanceState and onCreate.
 */
package com.jalvonia.secure.notes.pages;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.google.ads.consent.ConsentInformation;
import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.intro.WelcomeIntroActivity;
import com.jalvonia.secure.notes.lock.AKProvider;
import com.jalvonia.secure.notes.lock.LockTypeChooserActivity;
import com.leinardi.android.speeddial.SpeedDialView;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import unnamed.AlbumUtils;
import unnamed.AttachmentStorage;
import unnamed.BackgroundSubscribeTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import unnamed.BaseNoteWidget;
import unnamed.BillingManager;
import unnamed.CodeSelection;
import unnamed.ConsentInfoListener;
import unnamed.ConsentManager;
import unnamed.DataChangedEvent;
import unnamed.DeleteNotesTask;
import unnamed.DeviceCapabilities;
import de.greenrobot.event.EventBus;
import unnamed.FileAttachment;
import unnamed.FileEncryptor;
import unnamed.FlagEvent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import unnamed.IntentUtils;
import unnamed.LabelEntry;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LockScreenManager;
import unnamed.MediaUtils;
import unnamed.NavigationActivity;
import unnamed.NavigationDrawerFragment;
import unnamed.NavigationUtils;
import unnamed.Note;
import unnamed.NotesChangedEvent;
import unnamed.PendingTask;
import unnamed.RatingDialog;
import unnamed.ScreenOffReceiver;
import unnamed.SecretKeyManager;
import unnamed.SnackbarUtils;
import unnamed.StatusMessageEvent;
import unnamed.SuccessListener;
import unnamed.ExportResultEvent;
import unnamed.UpdateClient;
import unnamed.UpdateListener;
import unnamed.UpdateManager;
import unnamed.UpdateRequester;
import unnamed.UpdateResult;
import unnamed.UpdateState;
import unnamed.WelcomeKeyUtils;
import unnamed.WelcomePrefs;
import unnamed.WelcomeScreenHelper;

/**
 * Acts as a CodeSelection.DrawerListener by forwarding the selected code to whichever list or
 * detail fragment sits in the container.
 */
public class MainActivity extends NavigationActivity implements CodeSelection.DrawerListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the layout inflates with it.
        setTheme(R.style.EliteNotesTheme_ApiSpec);
        setContentView(R.layout.activity_main);
        WelcomeIntroActivity.createWelcomeNotes();
        if (savedInstanceState != null) {
            // The unlocked flag survives recreation only if it was saved as true and no recheck is
            // pending. For example, saved true with needsRecheck true gives false, so the lock is
            // required again.
            LockScreenManager.unlocked = savedInstanceState.getBoolean("key_for_saved_instance_state_to_store_is_on_start_unlocked_value", false) && !LockScreenManager.needsRecheck;
        }
        // The recheck request is consumed here, so it affects only this one restore.
        LockScreenManager.needsRecheck = false;
        ButterKnife.bind(this);
        // Called for its side effect of filling fragmentManagerCache; the return value is ignored.
        fragmentManager();

        // Init navigation drawer fragment.
        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment) fragmentManager().findFragmentById(R.id.navigation_drawer);
        // After recreation the fragment manager restores the drawer fragment itself, so a new one
        // is added only on first creation.
        if (drawerFragment == null) {
            fragmentManager().beginTransaction().replace(R.id.navigation_drawer, new NavigationDrawerFragment(), "fragment_drawer").commit();
        }

        // Init container fragment.
        FragmentTransaction fragmentTransaction = fragmentManager().beginTransaction();
        // Navigation index 6 selects the gallery, 5 selects cards, and any other index selects the
        // note list. The tag lookups keep a restored fragment instead of replacing it.
        if (NavigationUtils.getNavigationIndex() == 6) {
            if (fragmentManager().findFragmentByTag("fragment_secure_gallery") == null) {
                fragmentTransaction.replace(R.id.fragment_container, new SecureGalleryFragment(), "fragment_secure_gallery").commit();
            }
        } else if (NavigationUtils.getNavigationIndex() == 5) {
            if (fragmentManager().findFragmentByTag("fragment_credit_card") == null) {
                fragmentTransaction.replace(R.id.fragment_container, new CardListFragment(), "fragment_credit_card").commit();
            }
        } else {
            if (fragmentManager().findFragmentByTag("fragment_list") == null) {
                fragmentTransaction.replace(R.id.fragment_container, new NoteListFragment(), "fragment_list").commit();
            }
        }
        // Commits are queued in order, so any list or detail fragment that handleIntent commits
        // lands after the default container fragment chosen above and replaces it.
        handleIntent();
        setSupportActionBar(toolbar);
        // Home-as-up is enabled and its arrow is replaced by a menu icon.
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar();
        getDelegate().getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_menu_24px);
        if (WelcomeIntroActivity.isTourIncomplete()) {
            welcomeHelper = new WelcomeScreenHelper(this, WelcomeIntroActivity.class);
            // Show the welcome screen once, unless it was already started or completed.
            if (!welcomeHelper.started) {
                // The started flag is restored from saved state, so recreating the activity while
                // the welcome screen is up does not launch it a second time.
                welcomeHelper.started = savedInstanceState != null && savedInstanceState.getBoolean("com.stephentuso.welcome.welcome_screen_started", false);
            }
            boolean showWelcome;
            if (!welcomeHelper.started) {
                Context welcomeContext = welcomeHelper.activity;
                String welcomeKey = WelcomeKeyUtils.getKey(welcomeHelper.welcomeActivityClass);
                // The welcome screen is shown only when it has not started and the preference file
                // holds no true completed flag for this welcome activity's key.
                showWelcome = !welcomeContext.getSharedPreferences("com.stephentuso.welcome", 0).getBoolean(WelcomePrefs.getCompletedKey(welcomeKey), false);
            } else {
                showWelcome = false;
            }
            if (showWelcome) {
                welcomeHelper.started = true;
                Intent welcomeIntent = new Intent(welcomeHelper.activity, welcomeHelper.welcomeActivityClass);
                // Request code 1 has no case in handleRequest, so its result falls to the default
                // branch.
                welcomeHelper.activity.startActivityForResult(welcomeIntent, 1);
            }
        }
        // Once the tour is finished, a missing password sends the user to the lock type chooser.
        if (!WelcomeIntroActivity.isTourIncomplete() && LockTypeChooserActivity.isNoPasswordSet()) {
            LockTypeChooserActivity.start(this, true);
        }
        if (screenOffReceiver == null) {
            screenOffReceiver = new ScreenOffReceiver();
        }
        // Registered on every creation of this instance and unregistered and nulled in onDestroy,
        // so each instance holds exactly one registration.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        SharedPreferences settings = AppCustom.getAppPreferences();
        long millis = settings.getLong("lastTimeWeCheckedForUpdates", 0);
        long now = System.currentTimeMillis();
        // The window is 1000 × 60 × 60 × 24 = 86,400,000 ms. With no stored value the default 0
        // makes the check due. The new timestamp is saved before the request, so a failed check
        // still waits a full day.
        boolean updateCheckDue = now - millis > 1000 * 60 * 60 * 24;
        if (updateCheckDue) {
            settings.edit().putLong("lastTimeWeCheckedForUpdates", now).apply();
        }
        if (updateCheckDue) {
            Context context = AppCustom.getAppContext();
            UpdateClient updateClient = new UpdateClient(context);
            // appUpdateManager and updateListener are set only on this path. onResume and
            // unregisterUpdateListener check for null because of this.
            appUpdateManager = new UpdateRequester(updateClient, context);
            PendingTask appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            // This listener is registered only in startUpdateFlow's type-0 branch. Install status
            // 11 triggers the downloaded snackbar.
            updateListener = new UpdateListener() {
                @Override
                public final void onStateUpdate(Object state) {
                    if (((UpdateState) state).installStatus == 11) {
                        showUpdateDownloadedSnackbar();
                    }
                }
            };
            // The update info result is handed to startUpdateFlow, which decides whether to start
            // a flow.
            appUpdateInfoTask.addOnSuccessListener((SuccessListener<UpdateResult>) result -> startUpdateFlow(result));
        }
        ConsentManager consentManager=new ConsentManager(this);
        // Consent is requested only when ads have not been removed and the build is not a debug
        // build.
        if (!BillingManager.isAdsRemoved() && !AppCustom.isDebugBuild()) {
            ConsentInformation consentInformation = ConsentInformation.getInstance(consentManager.context);
            // A single-element id list, built by AKProvider.transform from
            // consentManager.dataBytes, is passed to the update task.
            String[] publisherIds = {AKProvider.transform(consentManager.dataBytes)};
            ConsentInfoListener listener = new ConsentInfoListener(consentManager);
            if (!consentInformation.isTestDevice()) {
                String deviceId = consentInformation.getHashedDeviceId();

                int length = String.valueOf(deviceId).length();
                StringBuilder stringBuilder = new StringBuilder(length + 93);
                stringBuilder.append("Use ConsentInformation.getInstance(context).addTestDevice(\"").append(deviceId)
                        .append("\") to get test ads on this device.");
            }
            // The task runs with no varargs, and its outcome is delivered to the
            // ConsentInfoListener wrapping consentManager.
            ConsentInformation.ConsentInfoUpdateTask task = new ConsentInformation.ConsentInfoUpdateTask("https://adservice.google.com/getconfig/pubvendors", consentInformation, Arrays.asList(publisherIds), listener);
            Void[] voids = new Void[0];
            task.execute(voids);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the unregister in onStop, so the onEvent handlers receive events only while
        // the activity is started.
        EventBus.getDefault().register(this);
        // The backup receiver stays registered until onDestroy; it is removed first so that each
        // start leaves one registration.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(backupRestoreReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(backupRestoreReceiver, new IntentFilter("backupRestoreCompleted"));
        // The lock check runs on every start, after the receivers are in place.
        LockScreenManager.requireUnlock(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume while a check from this instance exists, the current update state is
        // fetched again and passed to handleUpdateState.
        if (appUpdateManager != null) {
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener((SuccessListener<UpdateResult>) this::handleUpdateState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Remove the backup receiver from the local broadcasts.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(backupRestoreReceiver);
        // The pending lock callback is cleared so it is not run against a destroyed activity.
        LockScreenManager.clearPendingCallback(MainActivity.this);
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
        if (dialog != null) {
            // The rating dialog is dismissed so it does not outlive the activity's window.
            dialog.dismiss();
        }
        unregisterUpdateListener();
        // Only a real finish clears the temp dir. A configuration change keeps the decrypted share
        // copies made by sharedUri.
        if (isFinishing()) { //cleanup temp dir when finally closed
            AttachmentStorage.clearTempDir();
        }
        super.onDestroy();
    }

    /**
     * An EventBus handler, matched by the onEvent name and event type. A null message is ignored.
     */
    public void onEvent(StatusMessageEvent event) {
        if (event.message != null) {
                SnackbarUtils.showSnackbar(this, event.message);
        }
    }

    /**
     * An EventBus handler that shows the export outcome as a snackbar.
     */
    public void onEvent(ExportResultEvent event) {
        SnackbarUtils.showExportResult(this, event);
    }

    private FragmentManager fragmentManagerCache;

    /**
     * Fetches the support fragment manager lazily on first call and returns the cached one after
     * that.
     */
    public final FragmentManager fragmentManager() {
        if (this.fragmentManagerCache == null) {
            this.fragmentManagerCache = getSupportFragmentManager();
        }
        return this.fragmentManagerCache;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A null action is replaced because handleIntent returns early on null. The replacement
        // matches none of handleIntent's branches, so it reaches the end without acting.
        if (intent.getAction() == null) {
            intent.setAction("action_start_app");
        }
        super.onNewIntent(intent);
        // setIntent makes getIntent inside handleIntent see the new intent rather than the launch
        // one.
        setIntent(intent);
        handleIntent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        handleRequest(requestCode, resultCode);
    }

    /**
     * Request 2 reports a category save (RESULT_OK) or delete (RESULT_DELETED), and other results
     * are ignored. Request 100 posts a FlagEvent carrying whether the result was OK. Request 530
     * with any non-OK result detaches the update listener.
     */
    private void handleRequest(int request, int result) {
        switch (request) {
            case 2:
                switch (result) {
                    case Activity.RESULT_OK:
                        postCategoryChanged(getString(R.string.category_saved));
                        break;
                    case CategoryActivity.RESULT_DELETED:
                        postCategoryChanged(getString(R.string.category_deleted));
                        break;
                }
                break;
            case 100:
                if (result == Activity.RESULT_OK) {
                    EventBus.getDefault().post(new FlagEvent(true));
                } else {
                    EventBus.getDefault().post(new FlagEvent(false));
                }
                break;
            case 530:
                if (result != Activity.RESULT_OK) {
                    unregisterUpdateListener();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts a data change, a status message that onEvent shows as a snackbar while registered, and
     * a sticky NotesChangedEvent that subscribers registering later still receive.
     */
    private static void postCategoryChanged(String statusMessage) {
        EventBus.getDefault().post(new DataChangedEvent());
        EventBus.getDefault().post(new StatusMessageEvent(statusMessage));
        EventBus.getDefault().postSticky(new NotesChangedEvent());
    }

    /**
     * @param activity the activity
     * @param fragmentClass the desired fragment type
     * @return the current fragment if compatible, otherwise {@code null}
     */
    private static Fragment findFragmentOfType(FragmentActivity activity, Object fragmentClass) {
        Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The class is compared with equals, so a subclass of the requested type does not match
        // and yields null.
        if (currentFragment == null || !fragmentClass.equals(currentFragment.getClass())) {
            return null;
        }
        return currentFragment;
    }

    @Override
    public void onBackPressed() {
        // Leave the app when the lock screen is showing.
        if (fragmentManager().findFragmentById(R.id.lock_screen_container) != null) {
            // With the lock screen up, back closes every activity of this task affinity instead of
            // revealing content.
            finishAffinity();
            return;
        }

        // A sketch is saved on back: its bitmap is written as PNG to the EXTRA_OUTPUT URI from the
        // fragment's arguments. PNG is lossless, so the quality value 90 has no effect.
        SketchFragment sketchFragment = (SketchFragment) MainActivity
                .findFragmentOfType(this, SketchFragment.class);
        if (sketchFragment != null) {
            Bitmap image = sketchFragment.mSketchView.getBitmap();
            Bundle extras = sketchFragment.getArguments();
            if (image != null && extras != null) {
                Uri capturedImage = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
                if (capturedImage != null) {
                    OutputStream outputStream = null;
                    try {
                        outputStream = sketchFragment.getContext().getContentResolver().openOutputStream(capturedImage);
                        // pendingImageUri is set only after compress returns without throwing, so
                        // a failed write leaves the previous value.
                        image.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                        ((MainActivity) sketchFragment.getActivity()).pendingImageUri = capturedImage;
                    } catch (Exception ex) {
                        // Any failure shows an error snackbar, but the sketch is still popped
                        // below.
                        SnackbarUtils.showSnackbar(sketchFragment.getActivity(), R.string.error);
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Restore free rotation when leaving the sketch.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            // Popping the back stack returns to the screen that opened the sketch, whether or not
            // the save succeeded.
            fragmentManager().popBackStack();
            return;
        }
        NoteDetailFragment noteDetailFragment = (NoteDetailFragment) MainActivity
                .findFragmentOfType(this, NoteDetailFragment.class);
        if (noteDetailFragment != null) {
            // In attachment-menu mode, back only leaves that mode. Otherwise goBack runs only when
            // the fragment is attached.
            if (noteDetailFragment.editState.mode == NoteDetailFragment.EditState.ATTACHMENT_MENU) {
                noteDetailFragment.exitMode();
            } else if (noteDetailFragment.isAdded()) {
                noteDetailFragment.goBack();
            }
            return;
        }
        // The list and card screens consume back only to close an open drawer. Otherwise control
        // falls through to the exit logic.
        if (MainActivity.findFragmentOfType(this, NoteListFragment.class) != null
                && drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        if (MainActivity.findFragmentOfType(this, CardListFragment.class) != null
                && drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        SecureGalleryFragment secureGalleryFragment = (SecureGalleryFragment) MainActivity
                .findFragmentOfType(this, SecureGalleryFragment.class);
        // The gallery consumes back in this order: open drawer, open speed dial, then a subfolder
        // back to root. Only at root with both closed does back fall through.
        if (secureGalleryFragment != null) {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
                return;
            }
            SpeedDialView fab = secureGalleryFragment.fab;
            if (fab != null && fab.isOpen()) {
                fab.close(true);
                return;
            }

            if (!secureGalleryFragment.isInRootFolder()) {
                secureGalleryFragment.navigateToRoot();
                return;
            }
        }

        // so we have nothing to return to, do the double back trick
        if (lastBackPressTime + BACK_PRESS_DELAY >= System.currentTimeMillis()) {
            // The unlocked flag is cleared before exiting, so the next launch asks for unlock.
            LockScreenManager.unlocked = false;
            super.onBackPressed();
        } else {
            lastBackPressTime = System.currentTimeMillis();
            // The icon variant follows DeviceCapabilities.usesDarkIcons.
            SnackbarUtils.showSnackbar(this, R.string.press_again_to_exit,
                    DeviceCapabilities.usesDarkIcons() ? R.drawable.ic_exit_to_app_24px : R.drawable.baseline_exit_to_app_white_24);
        }
    }

    /**
     * Window in milliseconds in which a second back press exits.
     */
    private static final int BACK_PRESS_DELAY = 2000;

    private long lastBackPressTime;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("navigationTmp", navigationTmp);
        // Read back in onCreate, where a pending recheck can override it.
        outState.putBoolean("key_for_saved_instance_state_to_store_is_on_start_unlocked_value", LockScreenManager.unlocked);
        if (welcomeHelper != null) {
            // Saved only while a welcome helper exists, which is only while the tour is
            // incomplete.
            outState.putBoolean("com.stephentuso.welcome.welcome_screen_started", welcomeHelper.started);
        }
        super.onSaveInstanceState(outState);
    }


    /**
     * Acts on the action of the current intent.
     */
    private void handleIntent() {
        // Actions are checked in a fixed order: restart, open or create a note, widget list,
        // share-and-exit, view, shortcut widget.
        Intent intent = getIntent();

        if (intent.getAction() == null) {
            return;
        }

        // restart requested
        if ("action_restart_app".equals(intent.getAction())) {
            // A restart request returns at once, so no fragment changes are made.
            DeviceCapabilities.restartApp(getApplicationContext());
            return;
        }

        // proceed to note editor if intent tells us to open or make a note
        if (isNoteCreationAction(intent)) {
            // The note comes from the "note" extra, or else is loaded by "note_id" (default 0). If
            // the detail fragment already holds a note AlbumUtils counts as the same, nothing
            // happens. Otherwise the detail opens with that note or a new empty one.
            Note note = intent.getParcelableExtra("note");
            if (note == null) {
                note = DbHelper.getInstance().getNote(intent.getLongExtra("note_id", 0));
            }
            if (note != null) {
                if (hasDetailFor(note)) {
                    return;
                }
            }
            showNoteDetail(note == null ? new Note() : note);
            return;
        }

        // now go to list if that was requested from the intent
        if (isWidgetShowList(intent)) {
            // The navigation code is chosen from the widget first, then a fresh list is shown.
            // This branch does not return, but its action cannot match the later checks.
            handleWidgetIntent(intent);
            showNoteList();
        }

        // handle 3rd party note sharing
        if ("action_send_and_exit".equals(intent.getAction())) {
            // Shared text is saved as a new note and the activity finishes without showing
            // anything.
            handleSendAndExit(intent);
            return;
        }

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            showNoteList();
            return;
        }

        if ("action_shortcut_widget".equals(intent.getAction())) {
            showNoteDetail(new Note());
        }
    }

    /**
     * On completion this receiver closes the drawer and shows a long snackbar. It restarts the app
     * only when that snackbar is dismissed, so the message is seen first.
     */
    private BroadcastReceiver backupRestoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().equals("backupRestoreCompleted")) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                // The action is blanked on the received intent object, so that object no longer
                // passes the check above.
                intent.setAction("");
                String message = getString(R.string.data_import_completed) + ". " + getString(R.string.restarting);
                Snackbar snackbar = SnackbarUtils.makeSnackbar(MainActivity.this, message, Snackbar.LENGTH_LONG);
                snackbar.addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            // All of the app's notifications are cancelled before the restart.
                            notificationManager.cancelAll();
                        }
                        DeviceCapabilities.restartApp(getApplicationContext());
                        super.onDismissed(transientBottomBar, event);
                    }
                });
                snackbar.show();
            }
        }
    };

    private void handleWidgetIntent(Intent intent) {
        // A missing "widget_id" means no widget, so the navigation selection is left unchanged
        // (the caller still shows the list).
        int appWidgetId = intent.getIntExtra("widget_id", -1);
        if (appWidgetId == -1) {
            return;
        }
        // The default is listCodes[0]. A category widget uses its category id as the code unless
        // that id is -1, and a reminders widget uses listCodes[2]. For example, category id 42
        // selects "42".
        String[] listCodes = getResources().getStringArray(R.array.navigation_list_codes);
        String code = listCodes[0];
        switch (BaseNoteWidget.getWidgetType(appWidgetId)) {
            case BaseNoteWidget.WidgetType.CATEGORY:
                long categoryId = BaseNoteWidget.getCategoryId(appWidgetId);
                if (categoryId != -1) {
                    code = Long.toString(categoryId);
                }
                break;
            case BaseNoteWidget.WidgetType.REMINDERS:
                code = listCodes[2];
                break;
        }
        selectNavigation(code);
    }

    private void handleSendAndExit(Intent intent) {
        Note note = new Note();
        // Either extra may be absent, in which case the title or content is set from a null lookup
        // result.
        note.setTitle(intent.getStringExtra(Intent.EXTRA_SUBJECT));
        note.setContent(intent.getStringExtra(Intent.EXTRA_TEXT));
        DbHelper.getInstance().updateNote(note, true);
        finish();
    }

    private static boolean isWidgetShowList(Intent intent) {
        return "action_widget_show_list".equals(intent.getAction());
    }

    /**
     * Whether the intent asks to open or create a note.
     */
    private static boolean isNoteCreationAction(Intent intent) {
        // The send actions count only when the intent carries a MIME type. The last clause also
        // accepts any action that merely contains "action_notification_click". handleIntent has
        // already returned on a null action, so contains is never called on null.
        return "action_shortcut".equals(intent.getAction())
                || "new_note_is_created_from_list_fragment".equals(intent.getAction())
                || "new_list_note_is_created".equals(intent.getAction())
                || "action_take_photo".equals(intent.getAction())
                || "action_create_new_note_and_start_audio_recording".equals(intent.getAction())
                || "action_notification_click".equals(intent.getAction())
                || "action_widget".equals(intent.getAction())
                || "action_widget_checklist".equals(intent.getAction())
                || "action_widget_sketch".equals(intent.getAction())
                || "action_widget_record_voice".equals(intent.getAction())
                || "action_widget_take_photo".equals(intent.getAction())
                // Shared from other apps.
                || ((Intent.ACTION_SEND.equals(intent.getAction())
                || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())
                || "com.google.android.gm.action.AUTO_SEND".equals(intent.getAction()))
                && intent.getType() != null)
                || intent.getAction().contains("action_notification_click");
    }

    private boolean hasDetailFor(Note note) {
        NoteDetailFragment fragment = (NoteDetailFragment) fragmentManager()
                .findFragmentByTag("fragment_detail");
        // Only the fragment tagged "fragment_detail" is compared, and only through
        // AlbumUtils.isSameAlbum.
        if ((fragment != null) && AlbumUtils.isSameAlbum(note, fragment.note)) {
            return true;
        }
        return false;
    }

    private void showNoteList() {
        FragmentTransaction ft = fragmentManager().beginTransaction();
        addTransitions(ft);
        // The list replaces the container without a back-stack entry. executePendingTransactions
        // runs the commit now, so the list is in place when the method returns.
        ft.replace(R.id.fragment_container, new NoteListFragment(), "fragment_list").commit();
        fragmentManager().executePendingTransactions();
    }

    public final void showNoteDetail(Note note) {
        FragmentTransaction ft = fragmentManager().beginTransaction();
        addTransitions(ft);
        NoteDetailFragment detailFragment = new NoteDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("note", note);
        detailFragment.setArguments(bundle);
        Fragment fragment = fragmentManager().findFragmentByTag("fragment_detail");
        // With no detail showing, the detail is added over the current content on the back stack.
        // With one showing, popBackStackImmediate first removes the old entry, so details do not
        // pile up behind each other.
        if (fragment == null) {
            ft.replace(R.id.fragment_container, detailFragment, "fragment_detail")
                    .addToBackStack("fragment_list").commit();
        } else {
            fragmentManager().popBackStackImmediate();
            ft.replace(R.id.fragment_container, detailFragment, "fragment_detail")
                    .addToBackStack("fragment_detail").commit();
        }
    }

    public final void shareNote(Note note) {
        String title = note.getTitle();
        // The body is the title, the platform line separator, then the content.
        String body = title + System.getProperty("line.separator") + note.getContent();
        Intent intent = new Intent();
        // No attachments gives text/plain. One attachment uses its own MIME type as a single
        // stream. Several use SEND_MULTIPLE with a URI list.
        if (note.getAttachments().size() == 0) {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
        } else if (note.getAttachments().size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType(note.getAttachments().get(0).mimeType);
            intent.putExtra(Intent.EXTRA_STREAM,
                    sharedUri(note.getAttachments().get(0)));
        } else if (note.getAttachments().size() > 1) {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> uris = new ArrayList<>();
            HashMap<String, Boolean> fileExtensions = new HashMap<>();
            for (FileAttachment attachment : note.getAttachments()) {
                uris.add(sharedUri(attachment));
                fileExtensions.put(attachment.mimeType, true);
            }
            //In case we don't have same attachments of the same type
            if (fileExtensions.size() > 1) {
                intent.setType("*/*");
            } else {
                intent.setType((String) fileExtensions.keySet().toArray()[0]);
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // The grant flags let the chosen app open the attachment stream URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(Intent.createChooser(intent,
                getResources().getString(R.string.share_message_chooser)));
    }

    /**
     * Attachments are stored encrypted (the stored uri would share the encrypted bytes): the
     * receiving app gets a decrypted copy in the temp dir, as the gallery shares its images.
     */
    private static Uri sharedUri(FileAttachment attachment) {
        try {
            // Only files MediaUtils reports as cached are processed into the temp file. An
            // exception is printed, and the temp URI is returned in every case.
            if (MediaUtils.isCachedFile(attachment.getUri()))
                FileEncryptor.processFile(AttachmentStorage.getAttachmentFile(attachment.getUri()), AttachmentStorage.getTempAttachmentFile(attachment), false, new SecretKeyManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AttachmentStorage.getSharableTempUri(attachment.getUri());
    }

    /**
     * The single note goes to DeleteNotesTask as a one-element list. onNotesChanged is called
     * right after execute, not after the task finishes.
     */
    public final void deleteNote(Note note) {
        ArrayList<Note> notesToDelete = new ArrayList<>();
        notesToDelete.add(note);
        new DeleteNotesTask(notesToDelete).execute();
        NavigationActivity.onNotesChanged(this);
    }

    private UpdateManager appUpdateManager;

    private UpdateListener updateListener;

    public static void runBackgroundTask() {
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing on
        // the serial default executor.
        new BackgroundSubscribeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    ScreenOffReceiver screenOffReceiver;

    public static boolean isDrawerAllowed() {
        // True for navigation indexes 0, 4, 5 and 7, and false for every other index.
        return (NavigationUtils.getNavigationIndex() == 0 || NavigationUtils.getNavigationIndex() == 4 || NavigationUtils.getNavigationIndex() == 5) || NavigationUtils.getNavigationIndex() == 7;
    }

    public final void lockDrawer() {
        // Checked for null because the field is public and may not be assigned.
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public final void unlockDrawer() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public final void setActiveCodeById(int id) {
        Fragment fragment = fragmentManager().findFragmentById(R.id.fragment_container);
        String code = String.valueOf(id);
        if (fragment instanceof NoteListFragment) {
            ((NoteListFragment) fragment).setCode(code);
        } else if (fragment instanceof NoteDetailFragment) {
            ((NoteDetailFragment) fragment).setCode(code);
        }
    }

    @Override
    public final void resetActiveCode() {
        Fragment fragment = fragmentManager().findFragmentById(R.id.fragment_container);
        String code = "0";
        if (fragment instanceof NoteListFragment) {
            ((NoteListFragment) fragment).setCode(code);
        } else if (fragment instanceof NoteDetailFragment) {
            ((NoteDetailFragment) fragment).setCode(code);
        }
    }

    /**
     * Used by back handling, the backup receiver and as the anchor for the update snackbar.
     */
    public DrawerLayout drawerLayout;

    /**
     * Kept so onDestroy can dismiss a dialog that is still showing.
     */
    private RatingDialog dialog;

    Toolbar toolbar;

    /**
     * Set after a sketch is written to its output URI in onBackPressed.
     */
    public Uri pendingImageUri;

    /**
     * Created only while the welcome tour is incomplete. onSaveInstanceState checks it for null.
     */
    private WelcomeScreenHelper welcomeHelper;

    public final void showRateDialog() {
        // Returns without building anything when RatingDialog reports it should not be shown.
        if (!RatingDialog.shouldShowRateDialog()) {
            return;
        }
        RatingDialog.Builder builder = new RatingDialog.Builder(this);
        builder.feedbackListener = new RatingDialog.Builder.FeedbackListener() {
            @Override
            public final void onFeedback(String email) {
                // Feedback from the dialog is passed on as an email through IntentUtils.
                IntentUtils.sendFeedbackEmail(MainActivity.this, email);
            }
        };
        dialog = builder.create();
        dialog.show();
    }

    private void startUpdateFlow(UpdateResult info) {
        // Acts only when availability is 2. Type 0 is preferred, and its listener is registered
        // before the flow starts so status changes are caught. A send failure detaches that
        // listener. Otherwise type 1 runs without a listener.
        if (info.updateAvailability == 2) {
            if (info.isUpdateTypeAllowed(0)) {
                appUpdateManager.registerListener(updateListener);
                try {
                    appUpdateManager.startUpdateFlowForResult(info, 0, this);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                    unregisterUpdateListener();
                }
            } else if (info.isUpdateTypeAllowed(1)) {
                startFlexibleUpdate(info);
            }
        }
    }

    private void startFlexibleUpdate(UpdateResult info) {
        try {
            // A send failure is only printed. No listener was registered on this path, so none
            // needs removing.
            appUpdateManager.startUpdateFlowForResult(info, 1, this);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    final void showUpdateDownloadedSnackbar() {
        // An indefinite snackbar stays until acted on or replaced. Its Restart action calls
        // completeUpdate.
        Snackbar snackbar = Snackbar.make(drawerLayout,
                getString(R.string.update_downloaded), Snackbar.LENGTH_INDEFINITE
        );

        snackbar.setAction(R.string.restart,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appUpdateManager.completeUpdate();
                    }
                }
        );
        snackbar.setActionTextColor(getResources().getColor(R.color.action_color));
        snackbar.show();
        // The listener is removed after the first snackbar, so later status callbacks do not show
        // it again.
        unregisterUpdateListener();
    }

    private void handleUpdateState(UpdateResult result) {
        // Both checks are independent: status 11 shows the snackbar, and availability 3 starts a
        // type-1 flow again.
        if (result.installStatus == 11) {
            showUpdateDownloadedSnackbar();
        }
        if (result.updateAvailability == 3) {
            startFlexibleUpdate(result);
        }
    }

    private void unregisterUpdateListener() {
        // Both fields exist only after a due update check in onCreate, so either may be null here.
        if (appUpdateManager != null && updateListener != null) {
            appUpdateManager.unregisterListener(updateListener);
        }
    }
}
