/*
 * Manages the app's files on disk: hidden attachment, sketch and sticker folders under the
 * app-specific external files directory, a temp folder in internal storage, and a public downloads
 * folder. Imported content URIs are copied into the attachments folder under timestamped names
 * after a free-space check. Each copy is then wrapped as a FileAttachment with a FileProvider
 * content URI and a normalized MIME type. Other helpers read, share, copy and delete these files,
 * finding them by a URI's last path segment or by an attachment's title or id. Several operations
 * first check isExternalStorageWritable and return null or false when it fails. The only shared
 * mutable state is usedTimestamps, which is touched only inside the synchronized
 * nextUniqueTimestamp.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public final class AttachmentStorage {

    /**
     * Only MEDIA_MOUNTED counts as writable; read-only mounts and every other state fall through
     * to false.
     */
    private static boolean isExternalStorageWritable() {
        switch (Environment.getExternalStorageState()) {
            case Environment.MEDIA_MOUNTED:
                return true;
            case Environment.MEDIA_MOUNTED_READ_ONLY:
            default:
                return false;
        }
    }

    /**
     * A hidden ".a" folder under the app-specific external files directory, created on each call
     * if absent; the sketch and sticker folders below follow the same pattern.
     */
    public static File getAttachmentsDir() {
        File file = new File(AppCustom.getAppContext().getExternalFilesDir(null), ".a");
        if (!file.exists())
            file.mkdirs();

        return file;
    }

    public static File getSketchesDir() {
        File file = new File(AppCustom.getAppContext().getExternalFilesDir(null), ".s");
        if (!file.exists())
            file.mkdirs();

        return file;
    }

    public static File getStickersDir() {
        File file = new File(AppCustom.getAppContext().getExternalFilesDir(null), ".st");
        if (!file.exists())
            file.mkdirs();

        return file;
    }

    /**
     * Unlike the other folders, the temp folder lives in internal app storage (getFilesDir), so it
     * is not gated by the external storage state.
     */
    public static File getTempDir() {
        File file = new File(AppCustom.getAppContext().getFilesDir(), ".tmp");
        if (!file.exists())
            file.mkdirs();

        return file;
    }

    /**
     * Returns null when external storage is not mounted writable, or when the folder still does
     * not exist after mkdirs, which the final exists check catches.
     */
    public static File getPublicDownloadsDir() {
        if (!isExternalStorageWritable()) {
            return null;
        }

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Secure Notes Elite");
        if (!file.exists()) {
            file.mkdirs();
        }

        return file.exists() ? file : null;
    }

    /**
     * Falls back to a fixed relative label when the folder is unavailable, so the result is fit
     * for display but is not always an absolute path.
     */
    public static String getPublicDownloadsPath() {
        if (getPublicDownloadsDir() != null) {
            return getPublicDownloadsDir().getAbsolutePath();
        } else {
            return "Downloads/Secure Notes Elite";
        }
    }

    /**
     * Temp copies are keyed by the attachment URI's last path segment, the same key that
     * getSharableTempUri and readTempAttachment use.
     */
    public static File getTempAttachmentFile(FileAttachment attachment) {
        return new File(getTempDir(), attachment.getUri().getLastPathSegment());
    }

    /**
     * URIs that MediaUtils does not report as cached come back unchanged; cached ones are remapped
     * to their temp copy and exposed as a content URI, or null if no temp copy exists. The
     * authority packageName + ".provider" must match the FileProvider declared in the manifest,
     * and getUriForFile throws IllegalArgumentException for files outside its configured paths.
     */
    public static Uri getSharableTempUri(Uri uri) {
        if (!MediaUtils.isCachedFile(uri)) {
            return uri;
        }

        File file = new File(getTempDir(), uri.getLastPathSegment());
        if (file.exists()) {
            return FileProvider.getUriForFile(
                    AppCustom.getAppContext(), AppCustom.getAppContext().getPackageName() + ".provider", file);
        }

        return null;
    }

    /**
     * String.valueOf turns a null title into the file name "null".
     */
    public static File getNoteTempFile(Attachment attachment) {
        return new File(getTempDir(), String.valueOf(attachment.getTitle()));
    }

    public static Uri getNoteSharableUri(Attachment attachment) {
        File file = getNoteTempFile(attachment);
        if (file.exists()) {
            return FileProvider.getUriForFile(
                    AppCustom.getAppContext(), AppCustom.getAppContext().getPackageName() + ".provider", file);
        }

        return null;
    }

    /**
     * The work runs on an AsyncTask background thread and the method returns at once, so the
     * folder may still hold files right after the call.
     */
    public static void clearTempDir() {
        new AsyncTask<Void, Void, Void>() {

            @Override protected Void doInBackground(Void... params) {

                File file = getTempDir();
                if (file.exists() && file.isDirectory()) {
                    try {
                        // cleanDirectory removes the folder's contents but keeps the folder
                        // itself; an IOException is only printed, so some files may remain.
                        FileUtils.cleanDirectory(file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    file.listFiles();
                }

                return null;

            }

        }.execute();

    }


    /**
     * Returns null when external storage is not writable; otherwise a not-yet-created file in the
     * attachments folder, named from the current time plus ext.
     */
    public static File newAttachmentFile(String ext) {
        return isExternalStorageWritable() ? new File(getAttachmentsDir(), createTimestampedName(ext)) : null;
    }




    /**
     * Copies the content at uri into the attachments folder and returns a FileAttachment for it,
     * or null after an error message when the copy fails or yields an empty file. For a source
     * named "Report.PDF" the stored file gets ".pdf" while the display name filenameWithExt stays
     * "Report.PDF".
     */
    public static FileAttachment saveAttachment(Context context, Uri uri) {
        String filenameWithExt = FileNames.getFileName(uri);

        String ext = FilenameUtils.getExtension(filenameWithExt).toLowerCase(Locale.getDefault());
        // FilenameUtils gives the extension without its dot.
        if (!ext.isEmpty()) {
            ext = "." + ext;
        }
        // With no extension in the name, the resolver's name is tried: a resolved name "scan.png"
        // gives ".png", which is also appended to the display name.
        if (ext.isEmpty()) {
            UriResolver.FileInfo info = UriResolver.getFileInfo(uri);
            if (info != null && info.name != null && info.name.contains(".")) {
                ext = info.name.substring(info.name.lastIndexOf("."));
                filenameWithExt += ext;
            }
        }

        FileAttachment result = null;
        File file = copyUriToFile(context, uri, ext);
        if (file != null && file.exists() && file.length() != 0) {
            // The attachment points at the private copy through FileProvider, not at the source
            // uri; the MIME type below is still read from the source.
            Uri newUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            String mimeType = getMimeType(uri);
            if (mimeType != null) {
                if (mimeType.contains("image/")) {
                    mimeType = "image/jpeg";
                } else if (mimeType.contains("audio/amr")) {
                    mimeType = "audio/amr";
                } else if (mimeType.contains("audio/")) {
                    mimeType = "audio/*";
                } else if (mimeType.contains("video/")) {
                    mimeType = "video/mp4";
                } else {
                    mimeType = "file/*";
                }
            }

            result = new FileAttachment(newUri, filenameWithExt);
            result.mimeType = mimeType;
            result.size = file.length();
        } else {
            MessageHelper.showMessage(R.string.error_attachment_cant_add_empty_file);
        }

        return result;
    }


    /**
     * Returns the filled destination, or null after a message when storage is unwritable, space is
     * short, or both the stream copy and the path fallback fail.
     */
    private static File copyUriToFile(Context context, Uri uri, String ext) {
        if (!isExternalStorageWritable()) {
            MessageHelper.showMessage(R.string.storage_not_available);
            return null;
        }

        File file = newAttachmentFile(ext);

        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // A null stream is turned into an IOException so it takes the same catch path,
            // including the direct-path fallback.
            if (in == null) {
                MessageHelper.showMessage(R.string.error_saving_attachments);
                throw new IOException("InputStream from ContentResolver is null for Uri: " + uri.toString());
            }

            // Space is checked on the destination's own volume before copying; a shortage returns
            // null here, and the finally block still closes the stream.
            if (hasEnoughSpace(file, in)) {
                FileUtils.copyInputStreamToFile(in, file);
            } else {
                MessageHelper.showMessage(R.string.not_enough_free_space);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to copying directly from the file path the Uri points to
            try {
                // The fallback copies from the filesystem path UriResolver reports for the uri;
                // with no resolvable path the method returns null.
                UriResolver.FileInfo info = UriResolver.getFileInfo(uri);
                if (info != null && info.path != null) {
                    File src = new File(info.path);
                    FileUtils.copyFile(src, file);
                    return file;
                }
            } catch (Exception e2) {
                new StringBuilder("Error writing ").append(file);
                MessageHelper.showMessage(R.string.error_saving_attachments);
            }

            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        return file;
    }

    /**
     * True only when free space on dst's parent volume is greater than the stream's available()
     * count plus 5,000,000 bytes. A null parent or an IOException from available() gives false.
     * For example, 2,000 free blocks of 4,096 bytes give 8,192,000 bytes, enough when available()
     * is 3,000,000, since 8,192,000 > 8,000,000. available() reports the bytes readable without
     * blocking, which need not equal the full content length.
     */
    public static boolean hasEnoughSpace(File dst, InputStream in) {
        String exportPath = dst.getParent();
        if (exportPath == null) {
            return false;
        }

        StatFs statFs = new StatFs(exportPath);

        long blockSize = statFs.getBlockSizeLong();
        long availableBlocks = statFs.getAvailableBlocksLong();
        long freeBytesInternal = availableBlocks * blockSize;

        try {
            // Keep a reserve of about 5 MB beyond the size of the stream
            if (freeBytesInternal > in.available() + 5000000) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Names follow yyyyMMdd_HHmmss_SSS plus ext. For ext ".m4a" this gives an eight-digit date, a
     * six-digit time and a three-digit millisecond block joined by underscores, then ".m4a"; a
     * null ext adds nothing.
     */
    private static synchronized String createTimestampedName(final String ext) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        String formattedDate = df.format(c.getTime());
        return formattedDate + (ext == null ? "" : ext);
    }

    /**
     * Deletes a file in the attachments folder and its thumbnail, named
     * NameSanitizer.sanitize(fileName) + ".jpg". The result reflects only the main file: false for
     * null inputs, unwritable storage (after a toast), a missing file or a failed delete. The
     * thumbnail is removed whenever it is present.
     */
    public static boolean deleteAttachment(Context ctx, String fileName) {
        if (ctx == null || fileName == null) {
            return false;
        }

        if (!isExternalStorageWritable()) {
            Toast.makeText(ctx, ctx.getString(R.string.storage_not_available), Toast.LENGTH_SHORT).show();
            return false;
        }

        File file = new File(getAttachmentsDir(), fileName);
        boolean success = file.exists() && file.delete();

        File thumbnailFile = new File(getAttachmentsDir(), NameSanitizer.sanitize(fileName) + ".jpg");
        if (thumbnailFile.exists()) {
            thumbnailFile.delete();
        }

        return success;
    }

    /**
     * attachment must not be null. Deletes its local file and its sticker image keyed by
     * attachment id, and returns only whether the local file was deleted.
     */
    public static boolean deleteNoteFiles(Attachment attachment) {
        File localFile = attachment.getLocalFile();
        boolean success = localFile != null && localFile.exists() && localFile.delete();

        File imageFile = getNoteImageFile(attachment);
        if (imageFile != null && imageFile.exists()) {
            imageFile.delete();
        }

        return success;
    }

    /**
     * Looks up the file named by the URI's last path segment inside the attachments folder; the
     * file may not exist.
     */
    public static File getAttachmentFile(Uri uri) {
        return new File(getAttachmentsDir(), uri.getLastPathSegment());
    }

    /**
     * Works depth first, deleting children before their directory, because File.delete fails on a
     * non-empty directory. Child results are ignored, so the return value is the final delete of
     * the top entry. A path that is neither a file nor a directory, or a directory whose listing
     * fails, returns false.
     */
    public static boolean deleteRecursively(Context ctx, String filePath) {
        if (!isExternalStorageWritable()) {
            Toast.makeText(ctx, ctx.getString(R.string.storage_not_available), Toast.LENGTH_SHORT).show();
            return false;
        }

        File fileOrDirectory = new File(filePath);

        boolean success = false;

        if (fileOrDirectory.isFile()) {
            success = fileOrDirectory.delete();
        }

        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files == null) {
                return false;
            }
            for (File file : files) {
                deleteRecursively(ctx, file.getAbsolutePath());
            }

            success = fileOrDirectory.delete();
        }

        return success;
    }

    /**
     * Copy errors, including a missing src, are printed and swallowed.
     */
    public static void copyFileQuietly(File src, File dst) {
        try {
            FileUtils.copyFile(src, dst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies src into dstDir under its own name and returns null only when external storage is
     * unwritable. Copy failures are swallowed, so the returned file may be missing or incomplete.
     */
    public static File copyFileIntoDir(File dstDir, File src) {
        if (!isExternalStorageWritable()) {
            return null;
        }

        if (!dstDir.exists()) {
            dstDir.mkdirs();
        }

        File file = new File(dstDir, src.getName());
        copyFileQuietly(src, file);

        return file;
    }

    /**
     * Resolves folder under a fixed app-named folder at the root of shared external storage,
     * creating both levels as needed.
     */
    public static File getAppDirectory(String folder) {
        String root = Environment.getExternalStorageDirectory() + File.separator + "Secure Notes Elite" + File.separator;
        File rootDir = new File(root);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        File dir = new File(rootDir, folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Builds the path of the default shared preferences XML,
     * dataDir/shared_prefs/<package>_preferences.xml, from the parent of getFilesDir. For example,
     * package "org.example.notes" gives ".../shared_prefs/org.example.notes_preferences.xml".
     */
    public static File getPreferencesFile(Context ctx) {
        File storage = ctx.getFilesDir().getParentFile();
        String packageName = ctx.getApplicationContext().getPackageName();
        String path = storage + System.getProperty("file.separator") + "shared_prefs"
                + System.getProperty("file.separator") + packageName + "_preferences.xml";
        return new File(path);
    }

    /**
     * The content resolver's type wins; only when it reports none is the type guessed from the
     * extension in the URI string, so null means neither source knew.
     */
    public static String getMimeType(Uri uri) {
        String mimeType = AppCustom.getAppContext().getContentResolver().getType(uri);
        if (mimeType == null) {
            mimeType = getMimeTypeFromUrl(uri.toString());
        }

        return mimeType;
    }

    public static String getMimeTypeFromUrl(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return type;
    }

    /**
     * Both readers open the file named by the URI's last path segment in their folder (temp here,
     * attachments below) and return null when it is missing or reading fails.
     */
    public static byte[] readTempAttachment(Uri uri) {
        try {
            File file = new File(getTempDir(), uri.getLastPathSegment());
            if (!file.exists()) {
                return null;
            }

            return FileUtils.readFileToByteArray(file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] readAttachment(Uri uri) {
        try {
            File file = new File(getAttachmentsDir(), uri.getLastPathSegment());
            if (!file.exists()) {
                return null;
            }

            return FileUtils.readFileToByteArray(file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }



    /**
     * Sticker images are stored as <id>.jpg in the stickers folder; a null attachment or a missing
     * image gives null.
     */
    public static File getNoteImageFile(Attachment attachment) {
        if (attachment != null) {
            File file = new File(getStickersDir(), attachment.id + ".jpg");
            return file.exists() ? file : null;
        }

        return null;
    }

    /**
     * The same lookup keyed by a file name instead of an id; null or empty names give null.
     */
    private static File getNoteImageFileByName(String name) {
        if (name != null && !name.isEmpty()) {
            File file = new File(getStickersDir(), name + ".jpg");
            return file.exists() ? file : null;
        }

        return null;
    }

    /**
     * Builds a deletion plan. Each existing local file goes into filesAndDirectories with its name
     * in filesNames, plus its sticker image found by file name. A directory goes into
     * onlyDirectories and is expanded one level: its direct children and their sticker images are
     * added the same way, but subfolders are not descended. Null or missing local files are
     * skipped.
     */
    public static DeleteGalleryItemsTask.DeletionPlan collectNoteFiles(ArrayList<Attachment> attachments) {
        ArrayList<File> filesAndDirectories = new ArrayList<File>();
        ArrayList<File> onlyDirectories = new ArrayList<File>();
        ArrayList<String> filesNames = new ArrayList<String>();

        for (Attachment att : attachments) {
            File file = att.getLocalFile();
            if (file != null && file.exists()) {
                if (file.isDirectory()) {
                    onlyDirectories.add(file);

                    List<File> directoryFiles = Arrays.asList(file.listFiles());
                    filesAndDirectories.addAll(directoryFiles);
                    for (File dirFile : directoryFiles) {
                        filesNames.add(dirFile.getName());
                        File dirImageFile = getNoteImageFileByName(dirFile.getName());
                        if (dirImageFile != null && dirImageFile.exists()) {
                            filesAndDirectories.add(dirImageFile);
                        }
                    }
                } else {
                    filesAndDirectories.add(file);
                    filesNames.add(file.getName());

                    File noteImageFile = getNoteImageFileByName(file.getName());
                    if (noteImageFile != null && noteImageFile.exists()) {
                        filesAndDirectories.add(noteImageFile);
                    }
                }
            }
        }

        return new DeleteGalleryItemsTask.DeletionPlan(onlyDirectories, filesAndDirectories, filesNames);
    }


    /**
     * Holds every value handed out by nextUniqueTimestamp; it is shared across callers and touched
     * only inside that synchronized method.
     */
    private static HashSet<Long> usedTimestamps = new HashSet<Long>();

    // Returns the current time in millis, bumped forward until it has not been handed out before
    public synchronized static long nextUniqueTimestamp() {
        // Two calls in the same millisecond t return t, then t + 1; a third call at t returns t +
        // 2, because every value already taken stays in the set.
        Long timestamp = System.currentTimeMillis();
        if (usedTimestamps.contains(timestamp)) {
            while (usedTimestamps.contains(timestamp)) {
                timestamp++;
            }
        }

        usedTimestamps.add(timestamp);
        return timestamp;
    }

    /**
     * Free bytes on the primary external volume, as available blocks times block size; 0 when it
     * is not mounted, including read-only.
     */
    public static long getAvailableExternalBytes () {
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return availableBlocks*blockSize;
        } else {
            return 0;
        }
    }

}
