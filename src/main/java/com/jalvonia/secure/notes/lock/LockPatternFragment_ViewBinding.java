/*
 * Generated ButterKnife binding that looks up the pattern screen's four views by id, writes them
 * into the fragment's package-private fields, and clears them on unbind.
 */
package com.jalvonia.secure.notes.lock;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andrognito.patternlockview.PatternLockView;
import com.jalvonia.secure.notes.R;

public class LockPatternFragment_ViewBinding implements Unbinder {
  private LockPatternFragment target;

  public LockPatternFragment_ViewBinding(LockPatternFragment target, View source) {
    this.target = target;

    // findRequiredView throws if the id is missing from the inflated layout; the quoted text names
    // the field in that error.
    target.logo = Utils.findRequiredView(source, R.id.logo_on_lock_screen, "field 'logo'");
    target.patternPrompt = Utils.findRequiredViewAsType(source, R.id.pattern_prompt_text, "field 'patternPrompt'", TextView.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.pattern_lock_root, "field 'root'", RelativeLayout.class);
    target.patternView = Utils.findRequiredViewAsType(source, R.id.pattern_lock_view, "field 'patternView'", PatternLockView.class);
  }

  @Override
  public void unbind() {
    LockPatternFragment target = this.target;
    // A second unbind throws because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logo = null;
    target.patternPrompt = null;
    target.root = null;
    target.patternView = null;
  }
}
