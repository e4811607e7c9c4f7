/*
 * Holds one attachment's metadata (id, type, path, title, size, timestamps, content Uri and an
 * optional local file path) so it can be passed between Android components as a Parcel. The Parcel
 * constructor reads fields in the same order writeToParcel writes them, and CREATOR rebuilds
 * instances from that stream. The accessors give null-safe views of path and title and convert the
 * local path to and from a File.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.Serializable;

public final class Attachment implements Parcelable, Serializable {
    public long id;
    public int type;
    public String path;
    public String title;
    public long size;
    public long created;
    public long modified;
    public Uri uri = Uri.EMPTY;
    private String localPath;

    public Attachment() {
    }

    /**
     * The int size is widened into the long field; uri stays Uri.EMPTY and localPath stays null.
     */
    public Attachment(long id, int type, String path, String title, int size, long created, long modified) {
        this.id = id;
        this.type = type;
        this.path = path;
        this.title = title;
        this.size = size;
        this.created = created;
        this.modified = modified;
    }

    /**
     * Each read must match the order and type of the writes in writeToParcel; reordering one side
     * without the other shifts every later field.
     */
    protected Attachment(Parcel in) {
        this.id = in.readLong();
        this.type = in.readInt();
        this.path = in.readString();
        this.title = in.readString();
        this.size = in.readLong();
        this.created = in.readLong();
        this.modified = in.readLong();
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.localPath = in.readString();
    }

    public Attachment(long id, int type, String path, String title, long created, long modified,
                      String localPath, Uri uri) {
        // This form has no size argument, so size is always 0 here.
        this(id, type, path, title, 0, created, modified); // this call must be first!
        this.localPath = localPath;
        this.uri = uri;
    }

    public final String getPath() {
        return path == null ? "" : path;
    }

    /**
     * Falls back to the text after the last slash. For example, a null title with path
     * "docs/a.txt" gives "a.txt", while "docs/" or a null path gives "unknown".
     */
    public final String getTitle() {
        return title != null ? title : (hasSlashInPath() ?
                path.substring(path.lastIndexOf("/") + 1) : "unknown");
    }

    private boolean hasSlashInPath() {
        // True only when at least one character follows the last slash, so the substring in
        // getTitle is never empty.
        return path != null && path.contains("/") && path.lastIndexOf("/") + 1 < path.length();
    }

    /**
     * Returns null until a local path has been set.
     */
    public final File getLocalFile() {
        return localPath == null ? null : new File(localPath);
    }

    public final void setLocalFile(File file) {
        // A null file is ignored and keeps any earlier path.
        if (file != null) this.localPath = file.getAbsolutePath();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.path);
        dest.writeString(this.title);
        dest.writeLong(this.size);
        dest.writeLong(this.created);
        dest.writeLong(this.modified);
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.localPath);
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public final Attachment[] newArray(int size) {
            return new Attachment[size];
        }

        @Override
        public final Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }
    };
}
