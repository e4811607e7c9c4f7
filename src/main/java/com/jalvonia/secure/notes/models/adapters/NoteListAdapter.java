/*
 * Feeds a RecyclerView with note cards built from a list that is sorted on construction with
 * SortUtils' comparator. The constructor reads the expanded_view preference to choose between an
 * expanded and a compact row layout, and that choice drives most branches in onBindViewHolder.
 * Binding fills each card's title and content preview, its category and note colours, and its
 * status icons. In the expanded layout it also loads an attachment thumbnail, either from
 * ByteArrayCache or through a ThumbnailLoadTask that decrypts and scales the image. The static
 * pendingDecryptions set and a view tag keep those tasks from duplicating work or drawing into
 * recycled rows. Selection is tracked by position, and the mutators edit notes in place and notify
 * the RecyclerView with varying precision.
 */
package com.jalvonia.secure.notes.models.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.models.views.SquareImageView;
import com.jalvonia.secure.notes.pages.AppCustom;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import unnamed.AlarmFormatter;
import unnamed.ByteArrayCache;
import unnamed.FileAttachment;
import unnamed.FileThumbnails;
import unnamed.BitmapDecoder;
import unnamed.LockScreenManager;
import unnamed.MediaUtils;
import unnamed.NavigationUtils;
import unnamed.NotePreviewFormatter;
import unnamed.Note;
import unnamed.SecretKeyManager;
import unnamed.SortUtils;
import unnamed.ThemeHelper;

