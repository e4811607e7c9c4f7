/*
 * Connects the four views of an IntroSlideStoreCreditCards slide to its fields by id and clears
 * them on unbind, per the ButterKnife Unbinder contract. A missing id, or a root that is not a
 * ViewGroup, makes the constructor throw.
 */
package com.jalvonia.secure.notes.intro;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvonia.secure.notes.R;

public class IntroSlideStoreCreditCards_ViewBinding implements Unbinder {
  private IntroSlideStoreCreditCards target;

  public IntroSlideStoreCreditCards_ViewBinding(IntroSlideStoreCreditCards target, View source) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.slide_root, "field 'root'", ViewGroup.class);
    target.cardGold = Utils.findRequiredView(source, R.id.flying_card_gold, "field 'cardGold'");
    target.cardBlack = Utils.findRequiredView(source, R.id.flying_card_black, "field 'cardBlack'");
    target.cardRed = Utils.findRequiredView(source, R.id.flying_card_red, "field 'cardRed'");
  }

  @Override
  public void unbind() {
    IntroSlideStoreCreditCards target = this.target;
    // A second unbind throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.cardGold = null;
    target.cardBlack = null;
    target.cardRed = null;
  }
}
