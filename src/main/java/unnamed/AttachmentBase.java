/*
 * Plain holder of an attachment's stored fields. The empty constructor allows filling it field by
 * field, and the full one sets all six.
 */
package unnamed;

/**
 * Stored data of a note attachment: id (a timestamp), path, mime type, duration (ms), size
 * (bytes) and file name.
 */
public class AttachmentBase {

    public long id;
    public String path;
    public String mimeType;
    public long duration;
    public long size;
    public String filename;

    public AttachmentBase() {
    }

    public AttachmentBase(long id, String path, String mimeType, long duration, long size, String filename) {
        this.id = id;
        this.path = path;
        this.mimeType = mimeType;
        this.duration = duration;
        this.size = size;
        this.filename = filename;
    }
}
