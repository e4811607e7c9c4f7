/*
 * Derives display text, thumbnails and type checks for file attachments. Names come from the
 * attachment's filename and fall back to the last URI path segment. createThumbnail renders a
 * bitmap bounded by half the screen width and writes it as a .jpg beside the attachment file, at
 * the path given by toJpgFile. isUnsupportedMedia accepts only image and video MIME types, and
 * isCachedFile tests whether the attachment file exists and is encrypted.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.jalvonia.secure.notes.pages.AppCustom;

import java.io.File;

public final class MediaUtils {

    public static String getDisplayName(FileAttachment attachment) {
        if (attachment == null) return "";
        String displayName = attachment.filename;
        if (displayName == null || displayName.isEmpty()) {
            // An empty filename counts as missing; the returned segment is null when the URI has
            // no path segments.
            return attachment.getUri().getLastPathSegment();
        }
        return displayName;
    }

    public static String getTitle(FileAttachment attachment) {
        if (attachment == null) return "";
        String title = "";
        // display recorded audio duration as title
        if (attachment.mimeType != null && attachment.mimeType.equals("audio/amr") && attachment.duration > 0) {
            title = AlarmFormatter.formatDuration(attachment.duration);
        } else if (attachment.filename != null && !attachment.filename.isEmpty()) {
            title = attachment.filename;
        } else if (attachment.getUri() != null && attachment.getUri().getLastPathSegment() != null) {
            // The text before the first dot is handed to DateHelper.parseDate with the timestamp
            // pattern yyyyMMdd_HHmmss_SSS.
            title = attachment.getUri().getLastPathSegment().split("\\.")[0];
            title = DateHelper.parseDate(title, "yyyyMMdd_HHmmss_SSS");
        }
        return title;
    }

    /**
     * Create a thumbnail of the attachment and save it as a .jpg file next to it
     */
    public static File createThumbnail(Context context, FileAttachment attachment) {
        try {
            // The bound is half the display width in both dimensions: a 1080 px wide screen gives
            // 540 x 540.
            int thumbSize = AppCustom.getAppContext().getResources().getDisplayMetrics().widthPixels / 2;
            Bitmap bitmap = FileThumbnails.createThumbnail(context, attachment, thumbSize, thumbSize);
            if (bitmap == null) return null;

            File thumbFile =  toJpgFile(attachment.getUri());
            // Any existing thumbnail is deleted and recreated, so it is always rewritten from the
            // current bitmap.
            if (thumbFile.exists()) thumbFile.delete();
            thumbFile.createNewFile();
            // The method returns null when saving fails or the file is missing afterwards;
            // exceptions are printed and also end in null.
            if (!FileNames.saveBitmap(bitmap, thumbFile) || !thumbFile.exists()) {
                return null;
            }
            return thumbFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static File toJpgFile(Uri uri) {
        File jpgFile = null;

        if (uri != null && uri.getPath() != null && !uri.getPath().isEmpty()) {
            File file = AttachmentStorage.getAttachmentFile(uri);
            String fileName = file.getName();
            String[] split = fileName.split("\\.");
            // Only names with an extension get a path. "img.png" maps to "img.jpg" in the same
            // folder, "a.b.png" maps to "a.jpg", and "img" yields null.
            if (split.length > 1) {
                jpgFile = new File(file.getParent(), split[0] + ".jpg");
            }
        }
        return jpgFile;
    }

    public static boolean isUnsupportedMedia(FileAttachment att) {
        Uri uri = att.getUri();
        if (uri == null) return true;

        String urlString = uri.toString();
        String mimeType = AttachmentStorage.getMimeTypeFromUrl(urlString);
        if (TextUtils.isEmpty(mimeType)) {
            return true;
        }

        // Only the part before "/" is compared, so "image/png" and "video/mp4" are supported and
        // "audio/amr" is not.
        String type = mimeType.split("/")[0];
        return !type.equals("image") && !type.equals("video");
    }

    public static boolean isCachedFile(Uri uri) {
        if (uri == null) return false;

        File file = AttachmentStorage.getAttachmentFile(uri);

        // The file must both exist and be recognised by FileEncryptor as encrypted.
        return file.exists() && FileEncryptor.isEncryptedFile(file);
    }
}
