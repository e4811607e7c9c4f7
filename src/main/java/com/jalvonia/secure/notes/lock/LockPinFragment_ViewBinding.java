/*
 * Generated ButterKnife binding for the PIN screen. The constructor looks up each keypad key, row,
 * prompt, input field, root and logo by id in the inflated layout and writes them into the
 * fragment's package-private fields; unbind writes null back into the same fields. These lookups
 * are the only place the fragment's view fields get set, so a view the fragment uses must be
 * declared there and looked up here.
 */
package com.jalvonia.secure.notes.lock;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvonia.secure.notes.R;

public class LockPinFragment_ViewBinding implements Unbinder {
  private LockPinFragment target;

  /**
   * Each lookup throws if the id is missing or the view is of another type, naming the quoted
   * field in the error. A layout change that drops a view therefore fails at bind time, not at
   * first use.
   */
  public LockPinFragment_ViewBinding(LockPinFragment target, View source) {
    this.target = target;

    target.logo = Utils.findRequiredView(source, R.id.logo_on_lock_screen, "field 'logo'");
    target.root = Utils.findRequiredViewAsType(source, R.id.pin_lock_root, "field 'root'", RelativeLayout.class);
    target.row0 = Utils.findRequiredViewAsType(source, R.id.row0, "field 'row0'", RelativeLayout.class);
    target.row1 = Utils.findRequiredViewAsType(source, R.id.row1, "field 'row1'", LinearLayout.class);
    target.row2 = Utils.findRequiredViewAsType(source, R.id.row2, "field 'row2'", LinearLayout.class);
    target.row3 = Utils.findRequiredViewAsType(source, R.id.row3, "field 'row3'", LinearLayout.class);
    target.row4 = Utils.findRequiredViewAsType(source, R.id.row4, "field 'row4'", LinearLayout.class);
    target.pinPrompt = Utils.findRequiredViewAsType(source, R.id.password_prompt_text, "field 'pinPrompt'", TextView.class);
    target.pinEditText = Utils.findRequiredViewAsType(source, R.id.pin_edit_text, "field 'pinEditText'", EditText.class);
    target.backspaceBtn = Utils.findRequiredViewAsType(source, R.id.backspaceBtn, "field 'backspaceBtn'", LinearLayout.class);
    // The keys are looked up in the order 1 to 9 then 0; the order has no effect because each
    // lookup is independent.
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
    target.numCancel = Utils.findRequiredViewAsType(source, R.id.numCancel, "field 'numCancel'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LockPinFragment target = this.target;
    // A second unbind throws because the first one cleared target. The local copy lets the fields
    // still be nulled after that.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, every view field in the fragment is null, which is why the delayed prompt reset
    // checks pinPrompt before using it.
    target.logo = null;
    target.root = null;
    target.row0 = null;
    target.row1 = null;
    target.row2 = null;
    target.row3 = null;
    target.row4 = null;
    target.pinPrompt = null;
    target.pinEditText = null;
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
    target.numCancel = null;
  }
}
