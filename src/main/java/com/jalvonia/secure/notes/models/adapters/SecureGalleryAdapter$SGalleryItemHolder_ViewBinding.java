/*
 * Binds the eight view fields of a gallery item holder to views in its item layout and releases
 * them again. The constructor looks each view up by id in the source view and stores it in the
 * holder, and unbind nulls the same fields; each binding can be unbound only once.
 */
package com.jalvonia.secure.notes.models.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvonia.secure.notes.R;

public class SecureGalleryAdapter$SGalleryItemHolder_ViewBinding implements Unbinder {
  private SecureGalleryAdapter.SGalleryItemHolder target;

  public SecureGalleryAdapter$SGalleryItemHolder_ViewBinding(SecureGalleryAdapter.SGalleryItemHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is not found under source, so a
    // layout lacking any of these ids cannot be bound.
    target.itemWrapper = Utils.findRequiredView(source, R.id.gallery_item_root, "field 'itemWrapper'");
    target.progressHolder = Utils.findRequiredViewAsType(source, R.id.gallery_item_progress_holder, "field 'progressHolder'", ImageView.class);
    target.thumbHolder = Utils.findRequiredViewAsType(source, R.id.gallery_item_thumb_holder, "field 'thumbHolder'", ImageView.class);
    target.videoTimeOverlay = Utils.findRequiredViewAsType(source, R.id.gallery_item_video_time_overlay, "field 'videoTimeOverlay'", TextView.class);
    target.videoPlayIconOverlay = Utils.findRequiredViewAsType(source, R.id.gallery_item_video_circle_overlay, "field 'videoPlayIconOverlay'", ImageView.class);
    target.presetIconHolder = Utils.findRequiredViewAsType(source, R.id.gallery_item_icon_holder, "field 'presetIconHolder'", ImageView.class);
    target.itemNameLabel = Utils.findRequiredViewAsType(source, R.id.tv_file_name_label, "field 'itemNameLabel'", TextView.class);
    target.selectionCover = Utils.findRequiredView(source, R.id.gallery_item_selection_cover, "field 'selectionCover'");
  }

  @Override
  public void unbind() {
    SecureGalleryAdapter.SGalleryItemHolder target = this.target;
    // The target reference doubles as the bound flag: it is cleared before the fields, so a second
    // unbind throws instead of touching the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemWrapper = null;
    target.progressHolder = null;
    target.thumbHolder = null;
    target.videoTimeOverlay = null;
    target.videoPlayIconOverlay = null;
    target.presetIconHolder = null;
    target.itemNameLabel = null;
    target.selectionCover = null;
  }
}
