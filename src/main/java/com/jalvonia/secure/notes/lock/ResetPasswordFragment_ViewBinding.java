/*
 * Binds views from the password layout into ResetPasswordFragment's package-visible fields and
 * clears them again on unbind. The constructor fills every field in one pass from the given source
 * view; unbind nulls them and drops the target, so it can succeed only once per binding.
 */
package com.jalvonia.secure.notes.lock;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvonia.secure.notes.R;

public class ResetPasswordFragment_ViewBinding implements Unbinder {
  private ResetPasswordFragment target;

  @UiThread
  public ResetPasswordFragment_ViewBinding(ResetPasswordFragment target, View source) {
    this.target = target;

    // Required lookups throw when the id is missing from the layout or the view has another type,
    // so the password layout must contain every one of these.
    target.root = Utils.findRequiredViewAsType(source, R.id.password_lock_root, "field 'root'", ViewGroup.class);
    target.pswPrompt = Utils.findRequiredViewAsType(source, R.id.password_prompt_text, "field 'pswPrompt'", TextView.class);
    target.inputRow = Utils.findRequiredViewAsType(source, R.id.inputRow, "field 'inputRow'", RelativeLayout.class);
    target.row1 = Utils.findRequiredViewAsType(source, R.id.row1, "field 'row1'", LinearLayout.class);
    target.row2 = Utils.findRequiredViewAsType(source, R.id.row2, "field 'row2'", LinearLayout.class);
    target.row3 = Utils.findRequiredViewAsType(source, R.id.row3, "field 'row3'", LinearLayout.class);
    target.row4 = Utils.findRequiredViewAsType(source, R.id.row4, "field 'row4'", LinearLayout.class);
    target.pswInputField = Utils.findRequiredViewAsType(source, R.id.password_edit_text, "field 'pswInputField'", EditText.class);
    target.backspaceBtn = Utils.findRequiredViewAsType(source, R.id.backspaceBtn, "field 'backspaceBtn'", LinearLayout.class);
    // Optional lookups leave the field null when the layout lacks the id, so any code that uses
    // these five fields must check for null first.
    target.resetControlRow = Utils.findOptionalViewAsType(source, R.id.reset_control_password_btns, "field 'resetControlRow'", LinearLayout.class);
    target.numOK = Utils.findOptionalViewAsType(source, R.id.numOK, "field 'numOK'", LinearLayout.class);
    target.resetOkIcon = Utils.findOptionalViewAsType(source, R.id.resetOkIcon, "field 'resetOkIcon'", ImageView.class);
    target.numCancel = Utils.findOptionalViewAsType(source, R.id.numCancel, "field 'numCancel'", LinearLayout.class);
    target.resetCancelIcon = Utils.findOptionalViewAsType(source, R.id.resetCancelIcon, "field 'resetCancelIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResetPasswordFragment target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field leaves the fragment holding no references to the old view tree.
    target.root = null;
    target.pswPrompt = null;
    target.inputRow = null;
    target.row1 = null;
    target.row2 = null;
    target.row3 = null;
    target.row4 = null;
    target.pswInputField = null;
    target.backspaceBtn = null;
    target.resetControlRow = null;
    target.numOK = null;
    target.resetOkIcon = null;
    target.numCancel = null;
    target.resetCancelIcon = null;
  }
}
