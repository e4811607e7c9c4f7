/*
 * Binds ten view fields of LockPasswordFragment from the layout by resource id when constructed,
 * using ButterKnife's required-view lookups, which throw if a view is missing or has the wrong
 * type. unbind clears the same fields and the stored target, so it can run only once per binding.
 */
package com.jalvonia.secure.notes.lock;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvonia.secure.notes.R;

public class LockPasswordFragment_ViewBinding implements Unbinder {
  private LockPasswordFragment target;

  /**
   * Assigns every field at once; the fragment may use them only after this constructor returns.
   */
  public LockPasswordFragment_ViewBinding(LockPasswordFragment target, View source) {
    this.target = target;

    target.logo = Utils.findRequiredView(source, R.id.logo_on_lock_screen, "field 'logo'");
    target.root = Utils.findRequiredViewAsType(source, R.id.password_lock_root, "field 'root'", ViewGroup.class);
    target.row1 = Utils.findRequiredViewAsType(source, R.id.row1, "field 'row1'", LinearLayout.class);
    target.row2 = Utils.findRequiredViewAsType(source, R.id.row2, "field 'row2'", LinearLayout.class);
    target.row3 = Utils.findRequiredViewAsType(source, R.id.row3, "field 'row3'", LinearLayout.class);
    target.row4 = Utils.findRequiredViewAsType(source, R.id.row4, "field 'row4'", LinearLayout.class);
    target.pswPrompt = Utils.findRequiredViewAsType(source, R.id.password_prompt_text, "field 'pswPrompt'", TextView.class);
    target.inputRow = Utils.findRequiredViewAsType(source, R.id.inputRow, "field 'inputRow'", RelativeLayout.class);
    target.pswInputField = Utils.findRequiredViewAsType(source, R.id.password_edit_text, "field 'pswInputField'", EditText.class);
    target.backspaceBtn = Utils.findRequiredViewAsType(source, R.id.backspaceBtn, "field 'backspaceBtn'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LockPasswordFragment target = this.target;
    // A second unbind finds the target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logo = null;
    target.root = null;
    target.row1 = null;
    target.row2 = null;
    target.row3 = null;
    target.row4 = null;
    target.pswPrompt = null;
    target.inputRow = null;
    target.pswInputField = null;
    target.backspaceBtn = null;
  }
}
