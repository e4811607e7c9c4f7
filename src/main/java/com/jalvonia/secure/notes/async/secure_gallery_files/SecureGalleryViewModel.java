package com.jalvonia.secure.notes.async.secure_gallery_files;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import unnamed.GalleryFilesLoadTask;
import unnamed.GalleryItemList;

public class SecureGalleryViewModel extends ViewModel  {

    public MutableLiveData<GalleryItemList> items;

    /**
     * True until getItems has been called once.
     */
    public final boolean needsReload() {
        return items == null;
    }

    /**
     * Reloads only when forced or on first use; otherwise folder is ignored and the existing
     * holder returned.
     */
    public final LiveData<GalleryItemList> getItems(boolean forcedReloadRequest, String folder) {
        if (forcedReloadRequest || items == null) {
            items = new MutableLiveData<GalleryItemList>();// load
            GalleryFilesLoadTask.obtain(this).execute(folder);
        }
        return items;
    }
}
