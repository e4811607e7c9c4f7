/*
 * Feeds a RecyclerView grid of vault entries. Folders (type 0) and type 3 get fixed icons, while
 * other entries show a decrypted, scaled thumbnail read from a shared byte cache. A missing cache
 * entry starts a ThumbnailLoadTask, which decrypts and scales the file off the main thread, stores
 * the result (empty when there is none) and rebinds the row. Taps toggle selection while the
 * fragment has an action mode and otherwise open the entry by type; long taps start selection.
 * Selection lives in selectedKeys, keyed by adapter position, and the activity and fragment are
 * held weakly, so code that uses them first checks they still exist.
 */
package com.jalvonia.secure.notes.models.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.gallery.PhotoGalleryActivity;
import com.jalvonia.secure.notes.pages.AppCustom;
import com.jalvonia.secure.notes.pages.SecureGalleryFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import unnamed.AdFrequencyCounter;
import unnamed.Attachment;
import unnamed.AttachmentStorage;
import unnamed.BitmapDecoder;
import unnamed.ByteArrayCache;
import unnamed.DecryptFileTask;
import unnamed.FileEncryptor;
import unnamed.GalleryItemList;
import unnamed.IntentUtils;
import unnamed.InterstitialAdFactory;
import unnamed.SecretKeyManager;
import unnamed.SnackbarUtils;

/**
 * The adapter uses the raw RecyclerView.ViewHolder type, so onBindViewHolder casts each holder to
 * SGalleryItemHolder, the only kind onCreateViewHolder creates.
 */
public final class SecureGalleryAdapter extends RecyclerView.Adapter {

    /**
     * One key manager per adapter, handed to every thumbnail task it starts for decryption.
     */
    private SecretKeyManager keys = new SecretKeyManager();

    /**
     * Held weakly so the adapter does not keep the activity or fragment reachable; any get() may
     * return null, and callers check before use.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<SecureGalleryFragment> fragmentRef;

    public GalleryItemList dataSet;

    /**
     * Selected positions, where the presence of a key marks selection; the constructor can replace
     * it with an existing array so a caller can carry a selection over.
     */
    public SparseBooleanArray selectedKeys = new SparseBooleanArray();

