/*
 * Looks up each view of one note row by resource id and stores it in the matching public field of
 * a NoteListAdapter.NoteViewHolder, then clears those fields again on unbind. The constructor has
 * to run first, because unbind reads the target it saved. Most lookups are required and fail when
 * their id is missing from the inflated row. The lookups for attachmentIcon and
 * attachmentThumbnail are optional, so those fields stay null in a row layout that lacks them.
 * Callers of the holder therefore have to null-check those two fields.
 */
package com.jalvonia.secure.notes.models.adapters;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.models.views.SquareImageView;

/**
 * Implements ButterKnife's Unbinder, so whoever holds this binding can later detach the views it
 * assigned.
 */
public class NoteListAdapter$NoteViewHolder_ViewBinding implements Unbinder {
   private NoteListAdapter.NoteViewHolder target;

   /**
    * Fills every view field of target from the source row, taking each one from the resource id it
    * names. The quoted field text is passed to the lookup so that a failure can name the field
    * that could not be filled.
    */
   public NoteListAdapter$NoteViewHolder_ViewBinding(NoteListAdapter.NoteViewHolder target, View source) {
      this.target = target;
      target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", CardView.class);
      target.categoryMarker = Utils.findRequiredView(source, R.id.category_marker, "field 'categoryMarker'");
      target.selectionCover = Utils.findRequiredView(source, R.id.cover_for_selection, "field 'selectionCover'");
      target.rippleCover = Utils.findRequiredView(source, R.id.cover_for_ripple, "field 'rippleCover'");
      target.title = Utils.findRequiredViewAsType(source, R.id.note_title, "field 'title'", TextView.class);
      target.content = Utils.findRequiredViewAsType(source, R.id.note_content, "field 'content'", TextView.class);
      target.archiveIcon = Utils.findRequiredViewAsType(source, R.id.archivedIcon, "field 'archiveIcon'", ImageView.class);
      target.locationIcon = Utils.findRequiredViewAsType(source, R.id.locationIcon, "field 'locationIcon'", ImageView.class);
      target.alarmIcon = Utils.findRequiredViewAsType(source, R.id.alarmLabelWrapper, "field 'alarmIcon'", LinearLayout.class);
      target.alarmText = Utils.findRequiredViewAsType(source, R.id.alarm_label_text, "field 'alarmText'", TextView.class);
      target.lockedIcon = Utils.findRequiredViewAsType(source, R.id.lockedIcon, "field 'lockedIcon'", ImageView.class);
      target.pinnedIcon = Utils.findRequiredViewAsType(source, R.id.pinnedIcon, "field 'pinnedIcon'", ImageView.class);
      // Optional lookup: this field and the next one are left null when the row layout has no view
      // with that id, instead of the lookup failing.
      target.attachmentIcon = Utils.findOptionalViewAsType(source, R.id.attachmentIcon, "field 'attachmentIcon'", ImageView.class);
      target.attachmentThumbnail = Utils.findOptionalViewAsType(source, R.id.attachmentThumbnail, "field 'attachmentThumbnail'", SquareImageView.class);
      target.smallCategoryLabel = Utils.findRequiredViewAsType(source, R.id.small_category_label, "field 'smallCategoryLabel'", TextView.class);
      target.bgSwipeImageRight = Utils.findRequiredViewAsType(source, R.id.ivSwipeIconOnBgRight, "field 'bgSwipeImageRight'", ImageView.class);
      target.bgSwipeImageLeft = Utils.findRequiredViewAsType(source, R.id.ivSwipeIconOnBgLeft, "field 'bgSwipeImageLeft'", ImageView.class);
      target.smallIconsWrapper = Utils.findRequiredView(source, R.id.small_icons_wrapper, "field 'smallIconsWrapper'");
   }

   @Override
   public void unbind() {
      // The target is copied to a local so this.target can be nulled first and the fields cleared
      // afterwards.
      NoteListAdapter.NoteViewHolder target = this.target;
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         // Nulling this.target before clearing the fields makes any second unbind call take the
         // exception branch above.
         this.target = null;
         target.root = null;
         target.categoryMarker = null;
         target.selectionCover = null;
         target.rippleCover = null;
         target.title = null;
         target.content = null;
         target.archiveIcon = null;
         target.locationIcon = null;
         target.alarmIcon = null;
         target.alarmText = null;
         target.lockedIcon = null;
         target.pinnedIcon = null;
         target.attachmentIcon = null;
         target.attachmentThumbnail = null;
         target.smallCategoryLabel = null;
         target.bgSwipeImageRight = null;
         target.bgSwipeImageLeft = null;
         target.smallIconsWrapper = null;
      }
   }
}
