/*
 * Connects the four view fields of a category row holder to the views found by id in the row
 * layout, and clears them in unbind. The lookups throw if an id is missing or its view has another
 * class. A second unbind throws because the stored holder is set to null first.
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

public class CategoriesRecyclerAdapter$CategoryViewHolder_ViewBinding implements Unbinder {
  private CategoriesRecyclerAdapter.CategoryViewHolder target;

  @UiThread
  public CategoriesRecyclerAdapter$CategoryViewHolder_ViewBinding(CategoriesRecyclerAdapter.CategoryViewHolder target,
      View source) {
    this.target = target;

    // imgIcon and txtTitle are bound to the ids icon and title. The message string names the
    // field, not the id.
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'imgIcon'", ImageView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'txtTitle'", TextView.class);
    target.count = Utils.findRequiredViewAsType(source, R.id.count, "field 'count'", TextView.class);
    // The clickable row container is bound to menu_category_item_wrapper.
    target.catWrapper = Utils.findRequiredViewAsType(source, R.id.menu_category_item_wrapper, "field 'catWrapper'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoriesRecyclerAdapter.CategoryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgIcon = null;
    target.txtTitle = null;
    target.count = null;
    target.catWrapper = null;
  }
}
