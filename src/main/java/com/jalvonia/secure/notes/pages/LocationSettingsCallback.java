/*
 * Handles the outcome of a location settings check for NoteDetailFragment. On success it starts
 * location updates. A resolvable failure opens the system resolution dialog. An unavailable
 * settings change asks the user, by snackbar, to turn the location service on.
 */
package com.jalvonia.secure.notes.pages;

import android.content.IntentSender;

import com.jalvonia.secure.notes.R;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import unnamed.SnackbarUtils;

final class LocationSettingsCallback implements OnCompleteListener<LocationSettingsResponse> {
    final NoteDetailFragment fragment;

    LocationSettingsCallback(NoteDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final void onComplete(Task<LocationSettingsResponse> task) {
        try {
            // getResult throws the ApiException when the settings check failed, so
            // startLocationUpdates runs only after a successful check.
            task.getResult(ApiException.class);
            fragment.startLocationUpdates();
        } catch (ApiException exception) {
            switch (exception.getStatusCode()) {
                // let the user resolve the failed status
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        // The cast fails for an exception that carries no resolution; that failure
                        // is caught below and nothing happens.
                        ResolvableApiException resolvableApiException = (ResolvableApiException) exception;
                        // The dialog is started from the hosting activity, so its outcome is
                        // delivered to that activity with the REQUEST_CHECK_LOCATION_SETTINGS
                        // request code.
                        resolvableApiException.startResolutionForResult(fragment.getActivity(), NoteDetailFragment.REQUEST_CHECK_LOCATION_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    } catch (ClassCastException cex) {
                        // not resolvable, nothing to do
                    }
                    break;
                // ask the user to turn on the location service
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    SnackbarUtils.showSnackbar(fragment.attachmentFab, R.string.activate_location_service);
                    break;
                // Any other status code ends the check with no updates started and no message
                // shown.
                default:
                    break;
            }
        }
    }
}
