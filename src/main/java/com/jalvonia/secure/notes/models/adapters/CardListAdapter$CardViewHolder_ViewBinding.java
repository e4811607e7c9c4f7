/*
 * Connects each view field of a card row holder to the view with the matching id in the row's
 * layout, and later clears those fields. The constructor stores the holder and resolves every id
 * with ButterKnife's required lookups. A missing id throws at bind time, as does a view that is
 * not of the declared class. unbind is the reverse step. It can run only once per binding, because
 * the stored holder is cleared before the fields are nulled.
 */
package com.jalvonia.secure.notes.models.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvonia.secure.notes.R;

import net.cachapa.expandablelayout.ExpandableLayout;

public class CardListAdapter$CardViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled. It is set to null by unbind, and that null is how a second
   * unbind call is detected.
   */
  private CardListAdapter.CardViewHolder target;

  @UiThread
  public CardListAdapter$CardViewHolder_ViewBinding(CardListAdapter.CardViewHolder target, View source) {
    this.target = target;

    // Fields declared as plain View use findRequiredView with no class check. The typed fields use
    // findRequiredViewAsType, which also fails if the view found has another class.
    target.creditCardRoot = Utils.findRequiredView(source, R.id.creditCardRoot, "field 'creditCardRoot'");
    target.creditCardHeaderWrapper = Utils.findRequiredView(source, R.id.creditCardHeaderWrapper, "field 'creditCardHeaderWrapper'");
    target.cardTitle = Utils.findRequiredViewAsType(source, R.id.cardTitle, "field 'cardTitle'", TextView.class);
    target.editCardIcon = Utils.findRequiredViewAsType(source, R.id.editCardIcon, "field 'editCardIcon'", ImageView.class);
    target.topArrowIcon = Utils.findRequiredViewAsType(source, R.id.topArrowIcon, "field 'topArrowIcon'", ImageView.class);
    target.creditCardContentWrapper = Utils.findRequiredViewAsType(source, R.id.creditCardContentWrapper, "field 'creditCardContentWrapper'", LinearLayout.class);
    target.copyCardNumber = Utils.findRequiredViewAsType(source, R.id.copyCardNumber, "field 'copyCardNumber'", ImageView.class);
    target.cardNumber1 = Utils.findRequiredViewAsType(source, R.id.cardNumber1, "field 'cardNumber1'", TextView.class);
    target.cardNumber2 = Utils.findRequiredViewAsType(source, R.id.cardNumber2, "field 'cardNumber2'", TextView.class);
    target.cardNumber3 = Utils.findRequiredViewAsType(source, R.id.cardNumber3, "field 'cardNumber3'", TextView.class);
    target.cardNumber4 = Utils.findRequiredViewAsType(source, R.id.cardNumber4, "field 'cardNumber4'", TextView.class);
    target.cardFromLabel = Utils.findRequiredViewAsType(source, R.id.cardFromLabel, "field 'cardFromLabel'", TextView.class);
    target.cardFrom = Utils.findRequiredViewAsType(source, R.id.cardFrom, "field 'cardFrom'", TextView.class);
    target.cardEnd = Utils.findRequiredViewAsType(source, R.id.cardEnd, "field 'cardEnd'", TextView.class);
    target.cardEndLabel = Utils.findRequiredViewAsType(source, R.id.cardEndLabel, "field 'cardEndLabel'", TextView.class);
    target.cardHolderName = Utils.findRequiredViewAsType(source, R.id.cardHolderName, "field 'cardHolderName'", TextView.class);
    target.cardPin = Utils.findRequiredViewAsType(source, R.id.cardPin, "field 'cardPin'", TextView.class);
    target.cardSecureNumber = Utils.findRequiredViewAsType(source, R.id.cardSecureNumber, "field 'cardSecureNumber'", TextView.class);
    // Field and id names differ here: selectionCover is bound to the id cover_for_selection. The
    // message string names the field, not the id.
    target.selectionCover = Utils.findRequiredView(source, R.id.cover_for_selection, "field 'selectionCover'");
    // The expandable part is looked up under creditCardExpandablePart and must be the library's
    // ExpandableLayout.
    target.expandableLayout = Utils.findRequiredViewAsType(source, R.id.creditCardExpandablePart, "field 'expandableLayout'", ExpandableLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads the holder into a local and clears the field before nulling the views. A repeated
    // unbind therefore hits the null check and throws IllegalStateException instead of silently
    // passing.
    CardListAdapter.CardViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so the holder keeps no references to the
    // row's views after unbinding.
    target.creditCardRoot = null;
    target.creditCardHeaderWrapper = null;
    target.cardTitle = null;
    target.editCardIcon = null;
    target.topArrowIcon = null;
    target.creditCardContentWrapper = null;
    target.copyCardNumber = null;
    target.cardNumber1 = null;
    target.cardNumber2 = null;
    target.cardNumber3 = null;
    target.cardNumber4 = null;
    target.cardFromLabel = null;
    target.cardFrom = null;
    target.cardEnd = null;
    target.cardEndLabel = null;
    target.cardHolderName = null;
    target.cardPin = null;
    target.cardSecureNumber = null;
    target.selectionCover = null;
    target.expandableLayout = null;
  }
}
