package com.jalvonia.secure.notes.async.secure_gallery_files;

import android.arch.lifecycle.LiveData;

import unnamed.GalleryFilesLoadTask;
import unnamed.GalleryItemList;
import unnamed.r;
import unnamed.w;

public class SecureGalleryViewModel extends w  {

    public r<GalleryItemList> items;

    /**
     * True until getItems has been called once.
     */
    public final boolean isNotLoaded() {
        return items == null;
    }

    /**
     * Reloads only when forced or on first use; otherwise filter is ignored and the existing
     * holder returned.
     */
    public final LiveData<GalleryItemList> getItems(boolean forcedReloadRequest, String filter) {
        if (forcedReloadRequest || items == null) {
            items = new r<GalleryItemList>();// load
            GalleryFilesLoadTask.obtain(this).execute(filter);
        }
        return items;
    }
}
