/*
 * Connects the views in the credit card layout to the public fields of EditCreditCardActivity, and
 * later clears those fields again. The constructor fills every field from the source view
 * hierarchy. unbind sets them all back to null and may be called only once per binding.
 */
package com.jalvonia.secure.notes.pages;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvonia.secure.notes.R;

public class EditCreditCardActivity_ViewBinding implements Unbinder {
  private EditCreditCardActivity target;

  /**
   * findRequiredViewAsType throws if an id is absent from the layout or the view has another type.
   * The quoted field name is used only in that error message.
   */
  public EditCreditCardActivity_ViewBinding(EditCreditCardActivity target, View source) {
    this.target = target;

    target.cardTitle = Utils.findRequiredViewAsType(source, R.id.cardTitle, "field 'cardTitle'", EditText.class);
    target.cardNumber1 = Utils.findRequiredViewAsType(source, R.id.cardNumber1, "field 'cardNumber1'", EditText.class);
    target.cardNumber2 = Utils.findRequiredViewAsType(source, R.id.cardNumber2, "field 'cardNumber2'", EditText.class);
    target.cardNumber3 = Utils.findRequiredViewAsType(source, R.id.cardNumber3, "field 'cardNumber3'", EditText.class);
    target.cardNumber4 = Utils.findRequiredViewAsType(source, R.id.cardNumber4, "field 'cardNumber4'", EditText.class);
    target.cardFrom = Utils.findRequiredViewAsType(source, R.id.cardFrom, "field 'cardFrom'", EditText.class);
    target.cardEnd = Utils.findRequiredViewAsType(source, R.id.cardEnd, "field 'cardEnd'", EditText.class);
    target.cardHolderName = Utils.findRequiredViewAsType(source, R.id.cardHolderName, "field 'cardHolderName'", EditText.class);
    target.cardPin = Utils.findRequiredViewAsType(source, R.id.cardPin, "field 'cardPin'", EditText.class);
    target.cardSecureNumber = Utils.findRequiredViewAsType(source, R.id.cardSecureNumber, "field 'cardSecureNumber'", EditText.class);
    // The field names of the two buttons differ from their layout ids, saveCardButton and
    // cancelCardButton.
    target.saveBtn = Utils.findRequiredViewAsType(source, R.id.saveCardButton, "field 'saveBtn'", Button.class);
    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancelCardButton, "field 'cancelBtn'", Button.class);
  }

  @Override
  public void unbind() {
    EditCreditCardActivity target = this.target;
    // A second call finds target already cleared and fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to the views of its layout.
    target.cardTitle = null;
    target.cardNumber1 = null;
    target.cardNumber2 = null;
    target.cardNumber3 = null;
    target.cardNumber4 = null;
    target.cardFrom = null;
    target.cardEnd = null;
    target.cardHolderName = null;
    target.cardPin = null;
    target.cardSecureNumber = null;
    target.saveBtn = null;
    target.cancelBtn = null;
  }
}
