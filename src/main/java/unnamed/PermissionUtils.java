/*
 * Requests runtime permissions for an activity, for a fragment, or for a fragment that needs two
 * permissions. If the permissions are already held, each entry point calls onPermissionGranted at
 * once. Otherwise it either shows an indefinite snackbar whose OK action launches the request, or
 * launches the request directly. Requests go through RxPermissions, and the result handlers call
 * the callback on grant or show a long snackbar naming the refused permission. A refusal is never
 * passed to the callback.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;
import com.tbruyelle.rxpermissions2.RxPermissions;

public final class PermissionUtils {

    public static void requestPermission(final FragmentActivity activity, final String permission, final View root, final PermissionCallback callback) {
        // When the permission is already granted, the callback runs synchronously and no snackbar
        // or request is shown.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // explain first if a rationale should be shown
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // The explanation is always the export write-permission text, whatever permission
                // is passed in.
                Snackbar.make(root, R.string.permission_write_for_export_needed, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok, v -> retryRequestPermission(activity, permission, callback, root, v)).show();
            } else {
                launchPermissionRequest(activity, permission, callback, root);
            }
        } else {
            callback.onPermissionGranted();
        }
    }

    /**
     * Runs from the snackbar's OK action and launches the same request with the same callback and
     * root view.
     */
    private static void retryRequestPermission(final FragmentActivity activity, final String permission, final PermissionCallback callback, final View root, View v) {
        launchPermissionRequest(activity, permission, callback, root);
    }

    /**
     * Returns without any callback when fragment.getContext() is null.
     */
    public static void requestFragmentPermission(final Fragment fragment, final String permission, final int resId, final View root, final PermissionCallback callback) {
        if (fragment.getContext() == null) return;

        if (ContextCompat.checkSelfPermission(fragment.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {

            // A fragment with no rationale to show requests straight away; otherwise resId
            // supplies the explanation text before the request.
            if (!fragment.shouldShowRequestPermissionRationale(permission)) {
                launchFragmentPermissionRequest(fragment, permission, callback, root);
            } else {
                Snackbar.make(root, resId, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok, v -> retryFragmentPermission(fragment, permission, callback, root, v))
                        .show();
            }
        } else {
            callback.onPermissionGranted();
        }
    }

    private static void retryFragmentPermission(Fragment fragment, String permission, PermissionCallback callback, View root, View v) {
        launchFragmentPermissionRequest(fragment, permission, callback, root);
    }

    public static void requestTwoPermissions(final Fragment fragment, final String permission1,
                                             final String permission2, final int resId,
                                             final View root, final PermissionCallback callback) {
        // Both permissions must be held to skip the request; if only one is held, both are still
        // requested together.
        if (hasPermission(permission1) && hasPermission(permission2)) {
            callback.onPermissionGranted();
            return;
        }

        final String[] permissions = {permission1, permission2};
        // If either permission needs a rationale, the snackbar comes first and both are requested after
        // OK.
        if (fragment.shouldShowRequestPermissionRationale(permission1) || fragment.shouldShowRequestPermissionRationale(permission2)) {
            Snackbar.make(root, resId, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, v -> retryMultiPermissions(fragment, permissions, callback, root, v)).show();
        } else {
            launchMultiPermissionRequest(fragment, permissions, callback, root);
        }
    }

    private static void retryMultiPermissions(Fragment fragment, String[] permissions, PermissionCallback callback, View root, View v) {
        launchMultiPermissionRequest(fragment, permissions, callback, root);
    }
    private static void launchPermissionRequest(FragmentActivity activity, String permission, PermissionCallback callback, View root) {
        // A new RxPermissions is built for each request, and its single Boolean result goes to
        // notifyPermissionResult.
        new RxPermissions(activity)
                .request(permission)
                .subscribe(granted -> notifyPermissionResult(callback, permission, root, granted));
    }

    private static void notifyPermissionResult(PermissionCallback callback, String permission, View root, Boolean granted) {
        if (granted) {
            callback.onPermissionGranted();
        } else {
            // The refusal message appends the raw permission string, for example ":
            // android.permission.CAMERA".
            Snackbar.make(root, AppCustom.getStringRes(R.string.permission_not_granted) + ": " + permission, Snackbar.LENGTH_LONG).show();
        }
    }

    private static void launchFragmentPermissionRequest(Fragment fragment, String permission, PermissionCallback callback, View root) {
        // Same flow as launchPermissionRequest, but bound to the fragment, so the request is made
        // through the fragment.
        new RxPermissions(fragment)
                .request(permission)
                .subscribe(granted -> notifyFragmentPermissionResult(callback, permission, root, granted));
    }

    private static void notifyFragmentPermissionResult(PermissionCallback callback, String permission, View root, Boolean granted) {
        if (granted) {
            callback.onPermissionGranted();
        } else {
            Snackbar.make(root, AppCustom.getStringRes(R.string.permission_not_granted) + ": " + permission, Snackbar.LENGTH_LONG).show();
        }
    }

    private static void launchMultiPermissionRequest(Fragment fragment, String[] permissions, PermissionCallback callback, View root) {
        // Requesting several permissions at once yields one Boolean that is true only when every
        // one of them is granted.
        new RxPermissions(fragment)
                .request(permissions)
                .subscribe(granted -> notifyMultiPermissionResult(callback, permissions, root, granted));
    }

    private static void notifyMultiPermissionResult(PermissionCallback callback, String[] permissions, View root, Boolean granted) {
        if (granted) {
            callback.onPermissionGranted();
        } else {
            String showMissingPermissions = "";
            // Both names are listed even if only one was refused; with fewer than two entries the
            // list part stays empty.
            if (permissions.length > 1) {
                showMissingPermissions = permissions[0] + ", " + permissions[1];
            }
            Snackbar.make(root, AppCustom.getStringRes(R.string.permission_not_granted) + ": " + showMissingPermissions, Snackbar.LENGTH_LONG).show();
        }
    }

    private static boolean hasPermission(String permission) {
        // Checks against the application context, so no activity or fragment is needed.
        return ContextCompat.checkSelfPermission(AppCustom.getAppContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
