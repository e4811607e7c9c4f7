/*
 * Creates and shows snackbars for activities and floating action buttons, optionally with an icon
 * before the text. For activities, makeSnackbar picks the anchor view and bottom margin from the
 * activity type and, in MainActivity, from the fragment in fragment_container, so the bar clears
 * bottom bars and panels. Only MainActivity and PhotoGalleryActivity get a snackbar, and null or
 * finishing activities are skipped. showExportResult adds an action that opens the public
 * downloads folder when some app can handle it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.gallery.PhotoGalleryActivity;
import com.jalvonia.secure.notes.pages.AppCustom;
import com.jalvonia.secure.notes.pages.CardListFragment;
import com.jalvonia.secure.notes.pages.MainActivity;
import com.jalvonia.secure.notes.pages.NoteDetailFragment;
import com.jalvonia.secure.notes.pages.NoteListFragment;
import com.jalvonia.secure.notes.pages.SecureGalleryFragment;

public abstract class SnackbarUtils {

    /**
     * Resolves the string and delegates; icon id 0 means no icon throughout this class.
     */
    public static void showSnackbar(Activity activity, int stringId) {
        if (activity != null && !activity.isFinishing()) {
            showSnackbar(activity, activity.getString(stringId), 0);
        }
    }

    public static void showSnackbar(Activity activity, int stringId, int iconResourceId) {
        if (activity != null && !activity.isFinishing()) {
            showSnackbar(activity, activity.getString(stringId), iconResourceId);
        }
    }

    public static void showSnackbar(Activity activity, String message) {
        if (activity != null && !activity.isFinishing()) {
            showSnackbar(activity, message, 0);
        }
    }

    /**
     * No null check here, because makeSnackbar already returns null for a null or finishing
     * activity or an unsupported activity type.
     */
    public static void showSnackbar(Activity activity, String message, int iconResourceId) {
        Snackbar snackbar = makeSnackbar(activity, message, iconResourceId);
        if (snackbar != null) {
            snackbar.show();
        }
    }

    /**
     * The floating action button variants resolve strings through the application context, so they
     * need no activity; a null view shows nothing.
     */
    public static void showSnackbar(FloatingActionButton view, int stringId) {
        Context context = AppCustom.getAppContext();
        Snackbar snackbar = createSnackbar(view, context.getString(stringId), 0);
        if (snackbar != null) {
            snackbar.show();
        }
    }

    public static void showSnackbar(FloatingActionButton view, String message) {
        Snackbar snackbar = createSnackbar(view, message, 0);
        if (snackbar != null) {
            snackbar.show();
        }
    }

    public static void showSnackbar(FloatingActionButton view, int stringId, int iconResourceId) {
        Context context = AppCustom.getAppContext();
        Snackbar snackbar = createSnackbar(view, context.getString(stringId), iconResourceId);
        if (snackbar != null) {
            snackbar.show();
        }
    }

    public static void showErrorSnackbar(FloatingActionButton view, String message) {
        int iconResourceId = R.drawable.ic_baseline_error_outline_24px;
        Snackbar snackbar = createSnackbar(view, message, iconResourceId);
        if (snackbar != null) {
            snackbar.show();
        }
    }

    private static Snackbar createSnackbar(FloatingActionButton view, String message,
                                           int iconResourceId) {
        if (view == null) {
            return null;
        }

        // The floating action button variants always use LENGTH_LONG.
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);

        if (iconResourceId != 0) {
            snackbar = setSnackbarIcon(snackbar, iconResourceId);
        }
        return snackbar;
    }

    public static Snackbar makeSnackbar(Activity activity, String message, int iconResourceId) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        Snackbar snackbar = null;
        int length = Snackbar.LENGTH_LONG;
        // Only the press-again-to-exit hint is shown briefly; message must be non-null or equals
        // throws NullPointerException.
        if (message.equals(activity.getString(R.string.press_again_to_exit))) {
            length = Snackbar.LENGTH_SHORT;
        }

        // Any other activity type leaves snackbar null, and setSnackbarIcon passes null through.
        if (activity instanceof MainActivity) {
            snackbar = createMainSnackbar((MainActivity) activity, message, length);
        } else if (activity instanceof PhotoGalleryActivity) {
            snackbar = createGallerySnackbar((PhotoGalleryActivity) activity, message, length);
        }

        // Set the snackbar's icon
        if (iconResourceId != 0) {
            snackbar = setSnackbarIcon(snackbar, iconResourceId);
        }

        return snackbar;
    }

    private static Snackbar createMainSnackbar(MainActivity activity, String message, int length) {
        Snackbar snackbar;
        int bottomMargin = 0;

        Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The bottom margin applies only while the list's bottom bar is visible and
        // the drawer is closed.
        if (currentFragment instanceof NoteListFragment &&
                ((NoteListFragment) currentFragment).bottomBar.getVisibility() == View.VISIBLE &&
                !activity.drawerLayout.isDrawerOpen(GravityCompat.START)) {

            NoteListFragment noteListFragment = (NoteListFragment) currentFragment;
            snackbar = Snackbar.make(activity.drawerLayout, message, length);

            // Keep the snackbar above the bottom bar while it is visible
            bottomMargin = noteListFragment.bottomBar.getHeight();
        } else if (currentFragment instanceof NoteDetailFragment) {
            snackbar = Snackbar.make(activity.drawerLayout, message, length);
            int navigationPosition = NavigationUtils.getNavigationIndex();
            // Only the first navigation entry gets the control panel margin.
            if (navigationPosition == 0) {
                // Keep the snackbar above the bottom control panel
                int height = (int) activity.getResources().getDimension(R.dimen.bottom_control_panel_height);
                bottomMargin = height;
            }
        } else if (currentFragment instanceof SecureGalleryFragment) {
            SecureGalleryFragment photoGalleryFragment = (SecureGalleryFragment) currentFragment;
            // Snackbar.make searches up from the given view for a CoordinatorLayout or the
            // window's content view to use as parent.
            snackbar = Snackbar.make(photoGalleryFragment.fab.getMainFab(), message, length);
        } else if (currentFragment instanceof CardListFragment) {
            CardListFragment cardListFragment = (CardListFragment) currentFragment;
            snackbar = Snackbar.make(cardListFragment.cardFab, message, length);
        } else {
            snackbar = Snackbar.make(activity.drawerLayout, message, length);
        }

        // The cast requires FrameLayout.LayoutParams on the snackbar view, or a ClassCastException
        // is thrown.
        if (bottomMargin != 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
            // Left, top and right margins are reset to 0; only the bottom one is set.
            params.setMargins(0, 0, 0, bottomMargin);
            snackbar.getView().setLayoutParams(params);
        }

        // Zero elevation removes the snackbar's shadow on Lollipop and later.
        if (DeviceCapabilities.isLollipopOrLater()) {
            snackbar.getView().setElevation(0);
        }
        return snackbar;
    }

    private static Snackbar createGallerySnackbar(PhotoGalleryActivity activity, String message,
                                                  int length) {
        Snackbar snackbar = Snackbar.make(activity.contentView, message, length);
        // The gallery always offsets by the action bar height; getDimension gives pixels as a
        // float and the cast truncates the fraction.
        int bottomMargin = (int) activity.getResources().getDimension(R.dimen.action_bar_height);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
        params.setMargins(0, 0, 0, bottomMargin);
        snackbar.getView().setLayoutParams(params);
        if (DeviceCapabilities.isLollipopOrLater()) {
            snackbar.getView().setElevation(0);
        }

        return snackbar;
    }

    /**
     * activity must be non-null. event.success selects either the success message with the
     * downloads path or the failure message.
     */
    public static void showExportResult(final Activity activity, ExportResultEvent event) {
        if (activity.isFinishing()) {
            return;
        }

        String message = null;
        int icon = 0;

        if (event.success) {
            String pathToExport = AttachmentStorage.getPublicDownloadsPath();
            // The success message has the downloads path formatted into it.
            message = AppCustom.getAppContext().getString(R.string.export_successful, pathToExport);
            icon = R.drawable.ic_done_blue_24dp;
        } else {
            message = AppCustom.getAppContext().getString(R.string.export_failed);
            icon = R.drawable.ic_baseline_error_outline_24px;
        }

        Snackbar snackbar = makeSnackbar(activity, message, icon);

        // The open action is only offered when the downloads directory exists and the snackbar was
        // created.
        if (snackbar != null && AttachmentStorage.getPublicDownloadsDir() != null) {
            // A plain absolute path parses into a Uri without a scheme whose path is that file
            // path, which is then also sent as the ABSOLUTE_PATH extra.
            Uri selectedUri = Uri.parse(AttachmentStorage.getPublicDownloadsDir().getAbsolutePath());
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(selectedUri, "resource/folder");
            intent.putExtra("org.openintents.extra.ABSOLUTE_PATH", selectedUri.getPath());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // The action is only attached when an installed app can handle this folder view
            // intent.
            if (IntentUtils.canHandleIntent(activity, intent, null)) {
                snackbar.setAction(R.string.open, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(intent);
                    }
                });
            }
        }

        if (snackbar != null) {
            snackbar.show();
        }
    }

    /**
     * Returns the same snackbar so callers can reassign it, and null for null.
     */
    private static Snackbar setSnackbarIcon(Snackbar snackbar, int drawableResourceId) {
        if (snackbar == null) {
            return null;
        }

        // Set the icon
        View snackbarView = snackbar.getView().findViewById(R.id.snackbar_text);

        if (snackbarView != null && snackbarView instanceof TextView) {
            TextView textView = (TextView) snackbarView;
            textView.setCompoundDrawablesWithIntrinsicBounds(drawableResourceId, 0, 0, 0);
            int padding = AppCustom.getAppContext().getResources().getDimensionPixelOffset(R.dimen.small_padding);
            textView.setCompoundDrawablePadding(padding);
        }
        return snackbar;
    }

}
