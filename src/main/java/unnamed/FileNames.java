/*
 * Derives a file name from a Uri and writes bitmaps out as JPEG files.
 */
package unnamed;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.jalvonia.secure.notes.pages.AppCustom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File name helpers of the attachments (the extension itself is commons-io's FilenameUtils).
 */
public final class FileNames {

    /**
     * The display name of a content Uri, else the last path segment.
     */
    public static String getFileName(Uri uri) {
        // Only content uris are queried for a display name; other schemes go straight to the path
        // fallback.
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = AppCustom.getAppContext().getContentResolver()
                    .query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    // An empty result or a null name also falls back to the path, and the cursor
                    // is closed either way.
                    if (cursor.moveToFirst() && cursor.getString(0) != null) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        String name = uri.getLastPathSegment();
        return name == null ? "" : name;
    }

    /**
     * Writes the bitmap as JPEG; false on failure.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Uses quality 90 of 100. Try-with-resources closes the stream, and an IOException
            // while opening or closing it returns false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
