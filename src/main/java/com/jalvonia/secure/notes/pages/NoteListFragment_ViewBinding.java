/*
 * Connects NoteListFragment's list root, the RecyclerView, the empty-state image and text, and the
 * progress wheel to its fields. unbind clears them again and may be called only once per binding.
 */
package com.jalvonia.secure.notes.pages;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvonia.secure.notes.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class NoteListFragment_ViewBinding implements Unbinder {
  private NoteListFragment target;

  public NoteListFragment_ViewBinding(NoteListFragment target, View source) {
    this.target = target;

    target.listRoot = Utils.findRequiredViewAsType(source, R.id.list_root, "field 'listRoot'", LinearLayout.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.emptyListImage = Utils.findRequiredViewAsType(source, R.id.empty_list_image, "field 'emptyListImage'", ImageView.class);
    target.emptyListText = Utils.findRequiredViewAsType(source, R.id.empty_list_text, "field 'emptyListText'", TextView.class);
    // ProgressWheel comes from the materialish progress library, so the layout must declare that
    // class for the typed lookup to pass.
    target.progress_wheel = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'progress_wheel'", ProgressWheel.class);
  }

  @Override
  public void unbind() {
    NoteListFragment target = this.target;
    // Because target is cleared on the first call, a repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears each field so the fragment no longer refers to the views of its discarded layout.
    target.listRoot = null;
    target.list = null;
    target.emptyListImage = null;
    target.emptyListText = null;
    target.progress_wheel = null;
  }
}
