/*
 * Connects NoteDetailFragment's fields to the views of its detail layout: title and content
 * editors, the attachment grid, location and reminder rows, lock indicators, the floating
 * attachment button and the entries of the sliding attachment menu. The constructor fills every
 * field; unbind clears them all and may be called only once per binding. The attachment button
 * bound here is the view that the location callbacks anchor their snackbars on.
 */
package com.jalvonia.secure.notes.pages;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.models.views.ExpandableHeightGridView;
import com.neopixl.pixlui.components.edittext.EditText;

public class NoteDetailFragment_ViewBinding implements Unbinder {
  private NoteDetailFragment target;

  /**
   * source is the root of the fragment's inflated layout, and every lookup below is required: a
   * missing id or a view of another type throws at once.
   */
  public NoteDetailFragment_ViewBinding(NoteDetailFragment target, View source) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.detail_root, "field 'root'", ViewGroup.class);
    // title and content use the pixlui EditText class imported above, not the platform EditText.
    target.title = Utils.findRequiredViewAsType(source, R.id.detail_title, "field 'title'", EditText.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.detail_content, "field 'content'", EditText.class);
    // The grid is looked up as the ExpandableHeightGridView subclass, so the layout must declare
    // that exact class.
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.detailAttachmentGrid, "field 'mGridView'", ExpandableHeightGridView.class);
    // findRequiredView without a class returns a plain View. Fields bound this way, such as this
    // wrapper and the menu entries below, are typed only as View.
    target.locationWrapper = Utils.findRequiredView(source, R.id.location_wrapper, "field 'locationWrapper'");
    target.smallCategoryLabel = Utils.findRequiredViewAsType(source, R.id.detail_small_category_label, "field 'smallCategoryLabel'", TextView.class);
    target.reminderWrapper = Utils.findRequiredViewAsType(source, R.id.detail_reminder_wrapper, "field 'reminderWrapper'", LinearLayout.class);
    target.reminderIcon = Utils.findRequiredViewAsType(source, R.id.reminder_icon, "field 'reminderIcon'", ImageView.class);
    target.datetime = Utils.findRequiredViewAsType(source, R.id.datetime, "field 'datetime'", TextView.class);
    // The scrollView field comes from the content_wrapper id, so its name and id do not match.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.content_wrapper, "field 'scrollView'", ScrollView.class);
    target.titleWrapperView = Utils.findRequiredView(source, R.id.title_wrapper, "field 'titleWrapperView'");
    target.tagMarkerView = Utils.findRequiredView(source, R.id.tag_marker, "field 'tagMarkerView'");
    target.encryptedLabel = Utils.findRequiredView(source, R.id.encrypted_label, "field 'encryptedLabel'");
    target.bigLockImage = Utils.findRequiredViewAsType(source, R.id.bigLockImage, "field 'bigLockImage'", ImageView.class);
    target.slidingMenuWrapper = Utils.findRequiredView(source, R.id.slidingMenuWrapper, "field 'slidingMenuWrapper'");
    // The floating button LocationPermissionCallback and LocationSettingsCallback pass to
    // SnackbarUtils as the snackbar anchor.
    target.attachmentFab = Utils.findRequiredViewAsType(source, R.id.attachmentFab, "field 'attachmentFab'", FloatingActionButton.class);
    // The sliding menu entries are bound by ids that differ from their field names, for example
    // menuPhoto to camera and menuRecord to recording.
    target.menuChecklist = Utils.findRequiredView(source, R.id.enable_checklist, "field 'menuChecklist'");
    target.menuPhoto = Utils.findRequiredView(source, R.id.camera, "field 'menuPhoto'");
    target.menuVideo = Utils.findRequiredView(source, R.id.video, "field 'menuVideo'");
    target.menuFiles = Utils.findRequiredView(source, R.id.files, "field 'menuFiles'");
    target.menuAddImage = Utils.findRequiredView(source, R.id.add_image_menu_btn, "field 'menuAddImage'");
    target.menuRecord = Utils.findRequiredView(source, R.id.recording, "field 'menuRecord'");
    target.menuSketch = Utils.findRequiredView(source, R.id.sketch, "field 'menuSketch'");
    target.menuLocation = Utils.findRequiredView(source, R.id.slidingMenuLocation, "field 'menuLocation'");
    target.locationTextView = Utils.findRequiredViewAsType(source, R.id.location, "field 'locationTextView'", TextView.class);
    target.menuTimestamp = Utils.findRequiredView(source, R.id.timestamp, "field 'menuTimestamp'");
    target.slidingUpdatedText = Utils.findRequiredViewAsType(source, R.id.slidingUpdatedText, "field 'slidingUpdatedText'", TextView.class);
  }

  @Override
  public void unbind() {
    NoteDetailFragment target = this.target;
    // Clearing target before the fields makes any later call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field stops the fragment from holding on to the views of its discarded layout.
    target.root = null;
    target.title = null;
    target.content = null;
    target.mGridView = null;
    target.locationWrapper = null;
    target.smallCategoryLabel = null;
    target.reminderWrapper = null;
    target.reminderIcon = null;
    target.datetime = null;
    target.scrollView = null;
    target.titleWrapperView = null;
    target.tagMarkerView = null;
    target.encryptedLabel = null;
    target.bigLockImage = null;
    target.slidingMenuWrapper = null;
    target.attachmentFab = null;
    target.menuChecklist = null;
    target.menuPhoto = null;
    target.menuVideo = null;
    target.menuFiles = null;
    target.menuAddImage = null;
    target.menuRecord = null;
    target.menuSketch = null;
    target.menuLocation = null;
    target.locationTextView = null;
    target.menuTimestamp = null;
    target.slidingUpdatedText = null;
  }
}
