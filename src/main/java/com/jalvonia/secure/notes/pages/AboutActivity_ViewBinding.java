/*
 * Fills and clears AboutActivity's @BindView fields: the constructor finds each view by id inside
 * source, and unbind sets every field back to null. The field-name strings are passed to
 * ButterKnife's lookup helpers to describe the field when a required view is absent, and
 * versionName goes through the typed lookup as TextView.
 */
package com.jalvonia.secure.notes.pages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvonia.secure.notes.R;

public class AboutActivity_ViewBinding implements Unbinder {
  /**
   * Set from construction until the first unbind; null marks the bindings as already cleared.
   */
  private AboutActivity target;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    target.rateUsBtn = Utils.findRequiredView(source, R.id.rate_us_wrapper, "field 'rateUsBtn'");
    target.shareBtn = Utils.findRequiredView(source, R.id.share_wrapper, "field 'shareBtn'");
    target.feedbackBtn = Utils.findRequiredView(source, R.id.feedback_wrapper, "field 'feedbackBtn'");
    target.star1 = Utils.findRequiredView(source, R.id.star1, "field 'star1'");
    target.star2 = Utils.findRequiredView(source, R.id.star2, "field 'star2'");
    target.star3 = Utils.findRequiredView(source, R.id.star3, "field 'star3'");
    target.star4 = Utils.findRequiredView(source, R.id.star4, "field 'star4'");
    target.star5 = Utils.findRequiredView(source, R.id.star5, "field 'star5'");
    target.playIcon = Utils.findRequiredView(source, R.id.google_play_icon, "field 'playIcon'");
    target.removedAdsMedal = Utils.findRequiredView(source, R.id.removed_ads_medal, "field 'removedAdsMedal'");
    target.versionName = Utils.findRequiredViewAsType(source, R.id.version_name, "field 'versionName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // A second unbind call fails here, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rateUsBtn = null;
    target.shareBtn = null;
    target.feedbackBtn = null;
    target.star1 = null;
    target.star2 = null;
    target.star3 = null;
    target.star4 = null;
    target.star5 = null;
    target.playIcon = null;
    target.removedAdsMedal = null;
    target.versionName = null;
  }
}
