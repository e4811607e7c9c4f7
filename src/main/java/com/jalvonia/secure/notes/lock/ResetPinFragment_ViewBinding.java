/*
 * Fills ResetPinFragment's package-visible view fields from an inflated layout, and clears them
 * again on unbind. The constructor looks up each id in source and casts it to the field's type.
 * Utils.findRequiredViewAsType fails when a view is missing or has the wrong type, and the quoted
 * field name is used in that error. Calling unbind a second time throws.
 */
package com.jalvonia.secure.notes.lock;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvonia.secure.notes.R;

public class ResetPinFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; it becomes null after unbind, which marks the bindings as cleared.
   */
  private ResetPinFragment target;

  public ResetPinFragment_ViewBinding(ResetPinFragment target, View source) {
    this.target = target;

    // Field names differ from some ids: root comes from pin_lock_root and pinPrompt from
    // password_prompt_text.
    target.root = Utils.findRequiredViewAsType(source, R.id.pin_lock_root, "field 'root'", RelativeLayout.class);
    target.row0 = Utils.findRequiredViewAsType(source, R.id.row0, "field 'row0'", RelativeLayout.class);
    target.row1 = Utils.findRequiredViewAsType(source, R.id.row1, "field 'row1'", LinearLayout.class);
    target.row2 = Utils.findRequiredViewAsType(source, R.id.row2, "field 'row2'", LinearLayout.class);
    target.row3 = Utils.findRequiredViewAsType(source, R.id.row3, "field 'row3'", LinearLayout.class);
    target.row4 = Utils.findRequiredViewAsType(source, R.id.row4, "field 'row4'", LinearLayout.class);
    target.pinPrompt = Utils.findRequiredViewAsType(source, R.id.password_prompt_text, "field 'pinPrompt'", TextView.class);
    // Same pin_edit_text id that ResetPinFragment.onClick matches for taps on the field.
    target.pinInputField = Utils.findRequiredViewAsType(source, R.id.pin_edit_text, "field 'pinInputField'", EditText.class);
    target.backspaceBtn = Utils.findRequiredViewAsType(source, R.id.backspaceBtn, "field 'backspaceBtn'", LinearLayout.class);
    target.num1 = Utils.findRequiredViewAsType(source, R.id.num1, "field 'num1'", LinearLayout.class);
    target.num2 = Utils.findRequiredViewAsType(source, R.id.num2, "field 'num2'", LinearLayout.class);
    target.num3 = Utils.findRequiredViewAsType(source, R.id.num3, "field 'num3'", LinearLayout.class);
    target.num4 = Utils.findRequiredViewAsType(source, R.id.num4, "field 'num4'", LinearLayout.class);
    target.num5 = Utils.findRequiredViewAsType(source, R.id.num5, "field 'num5'", LinearLayout.class);
    target.num6 = Utils.findRequiredViewAsType(source, R.id.num6, "field 'num6'", LinearLayout.class);
    target.num7 = Utils.findRequiredViewAsType(source, R.id.num7, "field 'num7'", LinearLayout.class);
    target.num8 = Utils.findRequiredViewAsType(source, R.id.num8, "field 'num8'", LinearLayout.class);
    target.num9 = Utils.findRequiredViewAsType(source, R.id.num9, "field 'num9'", LinearLayout.class);
    target.num0 = Utils.findRequiredViewAsType(source, R.id.num0, "field 'num0'", LinearLayout.class);
    target.numOK = Utils.findRequiredViewAsType(source, R.id.numOK, "field 'numOK'", LinearLayout.class);
    target.resetOkIcon = Utils.findRequiredViewAsType(source, R.id.resetOkIcon, "field 'resetOkIcon'", ImageView.class);
    target.numCancel = Utils.findRequiredViewAsType(source, R.id.numCancel, "field 'numCancel'", LinearLayout.class);
    target.resetCancelIcon = Utils.findRequiredViewAsType(source, R.id.resetCancelIcon, "field 'resetCancelIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ResetPinFragment target = this.target;
    // A second unbind fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to the inflated views once unbinding is
    // done.
    target.root = null;
    target.row0 = null;
    target.row1 = null;
    target.row2 = null;
    target.row3 = null;
    target.row4 = null;
    target.pinPrompt = null;
    target.pinInputField = null;
    target.backspaceBtn = null;
    target.num1 = null;
    target.num2 = null;
    target.num3 = null;
    target.num4 = null;
    target.num5 = null;
    target.num6 = null;
    target.num7 = null;
    target.num8 = null;
    target.num9 = null;
    target.num0 = null;
    target.numOK = null;
    target.resetOkIcon = null;
    target.numCancel = null;
    target.resetCancelIcon = null;
  }
}
