/*
 * Produces preview images for file attachments, chosen by the MIME type derived from the
 * attachment's URI: images and videos get a picture from their content, while audio, vCard and
 * other files get a bundled icon. createThumbnail returns a Bitmap, getIconUri a URI that an image
 * loader can open, and getIconBytes encoded bytes, reading stored image and video-frame files
 * through FileEncryptor with the given keys. cacheVideoFrame grabs one frame from a video, scales
 * it to fit the gallery item width and hands it with the keys to FileEncryptor for a file under
 * the stickers directory named after the local id. Icon bitmaps come from drawables through
 * loadDrawableBitmap.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Binder;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public final class FileThumbnails {

    /**
     * Any exception inside the body is printed and turns into a null result, and a video whose
     * frame cannot be read also yields null; images and files without a usable type fall back to
     * the file icon.
     */
    public static Bitmap createThumbnail(Context context, FileAttachment file, int width, int height) {
        // The caller's binder identity is cleared so the grant and reads run as this app; the
        // finally block restores it on every path, including early returns.
        final long identity = Binder.clearCallingIdentity();
        try {
            String authority = context.getPackageName() + ".provider";
            context.grantUriPermission(authority, file.getUri(),
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = file.getUri();
            if (uri == null) {
                return loadDrawableBitmap(R.drawable.file_icon);
            }
            // An empty or null MIME type skips the switch and gives the default file icon.
            String mime = AttachmentStorage.getMimeTypeFromUrl(uri.toString());
            Bitmap bitmap;
            if (!TextUtils.isEmpty(mime)) {
                // A MIME type without "/" makes the [1] lookup throw, which the outer catch turns
                // into null.
                String type = mime.split("/")[0];
                String suffix = mime.split("/")[1];
                switch (type) {
                    case "image":
                        // The result is a downsampled bitmap, the broken-image drawable after an
                        // IOException, or null when decoding fails.
                        bitmap = BitmapDecoder.decodeUriBitmap(context, uri, width, height);
                        if (bitmap != null) {
                            // Same sizing rule as decodeScaledJpeg: a small image is scaled and
                            // center-cropped to the exact size, while a larger one is only cropped
                            // to the requested shape at its decoded size. For 800x600 and a
                            // 200x100 request, requestRatio is 2 * 0.75 = 1.5, so y = (600 - 400)
                            // / 2 = 100 and the result is 800x400.
                            if (bitmap.getWidth() < width && bitmap.getHeight() < height) {
                                // This small-image branch applies no EXIF rotation.
                                bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
                            } else {
                                // Crop
                                int bitmapWidth = bitmap.getWidth();
                                int bitmapHeight = bitmap.getHeight();
                                float bitmapRatio = ((float) bitmap.getHeight() / (float) bitmap.getWidth());
                                float requestRatio = ((float) width / (float) height) * bitmapRatio;
                                int x = 0;
                                int y = 0;
                                if (requestRatio < 1) {
                                    x = (int) (bitmap.getWidth() - (bitmap.getWidth() * requestRatio)) / 2;
                                    bitmapWidth = (int) (bitmap.getWidth() * requestRatio);
                                } else {
                                    y = (int) (bitmap.getHeight() - (bitmap.getHeight() / requestRatio)) / 2;
                                    bitmapHeight = (int) (bitmap.getHeight() / requestRatio);
                                }
                                // The orientation comes from the attachment's local file, since
                                // the decoded bitmap has no metadata; a read failure gives 0 and a
                                // plain crop.
                                File file1 = AttachmentStorage.getAttachmentFile(uri);
                                int exifRotation = BitmapDecoder.getExifRotationFromFile(file1);

                                if (exifRotation != 0) {
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(exifRotation);
                                    bitmap = Bitmap.createBitmap(bitmap, x, y,
                                            bitmapWidth, bitmapHeight, matrix, true);
                                } else {
                                    bitmap = Bitmap.createBitmap(bitmap, x, y,
                                            bitmapWidth, bitmapHeight);
                                }
                            }
                        }
                        // Also covers a null decode, so images always end with some bitmap.
                        if (bitmap == null) {
                            bitmap = loadDrawableBitmap(R.drawable.file_icon);    // Default icon
                        }
                        break;
                    case "audio":
                        int audioId;
                        if (suffix.equalsIgnoreCase("amr")) {
                            audioId = R.drawable.mic_icon;
                        } else {
                            audioId = R.drawable.music_icon;
                        }
                        return loadDrawableBitmap(audioId);
                    case "video":
                        bitmap = null;
                        try {
                            File file1 = AttachmentStorage.getAttachmentFile(file.getUri());
                            // The first attempt is the platform thumbnail from the file path;
                            // exceptions are swallowed so the retriever fallback still runs.
                            bitmap = ThumbnailUtils.createVideoThumbnail(file1.getAbsolutePath(),
                                    MediaStore.Images.Thumbnails.MINI_KIND);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (bitmap == null) {
                            // Fallback: the retriever opens the content URI and getFrameAtTime
                            // without arguments returns a representative frame, which may still be
                            // null.
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            try {
                                mmr.setDataSource(context, file.getUri());
                                Bitmap ss = mmr.getFrameAtTime();
                                bitmap = ss;
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Releasing in finally frees the retriever whether or not a frame
                                // was read.
                                mmr.release();
                            }
                        }
                        break;
                    default: {
                        int defaultIcon;
                        // The vCard subtype gets its own icon, and every other type shares the
                        // file icon.
                        if ("x-vcard".equalsIgnoreCase(suffix)) {
                            defaultIcon = R.drawable.vcard;
                        } else {
                            defaultIcon = R.drawable.file_icon;
                        }
                        return loadDrawableBitmap(defaultIcon);
                    }
                }
            } else {
                bitmap = loadDrawableBitmap(R.drawable.file_icon);    // Default icon
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
        return null;
    }

    /**
     * Image and video attachments return their own URI for a loader to decode; audio, vCard and
     * other types get an android.resource URI to an icon. A missing URI gives null.
     */
    public static Uri getIconUri(FileAttachment originFile) {
        Uri uri = originFile.getUri();
        if (uri == null) {
            return null;
        }
        String mime = AttachmentStorage.getMimeTypeFromUrl(uri.toString());
        Uri iconUri;
        if (!TextUtils.isEmpty(mime)) {
            String type = mime.split("/")[0];
            String suffix = mime.split("/")[1];
            switch (type) {
                case "audio": {
                    int audioId;
                    if (suffix.equalsIgnoreCase("amr")) {
                        audioId = R.drawable.mic_icon;
                    } else {
                        audioId = R.drawable.music_icon;
                    }
                    Resources resources = AppCustom.getAppContext().getResources();
                    // The URI is built from the resource's package, type and entry names, so it
                    // resolves the icon by name.
                    iconUri = Uri.parse("android.resource://"
                            + resources.getResourcePackageName(audioId)
                            + "/" + resources.getResourceTypeName(audioId)
                            + "/" + resources.getResourceEntryName(audioId));
                    break;
                }
                case "image":
                case "video":
                    iconUri = uri;
                    break;
                default: {
                    int defaultIcon;
                    if ("x-vcard".equalsIgnoreCase(suffix)) {
                        defaultIcon = R.drawable.vcard;
                    } else {
                        defaultIcon = R.drawable.file_icon;
                    }
                    Resources resources = AppCustom.getAppContext().getResources();
                    iconUri = Uri.parse("android.resource://"
                            + resources.getResourcePackageName(defaultIcon)
                            + "/" + resources.getResourceTypeName(defaultIcon)
                            + "/" + resources.getResourceEntryName(defaultIcon));
                    break;
                }
            }
        } else {
            // Without a MIME type the URI uses the fixed numeric path shown rather than names
            // looked up from Resources.
            iconUri = Uri.parse("android.resource://"
                    + AppCustom.getAppContext().getPackageName()
                    + "/2131230873");
        }
        return iconUri;
    }

    /**
     * Returns null when the URI or the keys are missing. Images and videos return bytes read from
     * their stored files, the video through the file MediaUtils.toJpgFile maps the URI to, and
     * fall back to the file icon as PNG when that read gives null; every other type returns a PNG
     * of its icon.
     */
    public static byte[] getIconBytes(FileAttachment originFile, SecretKeyManager keys) {
        Uri uri = originFile.getUri();
        if (uri == null || keys == null) {
            return null;
        }
        String mime = AttachmentStorage.getMimeTypeFromUrl(uri.toString());
        byte[] data;
        if (!TextUtils.isEmpty(mime)) {
            String type = mime.split("/")[0];
            String suffix = mime.split("/")[1];
            switch (type) {
                case "image":
                    File file = AttachmentStorage.getAttachmentFile(uri);
                    // The stored content is returned whole, in whatever format it was saved,
                    // without scaling or re-encoding.
                    data = FileEncryptor.readDecryptedBytes(keys, file);
                    if (data == null) {
                        data = drawableToPngBytes(R.drawable.file_icon); // default icon
                    }
                    return data;
                case "audio": {
                    int audioId;
                    if (suffix.equalsIgnoreCase("amr")) {
                        audioId = R.drawable.mic_icon;
                    } else {
                        audioId = R.drawable.music_icon;
                    }
                    return drawableToPngBytes(audioId);
                }
                case "video":
                    File attachmentFile = MediaUtils.toJpgFile(uri);
                    data = FileEncryptor.readDecryptedBytes(keys, attachmentFile);
                    if (data == null) {
                        data = drawableToPngBytes(R.drawable.file_icon); // default icon
                    }
                    return data;
                default: {
                    int defaultIcon;
                    if ("x-vcard".equalsIgnoreCase(suffix)) {
                        defaultIcon = R.drawable.vcard;
                    } else {
                        defaultIcon = R.drawable.file_icon;
                    }
                    return drawableToPngBytes(defaultIcon);
                }
            }
        }
        return drawableToPngBytes(R.drawable.file_icon); // default icon
    }

    /**
     * PNG is lossless, so the quality of 100 does not change the output; a non-bitmap drawable or
     * any exception gives null.
     */
    private static byte[] drawableToPngBytes(int drawableResId) {
        try {
            Bitmap bitmap = loadDrawableBitmap(drawableResId);
            if (bitmap == null) {
                return null;
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only a BitmapDrawable yields a bitmap; any other drawable type gives null, which callers
     * either replace with another default or pass on.
     */
    private static Bitmap loadDrawableBitmap(int drawableResId) {
        Drawable drawable = ContextCompat.getDrawable(AppCustom.getAppContext(), drawableResId);
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        return bitmap;
    }

    /**
     * Returns the duration in whole seconds, or 0 when it is missing or unparsable or an exception
     * happens before it is read; a later failure still returns the duration already read.
     */
    public static int cacheVideoFrame(Context context, Uri videoUri, long localId, SecretKeyManager keys) {
        int videoDurationSec = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(context, videoUri);

            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                try {
                    videoDurationSec = Integer.parseInt(duration);
                    // Integer division truncates, so "65432" milliseconds becomes 65 seconds.
                    videoDurationSec /= 1000; // is millis
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            Bitmap frame = mmr.getFrameAtTime();
            // Without a frame nothing is written, but the finally block still releases the
            // retriever.
            if (frame == null) {
                return videoDurationSec;
            }

            int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.gallery_item_width);
            if (maxWidth > 0 && maxWidth > 0) {
                int newW;
                int newH;
                float srcRatio = (float) frame.getWidth() / (float) frame.getHeight();
                float dstRatio = (float) maxWidth / (float) maxWidth;
                // The target box is square, so dstRatio is 1 and the frame is fitted inside it
                // keeping its shape. With a width of 300, a 1920x1080 frame (ratio about 1.78)
                // becomes 300x168, and a 1080x1920 frame (ratio 0.5625) becomes 168x300.
                if (dstRatio > srcRatio) {
                    newW = (int) (maxWidth * srcRatio);
                    newH = maxWidth;
                } else {
                    newW = maxWidth;
                    newH = (int) (maxWidth / srcRatio);
                }
                frame = Bitmap.createScaledBitmap(frame, newW, newH, true);
            }

            File iconFile = new File(AttachmentStorage.getStickersDir(), localId + ".jpg");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.PNG, 0, out); // quality ignored
            byte[] data = out.toByteArray();
            // The encoded frame is buffered in memory and passed with iconFile and keys to
            // FileEncryptor.processStream.
            FileEncryptor.processStream(new ByteArrayInputStream(data), iconFile, false, true, keys);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Releasing in finally frees the retriever on every path, including the early
                // return.
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return videoDurationSec;
    }
}
