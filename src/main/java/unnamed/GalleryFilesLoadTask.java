/*
 * Lists one gallery folder in the background and publishes the result to a
 * SecureGalleryViewModel's LiveData. obtain keeps a single static task: a pending task is reused,
 * while a running one is cancelled and replaced. onPostExecute clears that static field, so the
 * next call to obtain creates a new task. listFolder looks up each file with a numeric name in the
 * stored gallery metadata, falls back to a generic entry when nothing is found, and sorts the
 * result with GallerySortOrder. GalleryLoadTask also uses fileUri to build content URIs.
 */
package unnamed;

import android.arch.lifecycle.MutableLiveData;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;

import com.jalvonia.secure.notes.async.secure_gallery_files.SecureGalleryViewModel;
import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.pages.AppCustom;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class GalleryFilesLoadTask extends AsyncTask<String, Void, GalleryItemList> {

    private static GalleryFilesLoadTask instance;

    /**
     * The FileProvider authority is the app's package name plus .provider. getUriForFile throws
     * for a file outside the paths configured for that provider.
     */
    public static Uri fileUri(File file) {
        return FileProvider.getUriForFile(
                AppCustom.getAppContext(),
                AppCustom.getAppContext().getPackageName() +
                        ".provider",
                file);
    }

    private SecureGalleryViewModel viewModel;

    private GalleryFilesLoadTask(SecureGalleryViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * A finished task, or a running one that was just cancelled, falls through and is replaced,
     * because an AsyncTask can be executed only once.
     */
    public static GalleryFilesLoadTask obtain(SecureGalleryViewModel viewModel) {
        if (instance != null) {
            if (instance.getStatus() == Status.RUNNING && !instance.isCancelled()) {
                instance.cancel(true);
            } else if (instance.getStatus() == Status.PENDING) {
                return instance;
            }
        }

        instance = new GalleryFilesLoadTask(viewModel);
        return instance;
    }

    /**
     * Only the first folder name is used. If listing throws, including when no name is passed at
     * all, the caller gets an empty list.
     */
    private static GalleryItemList loadFiles(String... folderNames) {
        GalleryItemList list = new GalleryItemList();
        try {
            list = listFolder(folderNames[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    private static GalleryItemList listFolder(String folderName) {

        ArrayList<Attachment> forGallery = new ArrayList<>();
        // A null name lists the sketches root, where subfolders appear as folder entries; a named
        // folder contributes only its plain files.
        File targetFolder = folderName == null ?
                AttachmentStorage.getSketchesDir() :
                new File(AttachmentStorage.getSketchesDir(), folderName);

        // listFiles returns null for a folder that does not exist; the loop then throws, and
        // loadFiles returns an empty list.
        File[] files = targetFolder.listFiles();

        /* Stored metadata of all gallery items, keyed by id */
        Attachment attach;
        HashMap<Long, Attachment> allGalleryItems = DbHelper.getInstance().getAllGalleryItems();
        long id = 0;


        for (File file : files) {
            attach = null;

            if (folderName != null && file.isDirectory()) continue;
            if (file.isDirectory()) {
                // Folder entries use type 0, so they sort ahead of type 3 file entries. The
                // folder's modification time fills both numeric slots.
                attach = new Attachment(file.lastModified(), 0,
                        file.getAbsolutePath(), file.getName(),
                        0, file.lastModified(),
                        file.getAbsolutePath(), GalleryFilesLoadTask.fileUri(file));
            } else {
                /* it's not a folder but note item, so if we find it's attachment
                then use it instead */
                try {
                    // A file whose name parses as a number is looked up among the stored gallery
                    // items. When a stored attachment is found, it is reused with its local file
                    // and URI updated in place.
                    id = Long.parseLong(file.getName());
                    attach = allGalleryItems.get(id);

                    if (attach != null) {
                        attach.setLocalFile(file);
                        attach.uri = GalleryFilesLoadTask.fileUri(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A file with a non-numeric name gets the current time in milliseconds as its
                    // id for the generic entry built below.
                    id = System.currentTimeMillis();
                }
            }

            // Files without stored metadata, whether numeric or not, become type 3 entries built
            // from the id chosen above, the file's size and its path.
            if (attach != null) {
                forGallery.add(attach);
            } else {
                forGallery.add(new Attachment(id, 3, "", file.getName(),
                        file.length(), id, file.getAbsolutePath(),
                        GalleryFilesLoadTask.fileUri(file)));
            }
        }

        /* normal model with sorting order (folders first) */
        Collections.sort(forGallery, GallerySortOrder.getComparator());

        return new GalleryItemList(folderName, forGallery);
    }

    @Override
    protected final GalleryItemList doInBackground(String[] strings) {

        return loadFiles(strings);
    }

    @Override
    protected final void onPostExecute(GalleryItemList values) {
        // items is created on first use.
        if (viewModel.items == null) {
            viewModel.items = new MutableLiveData<>();
        }
        // setValue must run on the main thread, which is where onPostExecute runs.
        viewModel.items.setValue(values);

        instance = null;
    }
}
