/*
 * Connects a CardListFragment to its inflated layout: the constructor looks up each required view
 * by id in the source view and assigns it to the matching field, with a lookup failing on a
 * missing or wrongly typed view. unbind nulls those fields and the stored target.
 */
package com.jalvonia.secure.notes.pages;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvonia.secure.notes.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class CardListFragment_ViewBinding implements Unbinder {
  private CardListFragment target;

  public CardListFragment_ViewBinding(CardListFragment target, View source) {
    this.target = target;

    target.cardList = Utils.findRequiredViewAsType(source, R.id.card_list, "field 'cardList'", RecyclerView.class);
    target.progress_wheel = Utils.findRequiredViewAsType(source, R.id.progressWheelCards, "field 'progress_wheel'", ProgressWheel.class);
    target.emptyListImage = Utils.findRequiredViewAsType(source, R.id.empty_list_image, "field 'emptyListImage'", ImageView.class);
    target.emptyListText = Utils.findRequiredViewAsType(source, R.id.empty_list_text, "field 'emptyListText'", TextView.class);
    target.cardFab = Utils.findRequiredViewAsType(source, R.id.cardFab, "field 'cardFab'", FloatingActionButton.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    CardListFragment target = this.target;
    // A second unbind finds the target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardList = null;
    target.progress_wheel = null;
    target.emptyListImage = null;
    target.emptyListText = null;
    target.cardFab = null;
    target.coordinatorLayout = null;
  }
}
