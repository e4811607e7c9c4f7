/*
 * Wires the views of an IntroSlideSecureGallery slide into its package-visible fields and clears
 * them later, following the ButterKnife Unbinder contract. The constructor looks up each id in the
 * inflated source view, and unbind drops the slide reference and nulls the same eight fields.
 */
package com.jalvonia.secure.notes.intro;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvonia.secure.notes.R;

public class IntroSlideSecureGallery_ViewBinding implements Unbinder {
  private IntroSlideSecureGallery target;

  public IntroSlideSecureGallery_ViewBinding(IntroSlideSecureGallery target, View source) {
    this.target = target;

    // findRequiredView and findRequiredViewAsType throw when an id is missing from the layout, so
    // every id here must exist in it, and root must also be a ViewGroup.
    target.root = Utils.findRequiredViewAsType(source, R.id.slide_root, "field 'root'", ViewGroup.class);
    target.finishIcon = Utils.findRequiredView(source, R.id.slide_finish_icon, "field 'finishIcon'");
    target.smartphone = Utils.findRequiredView(source, R.id.smartphone_with_secure_gallery, "field 'smartphone'");
    target.folder = Utils.findRequiredView(source, R.id.slide_create_folders, "field 'folder'");
    target.video = Utils.findRequiredView(source, R.id.slide_watch_videos, "field 'video'");
    target.photo = Utils.findRequiredView(source, R.id.slide_view_photos, "field 'photo'");
    target.file = Utils.findRequiredView(source, R.id.slide_add_files, "field 'file'");
    target.tapToStart = Utils.findRequiredView(source, R.id.tap_to_start, "field 'tapToStart'");
  }

  @Override
  public void unbind() {
    IntroSlideSecureGallery target = this.target;
    // Unbinding twice throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.finishIcon = null;
    target.smartphone = null;
    target.folder = null;
    target.video = null;
    target.photo = null;
    target.file = null;
    target.tapToStart = null;
  }
}
