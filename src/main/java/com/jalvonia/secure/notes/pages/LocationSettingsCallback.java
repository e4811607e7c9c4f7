package com.jalvonia.secure.notes.pages;

import android.content.IntentSender;

import com.jalvonia.secure.notes.R;

import unnamed.SnackbarUtils;
import unnamed.amc;
import unnamed.amj;
import unnamed.avg;
import unnamed.bic;
import unnamed.bih;

final class LocationSettingsCallback implements bic<avg> {
    final NoteDetailFragment fragment;

    LocationSettingsCallback(NoteDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final void a(bih<avg> pendingResult) {
        try {
            // startLocationUpdates runs only if this call throws nothing.
            pendingResult.a(amc.class);
            fragment.startLocationUpdates();
        } catch (amc exception) {
            switch (exception.a()) {
                // let the user resolve the failed status
                case 6:
                    try {
                        amj resolvableApiException = (amj) exception;
                        // A failed send or a failed cast is swallowed, and the user sees nothing.
                        resolvableApiException.a(fragment.n());
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    } catch (ClassCastException cex) {
                        // not resolvable, nothing to do
                    }
                    break;
                // ask the user to turn on the location service
                case 8502:
                    SnackbarUtils.showSnackbar(fragment.attachmentFab, R.string.activate_location_service);
                    break;
                // Any other status code is ignored without feedback.
                default:
                    break;
            }
        }
    }
}
