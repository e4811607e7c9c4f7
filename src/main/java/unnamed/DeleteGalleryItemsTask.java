/*
 * Deletes gallery items off the main thread. AttachmentStorage.collectNoteFiles turns the given
 * attachments into a DeletionPlan. deleteItems then removes the database rows first, then the
 * thumbnails, then the primary files. An exception stops the remaining deletions, is only printed
 * and is not reported to the caller.
 */
package unnamed;

import android.os.AsyncTask;

import com.jalvonia.secure.notes.db.DbHelper;

import java.io.File;
import java.util.ArrayList;

public final class DeleteGalleryItemsTask extends AsyncTask<Object, Integer, Void> {

    /**
     * Lists what to remove: database keys, thumbnail files and primary files. Any of the lists may
     * be null, and a null list is skipped.
     */
    public static final class DeletionPlan {
        public ArrayList<File> primaryFiles, thumbnailFiles;
        public ArrayList<String> dbKeys;

        public DeletionPlan(ArrayList<File> primaryFiles,
                            ArrayList<File> thumbnailFiles, ArrayList<String> dbKeys) {

            this.primaryFiles = primaryFiles;
            this.thumbnailFiles = thumbnailFiles;
            this.dbKeys = dbKeys;
        }
    }
    private ArrayList<Attachment> items;

    public DeleteGalleryItemsTask(ArrayList<Attachment> items) {
        this.items = items;
    }

    @Override
    protected final Void doInBackground(Object[] objects) {

        return deleteItems();
    }

    private Void deleteItems() {
        if(items == null)
            return null;

        DeletionPlan plan = AttachmentStorage.collectNoteFiles(items);

        try {
            if(plan.dbKeys != null) {
                for (String key : plan.dbKeys) {
                    DbHelper.getInstance().deleteSGalleryItem(key);
                }
            }
            if(plan.thumbnailFiles != null) {
                for (File file : plan.thumbnailFiles) {
                    // The result of File.delete is not checked, so a file that cannot be deleted
                    // stays where it is and the loop moves on.
                    if (file.exists())
                        file.delete();
                }
            }
            if(plan.primaryFiles != null) {
                for (File file : plan.primaryFiles) {
                    if (file.exists())
                        file.delete();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
