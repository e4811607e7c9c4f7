/*
 * Turns a note into bytes through its Parcelable code and back, so an intent can carry it as a
 * byte array.
 */
package unnamed;

import android.os.Parcel;

/**
 * Carries a note in an intent as bytes, so that no process but the app has to know the Note
 * class (alarm broadcasts pass through the system).
 */
public final class NoteWrapper {

    public static byte[] wrap(Note note) {
        Parcel parcel = Parcel.obtain();
        try {
            // The bytes come from Note.writeToParcel's fixed field order and can only be read back
            // by the same Note class.
            note.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            // Recycling is safe here because marshall has already returned its own byte array.
            parcel.recycle();
        }
    }

    public static Note unwrap(byte[] bytes) {
        if (bytes == null) return null;
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end of the data, so without this reset
            // the read would start past it.
            parcel.setDataPosition(0);
            return Note.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