public final class NoteListAdapter extends RecyclerView.Adapter {
    private final Activity context;
    /**
     * Navigation index read once in the constructor; only the value 2 makes findNearestAlarm scan
     * for alarms.
     */
    private final int sortOrder;
    public ArrayList<Note> notes;
    /**
     * Keyed by adapter position rather than by note id, so inserting, moving or removing notes
     * leaves these entries at their old positions.
     */
    public SparseBooleanArray selectedItems;
    private int nearestAlarmIndex;
    private long nearestAlarmTime;
    private ItemClickListener itemClickListener;
    private SecretKeyManager decryptor;
    // Attachment URIs whose thumbnails are currently being decrypted
    public static Set<Uri> pendingDecryptions = Collections.synchronizedSet(new HashSet<>());
    /**
     * One of the two row layouts, fixed at construction; expanded is derived from it.
     */
    private int layoutResId;
    private boolean expanded;
    private LayoutInflater inflater;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createViewHolder(parent);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes every holder came from createViewHolder.
        NoteListAdapter.NoteViewHolder mHolder = (NoteViewHolder) holder;
        if (mHolder != null) {
            Note note = this.notes.get(position);

            try {
                // Index 0 holds the title preview and index 1 the content preview. Each one is
                // hidden when it is empty.
                Spanned[] titleAndContent = NotePreviewFormatter.formatNotePreview(note);
                int maxLinesExpanded;
                int maxLinesExpandedNoTitle;
                // The expanded and compact layouts use separate line limits. A note without a
                // title gives its content the larger no-title limit, so the text can fill the
                // space the title would take.
                if (this.expanded) {
                    maxLinesExpanded = this.context.getResources().getInteger(R.integer.textview_max_lines_expanded);
                    maxLinesExpandedNoTitle = this.context.getResources().getInteger(R.integer.textview_max_lines_expanded_no_title);
                } else {
                    maxLinesExpanded = this.context.getResources().getInteger(R.integer.textview_max_lines_reduced);
                    maxLinesExpandedNoTitle = this.context.getResources().getInteger(R.integer.textview_max_lines_reduced_no_title);
                }

                if (titleAndContent[0].length() > 0) {
                    mHolder.title.setText(titleAndContent[0]);
                    mHolder.title.setVisibility(View.VISIBLE);
                    mHolder.content.setMaxLines(maxLinesExpanded);
                    this.setContentTopMargin(mHolder, true);
                } else {
                    mHolder.title.setText(titleAndContent[0]);
                    mHolder.title.setVisibility(View.GONE);
                    mHolder.content.setMaxLines(maxLinesExpandedNoTitle);
                    this.setContentTopMargin(mHolder, false);
                }

                if (titleAndContent[1].length() > 0) {
                    mHolder.content.setText(titleAndContent[1]);
                    mHolder.content.setVisibility(View.VISIBLE);
                } else {
                    mHolder.content.setText(titleAndContent[1]);
                    mHolder.content.setVisibility(View.GONE);
                }
            } catch (RejectedExecutionException rejectedExecutionException) {
            }

            // Thumbnails are drawn only in the expanded layout, and only when the inflated row
            // actually contains the optional thumbnail view.
            if (this.expanded && mHolder.attachmentThumbnail != null) {
                // A locked note's thumbnail stays hidden unless LockScreenManager.unlocked is set.
                if (!note.isLocked() || LockScreenManager.unlocked) {
                    // Only the first attachment is shown as the thumbnail.
                    if (note.getAttachments().size() != 0) {
                        mHolder.attachmentThumbnail.setVisibility(View.VISIBLE);
                        try {
                            FileAttachment attachment = note.getAttachments().get(0);
                            // A task still running for the row's previous note draws only while
                            // this tag names its attachment.
                            mHolder.attachmentThumbnail.setTag(R.id.attachmentThumbnail, attachment.getUri());
                            // Unsupported or unavailable files are not decrypted. Glide instead
                            // loads the icon URI that FileThumbnails gives for them.
                            if (MediaUtils.isUnsupportedMedia(attachment) || !attachment.isFileAvailable()) {
                                Uri iconUri = FileThumbnails.getIconUri(attachment);
                                Glide.with(this.context)
                                        .load(iconUri)
                                        .apply(new RequestOptions().centerCrop())
                                        .into(mHolder.attachmentThumbnail);
                            } else {
                                ImageView img = mHolder.attachmentThumbnail;
                                if (img != null && attachment != null) {
                                    // The cache has three states. Null means the thumbnail is not
                                    // decoded yet, so the task runs. An empty array means decoding
                                    // yielded nothing, so the file icon is shown. Non-empty bytes
                                    // are loaded through Glide.
                                    byte[] cachedThumb = ByteArrayCache.getThumbnailCache().getBytes(attachment.getUri());
                                    if (cachedThumb == null) {
                                        // The background doubles as the decrypting animation and
                                        // is set only when the view has none yet. The cast expects
                                        // any existing background to be an AnimationDrawable.
                                        AnimationDrawable animation = (AnimationDrawable) img.getBackground();
                                        if (animation == null) {
                                            img.setBackgroundResource(R.drawable.decrypting_animation_icon);
                                        }

                                        ((AnimationDrawable) img.getBackground()).start();
                                        // pendingDecryptions lets each URI start at most one
                                        // ThumbnailLoadTask while it is in flight. A rebind during
                                        // that time only starts the animation. The running task
                                        // draws into the view it captured when it started, if
                                        // the view still shows its attachment.
                                        if (!pendingDecryptions.contains(attachment.getUri())) {
                                            pendingDecryptions.add(attachment.getUri());
                                            (new ThumbnailLoadTask(attachment, img, this.decryptor)).execute(new Void[0]);
                                        }
                                    } else if (cachedThumb.length == 0) {
                                        img.setImageResource(R.drawable.file_icon);
                                    } else {
                                        // Stops and removes the decrypting animation that a
                                        // previous pass may have left on this recycled view before
                                        // the cached image is drawn.
                                        AnimationDrawable animation = (AnimationDrawable) img.getBackground();
                                        if (animation != null) {
                                            animation.stop();
                                            img.setBackground(null);
                                        }

                                        Glide.with(this.context)
                                                .load(cachedThumb)
                                                .apply(new RequestOptions().centerCrop())
                                                .into(img);
                                    }
                                }
                            }
                        } catch (Exception exception1) {
                            exception1.printStackTrace();
                        }
                    } else {
                        mHolder.attachmentThumbnail.setVisibility(View.GONE);
                    }
                } else {
                    mHolder.attachmentThumbnail.setVisibility(View.GONE);
                }
            }

            // When title, content and thumbnail would all be gone, the content view is forced back
            // to visible so that the card still shows a text view.
            if (mHolder.attachmentThumbnail != null) {
                if (mHolder.content.getVisibility() == View.GONE && mHolder.title.getVisibility() == View.GONE && mHolder.attachmentThumbnail.getVisibility() == View.GONE) {
                    mHolder.content.setVisibility(View.VISIBLE);
                }
            }

            // Uses the bound position to look up selection, so the cover follows whatever note now
            // sits at that index.
            this.applySelectionBackground(mHolder.selectionCover, this.selectedItems.get(position));
            CardView card = mHolder.root;
            if (note != null) {
                TextView smallCategoryLabel;
                if (mHolder == null) {
                    smallCategoryLabel = card.findViewById(R.id.small_category_label);
                } else {
                    smallCategoryLabel = mHolder.smallCategoryLabel;
                }

                if (this.expanded && note.getCategory() != null) {
                    smallCategoryLabel.setText(note.getCategory().toString());
                    smallCategoryLabel.setVisibility(View.VISIBLE);
                } else {
                    smallCategoryLabel.setVisibility(View.GONE);
                }
            }

            // Category colouring defaults to on. The category colour is stored as a string and
            // parsed as a packed ARGB int.
            if (AppCustom.getAppPreferences().getBoolean("color_categories", true) && note.getCategory() != null && note.getCategory().color != null) {
                if (mHolder != null) {
                    mHolder.categoryMarker.setBackgroundColor(Integer.parseInt(note.getCategory().color));
                } else {
                    card.findViewById(R.id.category_marker).setBackgroundColor(
                            Integer.parseInt(note.getCategory().color)
                    );
                }
            } else {
                card.findViewById(R.id.category_marker).setBackgroundColor(Color.TRANSPARENT);
            }

            // A note colour of "0" selects the default card background. Any other value is parsed
            // as a packed colour; for example, "-16777216" parses to 0xFF000000, which is opaque
            // black.
            if (Integer.parseInt(note.color) == 0) {
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.note_list_item_default_bg));
            } else {
                card.setCardBackgroundColor(Integer.parseInt(note.color));
            }

            mHolder.archiveIcon.setVisibility(note.isArchived() ? View.VISIBLE : View.GONE);
            // The location icon appears only for a non-null, non-zero latitude. Longitude is not
            // checked.
            mHolder.locationIcon.setVisibility(note.latitude != null && note.latitude != 0.0 ? View.VISIBLE : View.GONE);
            String timestamp;
            long timeInMillis;
            long timestampMillis;

            // The alarm is stored as a millisecond string. For example, an alarm 1000 ms earlier
            // than the current time gets a strikethrough over its relative text and is dimmed to
            // alpha 0.4, while a future alarm is drawn at full alpha.
            if (note.alarm != null && !note.alarm.isEmpty()) {
                mHolder.alarmIcon.setVisibility(View.VISIBLE);
                timestamp = note.alarm;
                timestampMillis = Long.parseLong(timestamp);
                String relativeTime = AlarmFormatter.formatRelativeTime(this.context, timestampMillis);
                timeInMillis = Calendar.getInstance().getTimeInMillis();
                if (Long.parseLong(timestamp) < timeInMillis) {
                    mHolder.alarmText.setText(relativeTime, TextView.BufferType.SPANNABLE);
                    ((Spannable) mHolder.alarmText.getText()).setSpan(new StrikethroughSpan(), 0, relativeTime.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    mHolder.alarmIcon.setAlpha(0.4f);
                } else {
                    mHolder.alarmText.setText(relativeTime);
                    mHolder.alarmIcon.setAlpha(1.0f);
                }
            } else {
                mHolder.alarmIcon.setVisibility(View.GONE);
            }

            int lockedIconVisibility;
            if (note.isLocked()) {
                lockedIconVisibility = View.VISIBLE;
            } else {
                lockedIconVisibility = View.GONE;
            }

            mHolder.lockedIcon.setVisibility(lockedIconVisibility);
            // The compact layout marks attachments with an icon instead of a thumbnail, and this
            // line dereferences attachmentIcon without a null check.
            if (!this.expanded) {
                mHolder.attachmentIcon.setVisibility(note.getAttachments().size() > 0 ? View.VISIBLE : View.GONE);
            }

            mHolder.pinnedIcon.setVisibility(note.pinned ? View.VISIBLE : View.GONE);
            RelativeLayout.LayoutParams params;
            // In the expanded layout, a pinned note whose thumbnail is hidden gets a right margin
            // on its title from dynamic_margin_item_title_pin. Otherwise the margin is reset to 0,
            // so a recycled row drops the margin it had before.
            if (this.expanded) {
                params = (RelativeLayout.LayoutParams) mHolder.title.getLayoutParams();
                if (note.pinned && mHolder.attachmentThumbnail.getVisibility() == View.GONE) {
                    params.rightMargin = (int) context.getResources().getDimension(R.dimen.dynamic_margin_item_title_pin);
                } else {
                    params.rightMargin = 0;
                }

                mHolder.title.setLayoutParams(params);
            }

            if (this.expanded && note.getCategory() != null) {
                mHolder.smallCategoryLabel.setText(note.getCategory().toString());
                mHolder.smallCategoryLabel.setVisibility(View.VISIBLE);
            } else {
                mHolder.smallCategoryLabel.setVisibility(View.GONE);
            }

            // The small icons wrapper is hidden only when none of the listed views is visible. The
            // category marker is then asked to lay out again.
            if (this.expanded) {
                boolean isAnyVisible = mHolder.content.getVisibility() == View.VISIBLE ||
                        mHolder.title.getVisibility() == View.VISIBLE ||
                        mHolder.archiveIcon.getVisibility() == View.VISIBLE ||
                        mHolder.locationIcon.getVisibility() == View.VISIBLE ||
                        mHolder.alarmIcon.getVisibility() == View.VISIBLE ||
                        mHolder.lockedIcon.getVisibility() == View.VISIBLE ||
                        mHolder.smallCategoryLabel.getVisibility() == View.VISIBLE;
                if (isAnyVisible) {
                    mHolder.smallIconsWrapper.setVisibility(View.VISIBLE);
                } else {
                    mHolder.smallIconsWrapper.setVisibility(View.GONE);
                }

                mHolder.categoryMarker.requestLayout();
            }
        }
    }

    public NoteListAdapter(AppCompatActivity context, ItemClickListener listener, ArrayList<Note> notes) {
        this.selectedItems = new SparseBooleanArray();
        // Starting upper bound for the nearest-alarm search. Only future alarms below this value
        // can be recorded.
        this.nearestAlarmTime = Long.parseLong("18464193800000");
        this.decryptor = new SecretKeyManager();
        // The expanded_view preference defaults to true, which selects the expanded layout.
        this.layoutResId = AppCustom.getAppPreferences().getBoolean("expanded_view", true) ? R.layout.note_layout_expanded : R.layout.note_layout;
        this.context = context;
        // sortNotes returns a new sorted list, so the caller's list keeps its own order.
        this.notes = sortNotes(notes);
        this.itemClickListener = listener;
        this.expanded = this.layoutResId == R.layout.note_layout_expanded;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sortOrder = NavigationUtils.getNavigationIndex();
        // Scans the caller's unsorted list, so nearestAlarmIndex is an index into that list rather
        // than into this.notes.
        this.findNearestAlarm(notes, this.sortOrder);
        // Replaces the shared static set with an empty one, so every new adapter forgets which
        // URIs earlier adapters had in flight.
        pendingDecryptions = Collections.synchronizedSet(new HashSet<>());
    }

    private NoteListAdapter.NoteViewHolder createViewHolder(ViewGroup parent) {
        // Inflates with the parent's context and does not attach to the parent, because the
        // RecyclerView attaches rows itself. The theme is applied before the holder binds its
        // views.
        View v = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
        ThemeHelper.applyTheme(AppCustom.getAppPreferences(), v);
        return new NoteListAdapter.NoteViewHolder(v);
    }

    @Override
    public final int getItemCount() {
        return this.notes.size();
    }

    public final Note getNote(int position) {
        return this.notes.get(position);
    }

    public final void applySelectionBackground(View v, boolean selected) {
        v.setBackground(selected ? ContextCompat.getDrawable(this.context, R.drawable.selected_item_bg) : null);
    }

    /**
     * Only the expanded layout adjusts this margin. A content view with a title above it gets the
     * title-to-content gap, and one without a title gets the item's top margin.
     */
    private void setContentTopMargin(NoteListAdapter.NoteViewHolder holder, boolean hasTitle) {
        RelativeLayout.LayoutParams params;
        if (this.expanded) {
            params = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            if (hasTitle) {
                params.topMargin = (int) AppCustom.getAppContext().getResources().getDimension(R.dimen.margin_between_title_and_content_exp);
            } else {
                params.topMargin = (int) AppCustom.getAppContext().getResources().getDimension(R.dimen.note_item_margin_top);
            }

            holder.content.setLayoutParams(params);
        }
    }

    /**
     * For example, with now = 100 and alarms 50, 300 and 200, the alarm at 50 is skipped as past,
     * 300 is recorded first, and then 200 replaces it because it is lower. The current time is
     * read again on every iteration.
     */
    private void findNearestAlarm(List<Note> notes, int sortOrder) {
        long now;
        if (sortOrder == 2) {
            for (int i = 0; i < notes.size(); ++i) {
                now = Calendar.getInstance().getTimeInMillis();
                if (notes.get(i).alarm != null && !notes.get(i).alarm.isEmpty()) {
                    long alarmTime = Long.parseLong(notes.get(i).alarm);
                    if (now < alarmTime && alarmTime < this.nearestAlarmTime) {
                        this.nearestAlarmIndex = i;
                        this.nearestAlarmTime = alarmTime;
                    }
                }
            }
        }

    }

    public final void selectItem(Integer position) {
        this.selectedItems.put(position, true);
    }

    /**
     * Each note is matched by id through findNoteIndex. Notes that are not found are skipped, and
     * no refresh is triggered.
     */
    public final void selectItems(List<Note> notes) {
        Iterator iterator = notes.iterator();

        while (iterator.hasNext()) {
            Note note = (Note) iterator.next();
            int index = this.findNoteIndex(note);
            if (index != -1) {
                this.selectedItems.put(index, true);
            }
        }
    }

    public final void deselectItem(Integer position) {
        this.selectedItems.delete(position);
    }

    /**
     * If the note is already in the list, it is taken from its place and inserted at position.
     * If not, the note is appended at the end and the given position is not used.
     */
    public final void insertOrMoveNote(Note note, int position) {
        // indexOf and remove compare with Note.equals, unlike findNoteIndex, which compares ids.
        // Neither branch notifies the RecyclerView.
        if (this.notes.indexOf(note) != -1) {
            this.notes.remove(note);
        } else {
            position = this.notes.size();
        }

        this.notes.add(position, note);
    }

    /**
     * Matches by id and returns the removed index, or -1 when the note is absent. It does not
     * notify the RecyclerView.
     */
    public final int removeNote(Note note) {
        int index = this.findNoteIndex(note);
        if (index != -1) {
            this.notes.remove(index);
        }

        return index;
    }

    public final void setNotesPinned(List<Note> notes, boolean pinned) {
        // An empty adapter list returns at once, before any note is touched.
        if (this.notes.size() <= 0) {
            return;
        }

        Iterator iterator = notes.iterator();

        while (iterator.hasNext()) {
            Note note = (Note) iterator.next();
            int index = this.findNoteIndex(note);
            if (index != -1) {
                // Changes the adapter's own instance found by id, not the instance passed in, and
                // stamps dateModified with the current time.
                Note n = this.notes.get(index);
                n.pinned = pinned;
                n.dateModified = Calendar.getInstance().getTimeInMillis();
            }
        }

        // Sorts again so the new pin states take effect under the comparator, then refreshes every
        // row because positions may have moved.
        this.notes = sortNotes(this.notes);
        notifyDataSetChanged();
    }

    /**
     * A null list yields an empty list. Otherwise the notes are copied into an array, sorted, and
     * wrapped in a fresh ArrayList.
     */
    private static ArrayList<Note> sortNotes(ArrayList<Note> notes) {
        if (notes == null) {
            return new ArrayList();
        } else {
            Note[] arr = notes.toArray(new Note[notes.size()]);

            Arrays.sort(arr, SortUtils.getSortComparator());
            return new ArrayList<>(Arrays.asList(arr));
        }
    }

    /**
     * Replaces each note that has a matching id with the instance passed in. Unmatched notes are
     * ignored, and a full refresh happens even when nothing matched.
     */
    public final void updateNotes(List<Note> notes) {
        Iterator iterator = notes.iterator();

        while (iterator.hasNext()) {
            Note note = (Note) iterator.next();
            int index = this.findNoteIndex(note);
            if (index != -1) {
                this.notes.set(index, note);
            }
        }
        notifyDataSetChanged();
    }

    public final void updateNote(Note note) {
        int index = this.findNoteIndex(note);
        if (index != -1) {
            this.notes.set(index, note);
        }
        notifyDataSetChanged();
    }

    public final void deleteNote(Note note) {
        // Passes the index that removeNote returns straight to notifyItemRemoved.
        this.notifyItemRemoved(this.removeNote(note));
    }

    public final void insertNoteAt(Note note, int index) {
        // The note is added only when the index is within 0..size.
        if (index <= this.notes.size()) {
            this.notes.add(index, note);
        }

        this.notifyItemInserted(index);
    }

    /**
     * Returns the first position whose id equals the note's id, or -1 when there is none. Each
     * listed note must have a non-null id, since equals is called on it.
     */
    public final int findNoteIndex(Note note) {
        if (this.notes.size() == 0) {
            return -1;
        }
        for (int i = 0; i < this.notes.size(); i++) {
            if (this.notes.get(i).id.equals(note.id)) {
                return i;
            }
        }
        return -1;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);
    }

    /**
     * Holds the view and its Activity only through weak references, so a pending decrypt does not
     * keep either of them alive.
     */
    static final class ThumbnailLoadTask extends AsyncTask<Void, Void, byte[]> {
        private WeakReference<ImageView> thumbnailRef;
        private WeakReference<Activity> activityRef;
        private FileAttachment attachment;
        private SecretKeyManager decryptor;

        @Override
        protected final void onPostExecute(byte[] result) {
            // Draws only while the Activity is alive and not finishing, and the view has not been
            // collected nor rebound to another attachment.
            if (this.activityRef.get() != null && !this.activityRef.get().isDestroyed() && !this.activityRef.get().isFinishing() && this.thumbnailRef.get() != null && this.attachment != null
                    && this.attachment.getUri().equals(this.thumbnailRef.get().getTag(R.id.attachmentThumbnail))) {
                AnimationDrawable animation = (AnimationDrawable) this.thumbnailRef.get().getBackground();
                if (animation != null) {
                    animation.stop();
                    this.thumbnailRef.get().setBackground(null);
                }

                if (result.length == 0) {
                    this.thumbnailRef.get().setImageResource(R.drawable.file_icon);
                } else {
                    Glide.with(this.activityRef.get())
                            .load(result)
                            .apply(new RequestOptions().centerCrop())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(this.thumbnailRef.get());
                }
            }

        }

        ThumbnailLoadTask(FileAttachment attachment, ImageView imageView, SecretKeyManager decryptor) {
            this.thumbnailRef = new WeakReference(imageView);
            // The cast requires the thumbnail view's context to be an Activity.
            this.activityRef = new WeakReference((Activity) imageView.getContext());
            this.attachment = attachment;
            this.decryptor = decryptor;
        }

        @Override
        protected final byte[] doInBackground(Void... params) {
            // A null result becomes an empty array, cached, which shows as the file icon.
            byte[] bytes = FileThumbnails.getIconBytes(this.attachment, this.decryptor);
            if (bytes == null) {
                ByteArrayCache.getThumbnailCache().putBytes(this.attachment.getUri(), new byte[0]);
                NoteListAdapter.pendingDecryptions.remove(this.attachment.getUri());
                return new byte[0];
            } else {
                // Scales the image to a square whose side is the minimum thumbnail height.
                int thumbsize = (int) AppCustom.getAppContext().getResources().getDimension(R.dimen.note_item_thumb_min_height);
                bytes = BitmapDecoder.decodeScaledJpeg(bytes, thumbsize, thumbsize);
                // The bytes are cached before the URI leaves pendingDecryptions. A bind in between
                // then finds cached bytes instead of starting a duplicate task.
                ByteArrayCache.getThumbnailCache().putBytes(this.attachment.getUri(), bytes);
                NoteListAdapter.pendingDecryptions.remove(this.attachment.getUri());
                return bytes;
            }
        }
    }

    /**
     * This is an inner class so the click handlers can reach the adapter's itemClickListener.
     * Clicks and long clicks are taken from rippleCover, not from the card root.
     */
    public class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public CardView root;
        public View categoryMarker;
        public View selectionCover;
        public View rippleCover;
        public TextView title;
        public TextView content;
        public ImageView archiveIcon;
        public ImageView locationIcon;
        public LinearLayout alarmIcon;
        public TextView alarmText;
        public ImageView lockedIcon;
        public ImageView pinnedIcon;
        public ImageView attachmentIcon;
        public SquareImageView attachmentThumbnail;
        public TextView smallCategoryLabel;
        public ImageView bgSwipeImageRight;
        public ImageView bgSwipeImageLeft;
        public View smallIconsWrapper;

        public NoteViewHolder(View itemView) {
            super(itemView);
            // Fills the view fields through the binding class. This must run before rippleCover is
            // used on the next line.
            ButterKnife.bind(this, itemView);
            this.rippleCover.setOnClickListener(this);
            this.rippleCover.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports the holder's current adapter position, which can differ from the position it
            // was bound at if the list changed since then.
            NoteListAdapter.this.itemClickListener.onItemClick(view, this.getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            return NoteListAdapter.this.itemClickListener.onItemLongClick(view, this.getAdapterPosition());
        }

    }


}
