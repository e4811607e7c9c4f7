/*
 * Assigns the root and logo views of an IntroSlideTheFirst slide from the inflated layout and
 * nulls them on unbind, as a ButterKnife Unbinder.
 */
package com.jalvonia.secure.notes.intro;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvonia.secure.notes.R;

public class IntroSlideTheFirst_ViewBinding implements Unbinder {
  private IntroSlideTheFirst target;

  public IntroSlideTheFirst_ViewBinding(IntroSlideTheFirst target, View source) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.slide_root, "field 'root'", ViewGroup.class);
    target.logo = Utils.findRequiredView(source, R.id.slide_logo, "field 'logo'");
  }

  @Override
  public void unbind() {
    IntroSlideTheFirst target = this.target;
    // Calling unbind again throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.logo = null;
  }
}
