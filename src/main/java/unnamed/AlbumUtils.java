package unnamed;

import com.jalvonia.secure.notes.pages.AppCustom;

import java.util.ArrayList;
import java.util.List;

public final class AlbumUtils {

    /**
     * Check if both notes have the same id
     */
    public static boolean isSameAlbum(Note albumWithAttachments, Note note) {
        // False for a null note or id. albumWithAttachments must not be null once note has an id.
        return note != null && note.id != null && note.id.equals(albumWithAttachments.id);
    }

    /**
     * Add the {@link FileAttachment}s stored for the album's items to the given list
     */
    public static void addAlbumItems(Note note, ArrayList<FileAttachment> fileAttachments) {
        // Each attachment is saved again through AttachmentStorage. Failed saves return null and
        // are skipped, so the list can grow by fewer items.
        List<FileAttachment> attachments = note.getAttachments();
        for (FileAttachment attachment : attachments) {
            FileAttachment newAttachment = AttachmentStorage.saveAttachment(AppCustom.getAppContext(), attachment.getUri());
            if (newAttachment != null) {
                fileAttachments.add(newAttachment);
            }
        }
    }
}
