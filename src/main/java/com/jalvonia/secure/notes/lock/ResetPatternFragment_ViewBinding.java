/*
 * Binds views from the pattern layout into ResetPatternFragment's fields and nulls them again on
 * unbind. The constructor fills every field from the source view in one pass, and unbind can
 * succeed only once because it drops the target.
 */
package com.jalvonia.secure.notes.lock;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andrognito.patternlockview.PatternLockView;
import com.jalvonia.secure.notes.R;

public class ResetPatternFragment_ViewBinding implements Unbinder {
  private ResetPatternFragment target;

  @UiThread
  public ResetPatternFragment_ViewBinding(ResetPatternFragment target, View source) {
    this.target = target;

    // Required lookups throw when the id is missing or the view has another type; the fragment
    // uses these three fields without null checks.
    target.root = Utils.findRequiredViewAsType(source, R.id.pattern_lock_root, "field 'root'", RelativeLayout.class);
    target.patternPrompt = Utils.findRequiredViewAsType(source, R.id.pattern_prompt_text, "field 'patternPrompt'", TextView.class);
    // Optional lookups leave the field null when the layout lacks the id, which matches the
    // fragment's @Nullable fields and null checks.
    target.resetControlButtons = Utils.findOptionalViewAsType(source, R.id.reset_control_buttons, "field 'resetControlButtons'", LinearLayout.class);
    target.numOK = Utils.findOptionalViewAsType(source, R.id.numOK, "field 'numOK'", LinearLayout.class);
    target.resetOkIcon = Utils.findOptionalViewAsType(source, R.id.resetOkIcon, "field 'resetOkIcon'", ImageView.class);
    target.numCancel = Utils.findOptionalViewAsType(source, R.id.numCancel, "field 'numCancel'", LinearLayout.class);
    target.resetCancelIcon = Utils.findOptionalViewAsType(source, R.id.resetCancelIcon, "field 'resetCancelIcon'", ImageView.class);
    // A plain findViewById does no type check and returns null when the id is absent; the fragment
    // checks for null before hiding it.
    target.bottomMarginPlaceholder = source.findViewById(R.id.key_pad_pattern_bottom_margin_space_holder);
    target.patternView = Utils.findRequiredViewAsType(source, R.id.pattern_lock_view, "field 'patternView'", PatternLockView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResetPatternFragment target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.patternPrompt = null;
    target.resetControlButtons = null;
    target.numOK = null;
    target.resetOkIcon = null;
    target.numCancel = null;
    target.resetCancelIcon = null;
    target.bottomMarginPlaceholder = null;
    target.patternView = null;
  }
}
