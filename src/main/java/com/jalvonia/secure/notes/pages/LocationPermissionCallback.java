/*
 * Runs once location permission is granted. It resolves the location only when a network is
 * available; otherwise it shows a snackbar anchored on the fragment's attachment button.
 */
package com.jalvonia.secure.notes.pages;

import com.jalvonia.secure.notes.R;

import unnamed.NetworkUtils;
import unnamed.PermissionCallback;
import unnamed.SnackbarUtils;

final class LocationPermissionCallback implements PermissionCallback {
    final NoteDetailFragment fragment;

    LocationPermissionCallback(NoteDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final void onPermissionGranted() {
        if (NetworkUtils.isNetworkAvailable(fragment.getContext())) {
            fragment.resolveLocation();
        } else {
            SnackbarUtils.showSnackbar(fragment.attachmentFab, R.string.internet_connection_for_resolving_location);
        }
    }
}
