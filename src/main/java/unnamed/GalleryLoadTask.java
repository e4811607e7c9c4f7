/*
 * Adds to the given gallery items the files found inside any folders among them, and posts the
 * combined list on the EventBus as an ExtractItemsEvent. The fragment is held weakly and is used
 * only to show and hide its progress wheel around the load. scanGalleryFiles walks the whole
 * sketches tree recursively. It keeps the passed items first, then adds each file whose direct
 * parent folder's name matches a passed folder's title. Each added file is resolved against the
 * stored gallery metadata the same way GalleryFilesLoadTask does it.
 */
package unnamed;

import android.os.AsyncTask;

import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.pages.SecureGalleryFragment;

import de.greenrobot.event.EventBus;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

public final class GalleryLoadTask extends AsyncTask<Object, Integer, ArrayList<Attachment>> {

    private ArrayList<Attachment> items;
    private WeakReference<SecureGalleryFragment> fragmentRef;
    /**
     * Set when any result has an empty path, and sent along with the ExtractItemsEvent.
     */
    private boolean emptyFlag = false;

    public GalleryLoadTask(SecureGalleryFragment fragment, ArrayList<Attachment> items) {
        this.items = items;
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    protected final ArrayList<Attachment> doInBackground(Object[] params) {
        // items must not be null, because scanGalleryFiles iterates over it without a check.
        ArrayList<Attachment> inner = scanGalleryFiles(items);

        for(Attachment i : inner){
            // Passed items are checked as well as scanned ones, and a single empty path is enough
            // to set the flag.
            if(i.getPath().isEmpty())
                emptyFlag = true;
        }

        return inner;
    }
    @Override
    protected final void onPreExecute() {
        // The fragment may be gone, or its view destroyed, by the time the task starts or ends, so
        // every touch of the progress wheel is guarded.
        if(fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isViewAlive()){
            fragmentRef.get().progressWheelSecureGallery.setAlpha(1.0f);
        }
    }
    @Override
    protected final void onPostExecute(ArrayList<Attachment> result) {
        if(fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isViewAlive()) {
            fragmentRef.get().progressWheelSecureGallery.setAlpha(0.0f);
        }
        // The event is posted even when the fragment is gone, so subscribers elsewhere still
        // receive the result.
        EventBus.getDefault().post(
                new ExtractItemsEvent(result, emptyFlag));
    }

    private static ArrayList<Attachment> scanGalleryFiles(ArrayList<Attachment> passedItems) {
        ArrayList<Attachment> forGallery = new ArrayList<>();

        // The cast depends on FileUtils.listFiles returning a LinkedList. Passing TRUE for both
        // filters accepts every file in every subdirectory.
        LinkedList<File> filesInGallery =
                (LinkedList<File>) FileUtils.listFiles(AttachmentStorage.getSketchesDir(),
                        TrueFileFilter.TRUE, TrueFileFilter.INSTANCE);

        /* Names of the passed attachments which are folders (type 0) */
        final HashSet<String> validPackagesNames = new HashSet<>();

        // Folders are matched by title. A scanned file is kept when the name of its parent
        // directory equals one of these titles, at any depth below the sketches root.
        for (Attachment attachment : passedItems) {
            if (attachment.type == 0) {
                validPackagesNames.add(attachment.getTitle());
            }

            forGallery.add(attachment);
        }

        /*
         * Stored metadata of all gallery items, keyed by id.
         * Only files lying directly in one of the passed folders are taken.
         */
        Attachment attach = null;
        HashMap<Long, Attachment> allGalleryItems = DbHelper.getInstance().getAllGalleryItems();


        for (File file : filesInGallery) {
            file.isFile();
            file.getParentFile();
            file.getParent();
            if (file.isFile() && file.getParentFile() != null &&
                    validPackagesNames.contains(file.getParentFile().getName())) {

                attach = null;
                long id = 0;

                try {
                    // This is the same lookup as in GalleryFilesLoadTask.listFolder: a numeric
                    // file name reuses the stored attachment with its file and URI updated;
                    // otherwise a type 3 entry is built.
                    id = Long.parseLong(file.getName());
                    attach = allGalleryItems.get(id);

                    if (attach != null) {
                        attach.setLocalFile(file);
                        attach.uri = GalleryFilesLoadTask.fileUri(file);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    // A non-numeric file name falls back to the current time in milliseconds as
                    // the entry's id.
                    id = System.currentTimeMillis();
                }

                if (attach != null) {
                    forGallery.add(attach);
                } else {
                    forGallery.add(
                            new Attachment(id, 3, "", file.getName(),
                                    file.length(), id,
                                    file.getAbsolutePath(),
                                    GalleryFilesLoadTask.fileUri(file)
                            )
                    );

                }
            }
        }

        // Passed items come first, followed by matching files in the order listFiles returned
        // them; nothing is sorted here.
        return forGallery;
    }
}
