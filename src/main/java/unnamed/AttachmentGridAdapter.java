/*
 * Backs a grid of file attachments. getView inflates or reuses each cell through ViewHolder, sets
 * the title, the play arrow and the encryptedIcon overlay, then shows either a file-type icon or a
 * thumbnail. Thumbnails are read from the shared preview cache when present. Otherwise loadImage
 * starts a ThumbnailTask, which builds scaled bytes in the background, stores them in the cache
 * and loads them into the ImageView. The static pendingUris set, shared by every adapter and task,
 * allows one task per URI. An empty byte array in the cache marks an attachment with no preview,
 * and such cells show the generic file icon.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.models.views.SquareImageView;
import com.jalvonia.secure.notes.pages.AppCustom;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AttachmentGridAdapter extends BaseAdapter {

    /**
     * Store uris of images that are currently being decrypted to prevent multiple AsyncTasks
     * being created for the same uri
     */
    public static Set<Uri> pendingUris = Collections.synchronizedSet(new HashSet<>());

    /**
     * A single SecretKeyManager is handed to every ThumbnailTask this adapter starts.
     */
    private SecretKeyManager decryptor = new SecretKeyManager();

    public List<FileAttachment> items;
    /**
     * Held weakly so the adapter does not keep the activity alive; every Glide call is skipped
     * once the reference is cleared.
     */
    private WeakReference<Activity> activity;
    private LayoutInflater inflater;

    public AttachmentGridAdapter(Activity a, List<FileAttachment> attachments) {
        activity = new WeakReference<>(a);
        // A null list becomes an immutable empty list, so getCount returns 0 rather than throwing.
        items = attachments != null ? attachments : Collections.emptyList();
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each new adapter replaces the shared static set, so URIs marked pending before
        // construction no longer stop a new task from starting.
        pendingUris = Collections.synchronizedSet(new HashSet<>());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public FileAttachment getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        FileAttachment item = items.get(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.gridview_item, parent, false);

            // The theme is applied only to freshly inflated cells; recycled cells keep the theme
            // they were given at inflation.
            ThemeHelper.applyTheme(AppCustom.getAppPreferences(), convertView);

            holder = new ViewHolder();
            
            holder.picture = convertView.findViewById(
                    R.id.gridview_item_picture);
            holder.title = convertView.findViewById(
                    R.id.gridview_item_text);
            holder.playArrow = convertView.findViewById(
                    R.id.play_arrow_image);
            holder.encryptedIcon = convertView.findViewById(
                    R.id.attachment_encrypted_icon);

            // The holder is stored as the tag so that a recycled convertView skips the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(MediaUtils.getTitle(item));

        // Only the exact type "video/mp4" gets the play arrow, and a null mimeType hides it. Both
        // branches set visibility because a recycled cell may still carry the previous item's
        // state.
        if (null != item.mimeType && item.mimeType.equals("video/mp4")) {
            holder.playArrow.setVisibility(View.VISIBLE);
        } else {
            holder.playArrow.setVisibility(View.GONE);
        }

        // The encryptedIcon overlay is shown exactly when isFileAvailable() returns true, the same
        // condition that starts the decrypting animation in loadImage.
        if (item.isFileAvailable()) {
            holder.encryptedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.encryptedIcon.setVisibility(View.GONE);
        }

        // Any exception from the icon or thumbnail setup is printed, and the cell is still
        // returned with its title and overlays already set.
        try {
            // Show default filetype icons for unsupported files or load pictures directly
            if (MediaUtils.isUnsupportedMedia(item)) {
                // Unsupported media never reach the cache or a ThumbnailTask; Glide loads a type
                // icon URI directly.
                Uri iconUri = FileThumbnails.getIconUri(item);

                if (activity.get() != null) {
                    Glide.with(activity.get())
                            .load(iconUri)
                            .apply(new RequestOptions().centerCrop())
                            .into(holder.picture);
                }
            } else {
                loadImage(holder.picture, item);
            }
        } catch (Exception e) {
            // Catch just in case and print stacktrace
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Loads the thumbnail, preparing it in the background when it is not cached yet
     *
     * @param view {@link ImageView} to load picture to
     */
    private void loadImage(ImageView view, FileAttachment attachment) {
        // A null view or attachment leaves the cell unchanged.
        if (view == null || attachment == null) {
            return;
        }

        // Show existing bitmap immediately if already decoded
        // Otherwise decode asynchronously
        byte[] preview = ByteArrayCache.getPreviewCache().getBytes(attachment.getUri());

        // On a cache miss, the animation starts only when the view has no background yet, so
        // rebinding the same cell does not restart it.
        if (preview == null) {
            if (view.getBackground() == null && attachment.isFileAvailable()) {
                view.setBackgroundResource(R.drawable.decrypting_animation_icon);
                ((AnimationDrawable) view.getBackground()).start();
            }

            // Check if AsyncTask not already running for this attachment
            if (!pendingUris.contains(attachment.getUri())) {
                // The URI is marked pending before execute, so a rebind during decoding finds it
                // pending and starts no second task. The item count is passed as the task's
                // columns value.
                pendingUris.add(attachment.getUri());
                new ThumbnailTask(items.size(), attachment, view, decryptor).execute();
            }

        } else if (preview.length == 0) {
            // An empty array is the sentinel cached for attachments that produced no thumbnail.
            view.setImageResource(R.drawable.file_icon);
        } else {
            // Check if animation is running and stop it
            AnimationDrawable animation = (AnimationDrawable) view.getBackground();
            // Stops the decrypting animation that an earlier cache miss may have started, and
            // clears it so the thumbnail is not drawn over it. The cast requires any background on
            // this view to be that AnimationDrawable.
            if (animation != null) {
                // Stop animation and erase background image
                animation.stop();
                view.setBackground(null);
            }

            if (activity.get() != null) {

                Glide.with(activity.get())
                        .load(preview)
                        .apply(new RequestOptions().centerCrop())
                        .into(view);
            }
        }
    }

    /**
     * Asynchronous preview bitmap loading and decrypting
     */
    static final class ThumbnailTask extends AsyncTask<Void, Void, byte[]> {

        /**
         * The view and the activity are held weakly so a long decode keeps neither alive;
         * onPostExecute checks both before touching them.
         */
        private WeakReference<ImageView> imageRef;
        private WeakReference<Activity> activityRef;
        private FileAttachment attachment;
        private int columns;
        private SecretKeyManager decryptor;

        public ThumbnailTask(int columns, FileAttachment attachment, ImageView imageView, SecretKeyManager decryptor) {
            // Keep reference to ImageViews
            imageRef = new WeakReference<>(imageView);
            // The ImageView's context must be an Activity, or this cast throws.
            activityRef = new WeakReference<>((Activity) imageView.getContext());
            this.attachment = attachment;
            this.columns = columns;
            this.decryptor = decryptor;
        }

        @Override
        protected byte[] doInBackground(Void[] params) {
            // Get preview bitmap
            byte[] thumb = attachment.isFileAvailable()
                    ? FileThumbnails.getIconBytes(attachment, decryptor)
                    : BitmapDecoder.readUriBytes(attachment.getUri());

            // With no thumbnail bytes, an empty array is cached so later binds show the file icon
            // at once without starting another task.
            if (thumb == null) {
                ByteArrayCache.getPreviewCache().putBytes(attachment.getUri(), new byte[0]);
                pendingUris.remove(attachment.getUri());
                return new byte[0];
            }

            // Resize thumbnail to fit screen size
            final int screenWidth = AppCustom.getAppContext().getResources()
                    .getDisplayMetrics().widthPixels;
            // When columns is above 1, the target is half the screen width. For example, on a
            // 1080-pixel-wide screen with 3 items it is 540; with a single item it is 1080.
            final int photoWidth = columns > 1 ? screenWidth / 2 : screenWidth;
            byte[] preview = BitmapDecoder.decodeScaledJpeg(thumb, photoWidth, photoWidth);

            // Cache thumbnail for later use
            ByteArrayCache.getPreviewCache().putBytes(attachment.getUri(), preview);
            // The URI is unmarked only after the cache write, and getView checks the cache before
            // pendingUris. That order means a URI is never both uncached and unmarked while its
            // task runs, so no duplicate task can slip in.
            pendingUris.remove(attachment.getUri());
            return preview;
        }

        /**
         * Results are dropped when the activity is gone, destroyed or finishing, or when the
         * ImageView has been collected, because Glide cannot load into a destroyed activity.
         */
        @Override
        protected void onPostExecute(byte[] bytes) {
            // Activity exists, has not been destroyed, imageRef was not GC'd
            if (activityRef.get() == null || activityRef.get().isDestroyed() || activityRef.get().isFinishing()
                    || imageRef.get() == null || attachment == null) {
                return;
            }

            // Reference found, stop animation and erase background image
            AnimationDrawable animation = (AnimationDrawable) imageRef.get().getBackground();

            // Animation already finished?
            if (animation != null) {
                // Stops the decrypting animation and clears the background so the loaded image
                // replaces it.
                animation.stop();
                imageRef.get().setBackground(null);
            }

            // Set default image when parsed bytes are zero
            if (bytes.length == 0) {
                // The empty-array result from doInBackground shows the generic file icon instead
                // of calling Glide.
                imageRef.get().setImageResource(R.drawable.file_icon);
                return;
            }

            // Unlike the cached path in loadImage, freshly built thumbnails fade in with a
            // cross-fade.
            Glide.with(activityRef.get())
                    .load(bytes)
                    .apply(new RequestOptions().centerCrop())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageRef.get());
        }
    }

    /**
     * Caches a cell's child views; it is created on inflation and read back from the view tag on
     * reuse.
     */
    public final class ViewHolder {
        SquareImageView picture;
        TextView title;
        ImageView playArrow;
        ImageView encryptedIcon;
    }

}
