/*
 * Finds a Uri's name, size and filesystem path without throwing. File Uris are read straight from
 * the File; content Uris go through query, which returns a cursor already on its first row or null
 * for an empty result or any exception, and the two column readers close it in every case. A
 * missing cursor, column or value gives null, which getFileInfo and getRealPath pass on.
 * getDateFromFileName separately reads a timestamp pattern out of a file name.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.jalvonia.secure.notes.pages.AppCustom;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Name, size, filesystem path and single columns of a content or file Uri.
 */
public final class UriResolver {

    public static final class FileInfo {
        public String path;
        public String name;
        public long size;
        /**
         * Never filled by getFileInfo; it stays 0 unless a caller sets it.
         */
        public long dateTaken;
    }

    /**
     * The file path of a file Uri, or the MediaStore data column of a content Uri; null if none.
     */
    public static String getRealPath(Uri uri) {
        if (uri == null) return null;
        // A file Uri returns its path even when no such file exists.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        String path = getStringColumn(uri, MediaStore.MediaColumns.DATA);
        // A data column pointing at a missing file counts as no path.
        return path != null && new File(path).exists() ? path : null;
    }

    /**
     * Null when the Uri names nothing readable.
     */
    public static FileInfo getFileInfo(Uri uri) {
        if (uri == null) return null;
        FileInfo info = new FileInfo();
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            if (!file.exists()) return null;
            info.path = file.getAbsolutePath();
            info.name = file.getName();
            info.size = file.length();
            return info;
        }
        info.name = getStringColumn(uri, OpenableColumns.DISPLAY_NAME);
        // A content Uri without a display name is treated as unreadable, and the whole result is
        // null.
        if (info.name == null) return null;
        Long size = getLongColumn(uri, OpenableColumns.SIZE);
        // An unknown size is reported as 0, so 0 does not prove the file is empty.
        info.size = size == null ? 0 : size;
        // May be null even though a name was found, e.g. for a provider that has no data column.
        info.path = getRealPath(uri);
        return info;
    }

    /**
     * The column's value, or null when the Uri has no such column or no value in it.
     */
    public static Long getLongColumn(Uri uri, String column) {
        Cursor cursor = query(uri, column);
        if (cursor == null) return null;
        try {
            int index = cursor.getColumnIndex(column);
            return index < 0 || cursor.isNull(index) ? null : cursor.getLong(index);
        } finally {
            cursor.close();
        }
    }

    private static String getStringColumn(Uri uri, String column) {
        Cursor cursor = query(uri, column);
        if (cursor == null) return null;
        try {
            int index = cursor.getColumnIndex(column);
            return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
        } finally {
            cursor.close();
        }
    }

    /**
     * A cursor on the first row, or null.
     */
    private static Cursor query(Uri uri, String column) {
        try {
            Cursor cursor = AppCustom.getAppContext().getContentResolver().query(uri, new String[]{column}, null, null, null);
            // An empty result is closed here, so the column readers only ever see a cursor on a
            // row.
            if (cursor != null && !cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            return cursor;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A date written into a file name as yyyyMMdd_HHmmss (e.g. IMG_20190521_143012.jpg), in ms,
     * or null.
     */
    public static Long getDateFromFileName(String path) {
        if (path == null) return null;
        // The date and time may be joined by '_' or '-', and only the file name part of the path
        // is searched, at its first match.
        Matcher matcher = Pattern.compile("(\\d{8})[_-](\\d{6})").matcher(new File(path).getName());
        if (!matcher.find()) return null;
        try {
            // The two groups are joined into fourteen digits and parsed in the default time zone;
            // the parser is lenient, so an out-of-range field rolls over rather than failing.
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(matcher.group(1) + matcher.group(2)).getTime();
        } catch (ParseException e) {
            return null;
        }
    }
}
