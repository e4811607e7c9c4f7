/*
 * Looks up the root and logo views of an IntroSlideEncryptNotes layout into that fragment's
 * fields, and nulls them again on unbind.
 */
package com.jalvonia.secure.notes.intro;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvonia.secure.notes.R;

public class IntroSlideEncryptNotes_ViewBinding implements Unbinder {
    private IntroSlideEncryptNotes target;

    public IntroSlideEncryptNotes_ViewBinding(IntroSlideEncryptNotes target, View source) {
        this.target = target;

        // Both lookups are required: Utils.findRequiredView throws when the id is absent, naming
        // the field in the message.
        target.root = Utils.findRequiredViewAsType(source, R.id.slide_root, "field 'root'", ViewGroup.class);
        target.logo = Utils.findRequiredView(source, R.id.us_government_logo_wrapper, "field 'logo'");
    }

    @Override
    public void unbind() {
        IntroSlideEncryptNotes target = this.target;
        // A second unbind throws; clearing the target first means later calls fail fast, and the
        // fragment no longer holds the views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.root = null;
        target.logo = null;
    }
}
