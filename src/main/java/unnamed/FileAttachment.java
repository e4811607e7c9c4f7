/*
 * Represents an attachment backed by a file Uri, with its path derived from that Uri, and passes
 * it between Android components as a Parcelable. Only id, uri, filename, mimeType and duration
 * cross the parcel, in a fixed order that the reading constructor mirrors. isFileAvailable
 * resolves the Uri to a local file through AttachmentStorage and requires that the file exists and
 * passes FileEncryptor's check.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Calendar;

public class FileAttachment extends AttachmentBase implements Parcelable {

    public static final Creator<FileAttachment> CREATOR = new Creator<FileAttachment>() {

        public FileAttachment createFromParcel(Parcel in) {
            return new FileAttachment(in);
        }

        public FileAttachment[] newArray(int size) {
            return new FileAttachment[size];
        }
    };

    private Uri uri;

    public FileAttachment(Uri fileUri, String filename) {
        // The current time in milliseconds serves as the id, and mime type, duration and size
        // start unset.
        this(Calendar.getInstance().getTimeInMillis(), fileUri, null, 0, 0, filename);
    }

    public FileAttachment(long id, Uri fileUri, String mimeType, long duration, long size, String filename) {
        // super receives uri.getPath(), but setUri then overwrites path with the full
        // uri.toString().
        super(id, fileUri != null ? fileUri.getPath() : null, mimeType, duration, size, filename);
        setUri(fileUri);
    }

    private FileAttachment(Parcel in) {
        this.id = in.readLong();
        // Reads must follow writeToParcel's order exactly. A null uri was written as the string of
        // Uri.EMPTY, so it comes back as a Uri parsed from that string rather than null.
        this.setUri(Uri.parse(in.readString()));
        this.filename = in.readString();
        this.mimeType = in.readString();
        this.duration = in.readLong();
    }

    public final Uri getUri() {
        // This never returns null, so writeToParcel and other callers can call toString without a
        // check.
        return uri != null ? uri : Uri.EMPTY;
    }

    private void setUri(Uri fileUri) {
        this.uri = fileUri;
        this.path = uri != null ? uri.toString() : "";
    }

    public final synchronized boolean isFileAvailable() {
        // getUri never yields null, so only the Uri.EMPTY test can fire, and it compares by
        // reference.
        if (getUri() == null || getUri() == Uri.EMPTY) {
            return false;
        }
        File file = AttachmentStorage.getAttachmentFile(getUri());
        return file.exists() && FileEncryptor.isEncryptedFile(file);
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.getUri().toString());
        dest.writeString(this.filename);
        dest.writeString(this.mimeType);
        dest.writeLong(this.duration);
    }
}