    /**
     * URIs whose thumbnail task is still running, so a rebind before it finishes starts no second
     * task. It is synchronized because tasks remove entries on a background thread while binds
     * read it on the main thread.
     */
    Set<Uri> pendingUris = Collections.synchronizedSet(new HashSet<Uri>());

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.sgallery_item_layout, parent, false);
        return new SGalleryItemHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SGalleryItemHolder h = (SGalleryItemHolder) holder;

        final Attachment item = dataSet.items.get(position);

        // types 0 and 3 are shown with a preset icon only
        if (item.type == 0
            || item.type == 3) {
            h.progressHolder.setVisibility(View.GONE);
            h.thumbHolder.setVisibility(View.GONE);
            h.videoTimeOverlay.setVisibility(View.GONE);
            h.videoPlayIconOverlay.setVisibility(View.GONE);
            h.presetIconHolder.setVisibility(View.VISIBLE);
            if (item.type == 0)
                h.presetIconHolder.setImageResource(R.drawable.ic_vault_folder);
            else
                h.presetIconHolder.setImageResource(R.drawable.ic_file_type_icon);
        } else {
            // The cache entry has three states: null means not loaded yet, an empty array means a
            // load ran but produced no thumbnail, and anything else is the scaled JPEG bytes.
            byte[] data = ByteArrayCache.getImageCache().getBytes(item.uri);
            if (data == null) {
                h.videoPlayIconOverlay.setVisibility(View.GONE);
                h.videoTimeOverlay.setVisibility(View.GONE);
                h.presetIconHolder.setVisibility(View.GONE);
                h.thumbHolder.setVisibility(View.GONE);
                h.progressHolder.setVisibility(View.VISIBLE);
                AnimationDrawable anim = (AnimationDrawable) h.progressHolder.getBackground();
                // The animation is attached the first time this view shows progress and then read
                // back, so the start below always has a drawable to run.
                if (anim == null) {
                    h.progressHolder.setBackgroundResource(R.drawable.decrypting_animation_icon);
                }
                anim = (AnimationDrawable) h.progressHolder.getBackground();
                anim.start();

                // The task writes a cache entry and notifies this position, so the next bind lands
                // in one of the branches below.
                if (!pendingUris.contains(item.uri)) {
                    ThumbnailLoadTask task = new ThumbnailLoadTask(item, position, keys, this);
                    task.execute();
                    pendingUris.add(item.uri);
                }
            } else if (data.length == 0) {
                // Stop and drop any decrypting animation that a recycled view still carries from
                // an earlier progress state.
                AnimationDrawable anim = (AnimationDrawable) h.progressHolder.getBackground();
                if (anim != null) {
                    anim.stop();
                    h.progressHolder.setBackground(null);
                }
                h.progressHolder.setVisibility(View.GONE);
                h.thumbHolder.setVisibility(View.GONE);
                h.videoTimeOverlay.setVisibility(View.GONE);
                h.videoPlayIconOverlay.setVisibility(View.GONE);
                h.presetIconHolder.setVisibility(View.VISIBLE);
                // Fallback icon by type: 2 gets the image icon, 1 the video icon, any other the
                // generic file icon.
                h.presetIconHolder.setImageResource(item.type == 2 ?
                    R.drawable.ic_doc_image : item.type == 1 ?
                    R.drawable.ic_doc_video : R.drawable.ic_file_type_icon);
            } else {
                AnimationDrawable anim = (AnimationDrawable) h.progressHolder.getBackground();
                if (anim != null) {
                    anim.stop();
                    h.progressHolder.setBackground(null);
                }
                if (item.type == 2) {
                    h.videoPlayIconOverlay.setVisibility(View.GONE);
                    h.videoTimeOverlay.setVisibility(View.GONE);

                } else if (item.type == 1) {
                    h.videoPlayIconOverlay.setVisibility(View.VISIBLE);
                    h.videoTimeOverlay.setVisibility(View.VISIBLE);
                    // item.size is split into minutes and seconds: 125 gives 02:05, and zero shows
                    // 00:00.
                    h.videoTimeOverlay.setText(item.size == 0 ? "00:00" : String.format(Locale.getDefault(),
                        "%02d:%02d", item.size / 60, item.size % 60));
                }

                h.progressHolder.setVisibility(View.GONE);
                h.presetIconHolder.setVisibility(View.GONE);
                h.thumbHolder.setVisibility(View.VISIBLE);

                // Glide is tied to the activity; once the activity is gone, the thumbnail is
                // simply not loaded.
                if (activityRef.get() != null) {
                    try {
                        final Activity context = activityRef.get();
                        Glide.with(context)
                            .load(data)
                            .apply(new RequestOptions().centerCrop())
                            .into(h.thumbHolder);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        h.itemNameLabel.setText(item.getTitle());

        // Listeners are reset on every bind and read the holder's position when fired, not the
        // position it was bound at.
        h.itemWrapper.setOnClickListener(view -> onItemClicked(h, view));

        h.itemWrapper.setOnLongClickListener(view -> onItemLongClicked(h, view));

        // Selection is keyed by the holder's getAdapterPosition() value, the same key that the click handlers
        // toggle.
        if (selectedKeys.get(h.getAdapterPosition(), false)) {
            h.selectionCover.setVisibility(View.VISIBLE);
        } else {
            h.selectionCover.setVisibility(View.GONE);
        }
    }

    /**
     * selectedKeys is optional; null keeps the empty array created at the field.
     */
    public SecureGalleryAdapter(Activity activity, SecureGalleryFragment fragment, GalleryItemList dataSet, SparseBooleanArray selectedKeys) {
        this.activityRef = new WeakReference<>(activity);
        this.fragmentRef = new WeakReference<>(fragment);
        this.dataSet = dataSet;
        if (selectedKeys != null) {
            this.selectedKeys = selectedKeys;
        }
    }

    private void onItemClicked(SGalleryItemHolder holder, View view) {
        // An open action mode means selection mode, where taps toggle instead of opening.
        if (fragmentRef.get() != null && fragmentRef.get().actionMode != null) {
            toggleSelection(holder.getAdapterPosition());
            fragmentRef.get().updateActionModeMenu();
        } else {
            handleItemOpen(dataSet.items.get(holder.getAdapterPosition()));

            if (fragmentRef.get() != null) {
                SecureGalleryFragment f = fragmentRef.get();
                // Every opening tap is counted, and when the counter reports an ad is due, a new
                // interstitial is created and stored on the fragment.
                AdFrequencyCounter.getInstance().countAction();
                if (AdFrequencyCounter.getInstance().isAdDue())
                    f.interstitialAd = InterstitialAdFactory.create(InterstitialAdFactory.getDefaultRequest());
            }
        }
    }

    private boolean onItemLongClicked(SGalleryItemHolder holder, View view) {
        if (fragmentRef.get() != null) {
            if (fragmentRef.get().actionMode != null) {
                // Returning false during selection leaves the press unconsumed, so Android treats
                // it as an ordinary click, and that click toggles the item.
                return false;
            }
            toggleSelection(holder.getAdapterPosition());
            fragmentRef.get().onReady();
            return true;
        } else {
            return false;
        }
    }

    private void toggleSelection(int position) {
        // Selection is stored as key presence, so deleting the key deselects the item.
        if (selectedKeys.indexOfKey(position) < 0) {
            selectedKeys.put(position, true);
        } else {
            selectedKeys.delete(position);
        }
        // Only this row is rebound so its selection cover updates, then the count in the action
        // mode title is refreshed.
        notifyItemChanged(position);
        updateSelectionCount();

        // Once nothing is selected, the fragment is asked to refresh.
        if (selectedKeys.size() == 0) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().refresh();
            }
        }
    }

    public final void updateSelectionCount() {
        if (fragmentRef.get() != null) {
            if (fragmentRef.get().actionMode != null) {
                int count = selectedKeys.size();
                fragmentRef.get().actionMode.setTitle(String.valueOf(count));
            }
        }
    }

    @Override
    public final int getItemCount() {
        return dataSet.items.size();
    }

    /**
     * Returns items in key order, which SparseBooleanArray keeps ascending, so they come back in
     * grid order.
     */
    public final ArrayList<Attachment> getSelectedItems() {
        // More keys than items cannot all be valid positions, so an empty list is returned; when
        // the count fits, each key is still used directly as a list index.
        if (selectedKeys.size() > dataSet.items.size()) {
            return new ArrayList<>();
        }
        ArrayList<Attachment> selected = new ArrayList<>(selectedKeys.size());
        for (int i = 0; i < selectedKeys.size(); i++) {
            selected.add(dataSet.items.get(selectedKeys.keyAt(i)));
        }
        return selected;
    }

    /**
     * Marks every position from 0 to size-1, then rebinds all rows because every selection cover
     * may change.
     */
    public final void selectAll() {
        selectedKeys.clear();
        for (int i = 0; i < dataSet.items.size(); i++)
            selectedKeys.put(i, true);
        if (fragmentRef.get() != null) {
            fragmentRef.get().onReady();
        }
        notifyDataSetChanged();
        updateSelectionCount();
    }

    public final String getGalleryTitle() {
        if (dataSet == null) return null;
        return dataSet.title;
    }

    public final void setGalleryTitle(String title) {
        dataSet.title = title;
    }

    /**
     * Opens the decrypted copy made by a DecryptFileTask: videos in an external player, other
     * files in whatever app handles their type.
     */
    public final void openDecryptedFile(File file) {
        // Nothing happens once the activity or fragment is gone or the decrypted file no longer
        // exists.
        if (activityRef.get() == null || fragmentRef.get() == null || !file.exists()) return;
        // The file is shared through a FileProvider URI whose authority is the package name plus
        // .provider, which must match the provider the app declares.
        Uri fileUri = FileProvider.getUriForFile(AppCustom.getAppContext(), AppCustom.getAppContext().getPackageName() + ".provider", file);
        String type = AttachmentStorage.getMimeType(fileUri);
        if (type != null && type.startsWith("video/")) {
            PhotoGalleryActivity.viewImage(activityRef.get(), fileUri);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, type == null || type.isEmpty() ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The intent starts only if some app resolves it; otherwise a snackbar on the fragment's
        // main button reports that the feature is unavailable.
        if (IntentUtils.canHandleIntent(AppCustom.getAppContext(), intent, null)) {
            fragmentRef.get().startActivity(intent);
        } else {
            SnackbarUtils.showSnackbar(fragmentRef.get().fab.getMainFab(), R.string.feature_not_available_on_this_device);
        }
    }

    /**
     * Dispatches on item.type: 0 enters the folder, 2 opens the image gallery, 1 plays the video,
     * and any other type opens a file viewer; a null item is ignored.
     */
    public final void handleItemOpen(Attachment item) {
        if (item == null) return;
        switch (item.type) {
            case 0: {
                // Entering a folder sets the gallery title to the folder's title before the
                // fragment's loadFiles runs.
                setGalleryTitle(item.getTitle());
                if (fragmentRef.get() != null) {
                    fragmentRef.get().loadFiles();
                }
                break;
            }
            case 2: {
                if (activityRef.get() != null) {
                    Activity activity = activityRef.get();
                    Intent galI = new Intent(activityRef.get(), PhotoGalleryActivity.class);

                    ArrayList<String> listOfImgPaths = new ArrayList<>();
                    ArrayList<String> listOfImgNames = new ArrayList<>();
                    ArrayList<android.net.Uri> listOfImgUris = new ArrayList<>();
                    // The gallery receives every type 2 item in the current data, in list order,
                    // as three parallel lists of URI, local path and title.
                    for(int i = 0; i < dataSet.items.size(); i++) {
                        if(dataSet.items.get(i).type == 2) {
                            listOfImgUris.add(dataSet.items.get(i).uri);
                            listOfImgPaths.add(dataSet.items.get(i).getLocalFile().getAbsolutePath());
                            listOfImgNames.add(dataSet.items.get(i).getTitle());
                        }
                    }
                    // Falls back to the generic gallery string when the current data has no title.
                    galI.putExtra("gallery_title", dataSet.title != null ? dataSet.title :
                        AppCustom.getAppContext().getString(R.string.secure_gallery));

                    galI.putStringArrayListExtra("listOfImgFilePathsFromSGallery", listOfImgPaths);
                    galI.putStringArrayListExtra("listOfImgNames", listOfImgNames);
                    galI.putParcelableArrayListExtra("listOfImgUrisFromSGallery", listOfImgUris);
                    // The clicked image's index in those lists is found by URI; if no URI matches,
                    // the extra is not set.
                    for(int i = 0; i < listOfImgUris.size(); i++) {
                        if (listOfImgUris.get(i).equals(item.uri)) {
                            galI.putExtra("gallery_clicked_image", i);
                            break;
                        }
                    }

                    activity.startActivity(galI);
                }
                break;
            }
            case 1: {
                if (activityRef.get() != null) {
                    // When getNoteSharableUri gives a URI, the video opens through viewImage; when
                    // it gives null, a DecryptFileTask with CLICK_TO_OPEN is stored on the
                    // fragment and run.
                    android.net.Uri vidUri = AttachmentStorage.getNoteSharableUri(item);
                    if (vidUri != null) {
                        PhotoGalleryActivity.viewImage(activityRef.get(), AttachmentStorage.getNoteSharableUri(item));
                    } else {
                        if (fragmentRef.get() != null) {
                            fragmentRef.get().currentTask = new DecryptFileTask(item, DecryptFileTask.AttachmentAction.CLICK_TO_OPEN);
                            fragmentRef.get().currentTask.execute();
                        }
                    }
                }
                break;
            }
            default: {
                if (activityRef.get() != null && fragmentRef.get() != null) {
                    android.net.Uri fileUri = AttachmentStorage.getNoteSharableUri(item);
                    if (fileUri != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String type = AttachmentStorage.getMimeType(fileUri);
                        intent.setDataAndType(fileUri, type == null || type.isEmpty() ?
                            "*/*" : type);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        if (IntentUtils.canHandleIntent(AppCustom.getAppContext(), intent, null)) {
                            fragmentRef.get().startActivity(intent);
                        } else {
                            SnackbarUtils.showSnackbar(fragmentRef.get().fab.getMainFab(), R.string.
                                feature_not_available_on_this_device);
                        }
                    } else {
                        fragmentRef.get().currentTask = new DecryptFileTask(item, DecryptFileTask.AttachmentAction.CLICK_TO_OPEN);
                        fragmentRef.get().currentTask.execute();
                    }
                }
            }
        }
    }


    /**
     * Decrypts and scales one item's thumbnail off the main thread and records the outcome in the
     * shared cache.
     */
    static final class ThumbnailLoadTask extends AsyncTask<Void, Void, byte[]> {
        private Attachment item;
        private int position;
        private SecretKeyManager keys;
        private SecureGalleryAdapter adapter;

        /**
         * onPostExecute passes the adapter position to notifyItemChanged().
         */
        public ThumbnailLoadTask(Attachment item, int position, SecretKeyManager keys,
            SecureGalleryAdapter adapter) {
            this.item = item;
            this.position = position;
            this.keys = keys;
            this.adapter = adapter;
        }

        @Override
        protected final void onPostExecute(byte[] result) {
            // Runs on the main thread, and rebinding the row makes onBindViewHolder read the cache
            // entry written below.
            adapter.notifyItemChanged(position);
        }

        @Override
        protected final byte[] doInBackground(Void[] params) {
            Uri uri = item.uri;
            byte[] b;
            // only videos and images with an existing local file get a decrypted thumbnail
            if (uri != null && !uri.equals(Uri.EMPTY) && item.getLocalFile() != null
                && item.getLocalFile().exists() && keys != null) {
                // For type 1 the separate image file from getNoteImageFile is decrypted, while
                // type 2 decrypts its own local file; both use the adapter's keys.
                if (item.type == 1) {
                    b = FileEncryptor.readDecryptedBytes(keys, AttachmentStorage.getNoteImageFile(item));
                } else if (item.type == 2) {
                    b = FileEncryptor.readDecryptedBytes(keys, item.getLocalFile());
                } else {
                    b = null;
                }
            } else {
                b = null;
            }
            if (b != null) {
                // The thumbnail is decoded to a square whose side is the gallery item width in
                // pixels, taken from the dimension resource.
                int size = (int) AppCustom.getAppContext().getResources().getDimension(R.dimen.gallery_item_width);
                b = BitmapDecoder.decodeScaledJpeg(b, size, size);
            }
            // A failed or skipped load still writes an empty array, so the bind shows the fallback
            // icon instead of starting another task.
            if (b == null) b = new byte[0];
            ByteArrayCache.getImageCache().putBytes(item.uri, b);
            // The URI leaves the pending set only after its cache entry is written, so a bind in
            // between never finds both the entry and the pending mark absent, which would start a
            // duplicate task.
            adapter.pendingUris.remove(item.uri);
            return b;
        }
    }

    /**
     * Inner class whose view fields are filled by ButterKnife.bind through the matching view
     * binding, and nulled again by that binding's unbind.
     */
    public class SGalleryItemHolder extends RecyclerView.ViewHolder {

        public View itemWrapper;
        public ImageView progressHolder;
        public ImageView thumbHolder;
        public TextView videoTimeOverlay;
        public ImageView videoPlayIconOverlay;
        public ImageView presetIconHolder;
        public TextView itemNameLabel;
        public View selectionCover;

        public SGalleryItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
