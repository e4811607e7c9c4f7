/*
 * Looks up the root, the three icon views and the lock-screen image of an IntroSlideLockApp layout
 * into that fragment's fields, and nulls them all on unbind.
 */
package com.jalvonia.secure.notes.intro;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvonia.secure.notes.R;

public class IntroSlideLockApp_ViewBinding implements Unbinder {
    private IntroSlideLockApp target;

    public IntroSlideLockApp_ViewBinding(IntroSlideLockApp target, View source) {
        this.target = target;

        // Every lookup is required, so a layout missing any of these ids throws an exception
        // naming the field.
        target.root = Utils.findRequiredViewAsType(source, R.id.slide_root, "field 'root'", ViewGroup.class);
        target.pinIc = Utils.findRequiredView(source, R.id.slide_pin_ic, "field 'pinIc'");
        target.patternIc = Utils.findRequiredView(source, R.id.slide_pattern_ic, "field 'patternIc'");
        target.pswIc = Utils.findRequiredView(source, R.id.slide_psw_ic, "field 'pswIc'");
        target.lockScreenImg = Utils.findRequiredView(source, R.id.slide_lock_screen, "field 'lockScreenImg'");
    }

    @Override
    public void unbind() {
        IntroSlideLockApp target = this.target;
        // Unbind works once: the target is cleared before its fields, and a repeat call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.root = null;
        target.pinIc = null;
        target.patternIc = null;
        target.pswIc = null;
        target.lockScreenImg = null;
    }
}
