/*
 * Decodes image bytes or content URIs into downsampled bitmaps, and turns image bytes into an
 * upright, center-cropped JPEG. Both decoders first read only the image bounds, then decode again
 * with a power-of-two sample size from calculateInSampleSize, so no more pixels are loaded than
 * the request needs. The EXIF orientation is read from bytes or from a file and mapped to 0, 90,
 * 180 or 270 degrees, and a read failure gives 0, so a rotation is applied only when the tag names
 * one. Decode failures give an empty array, a placeholder bitmap or null rather than an exception.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapDecoder {
    /**
     * @param data decodable image bytes
     * @param requestedWidth desired result image width
     * @param requestedHeight desired result image height
     * @return scaled jpeg image bytes as result of decoding specified data
     */
    public static byte[] decodeScaledJpeg(byte[] data, int requestedWidth, int requestedHeight) {
        // A null input gives an empty array rather than null, the same result as an undecodable
        // image below.
        if (data == null) return new byte[0];

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight without allocating pixels; the same
        // options object carries those bounds into calculateInSampleSize.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        Bitmap scaledBitmap;
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = calculateInSampleSize(options, requestedWidth, requestedHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        // The full decode shrinks each side by inSampleSize, so a 4000x3000 image with sample size
        // 4 decodes to 1000x750; unreadable data returns null.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return new byte[0];
        }
        // Only when both sides are below the request is the whole image rotated and then scaled
        // and center-cropped by extractThumbnail to exactly the requested size.
        if (bitmap.getWidth() < requestedWidth && bitmap.getHeight() < requestedHeight) {
            // Turned upright first, as the EXIF orientation says, then fitted to the request.
            Matrix matrix = new Matrix();
            matrix.postRotate(getExifRotationFromBytes(data));
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            scaledBitmap = ThumbnailUtils.extractThumbnail(bitmap, requestedWidth, requestedHeight);
        } else {
            // Crop
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            float bitmapRatio = ((float) bitmap.getHeight() / (float) bitmap.getWidth());
            // requestRatio compares the requested shape with the bitmap shape: below 1 the bitmap
            // is too wide and its width is trimmed, otherwise its height. For a 1000x750 bitmap
            // and a 200x200 request, requestRatio is 0.75, so x = (1000 - 750) / 2 = 125 and the
            // width becomes 750, a centered 750x750 square that keeps the decoded resolution.
            float requestRatio = ((float) requestedWidth / (float) requestedHeight) * bitmapRatio;
            int x = 0;
            int y = 0;
            if (requestRatio < 1) {
                x = (int) (bitmap.getWidth() - (bitmap.getWidth() * requestRatio)) / 2;
                bitmapWidth = (int) (bitmap.getWidth() * requestRatio);
            } else {
                // For a 750x1000 bitmap and a 200x200 request, requestRatio is about 1.333, so y =
                // (1000 - 750) / 2 = 125 and the height becomes 750.
                y = (int) (bitmap.getHeight() - (bitmap.getHeight() / requestRatio)) / 2;
                bitmapHeight = (int) (bitmap.getHeight() / requestRatio);
            }

            // The rotation is read from the original bytes, because the decoded Bitmap carries no
            // EXIF data.
            int exifRotation = getExifRotationFromBytes(data);

            if (exifRotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(exifRotation);
                // The crop rectangle is in unrotated coordinates; the rotation is applied to the
                // cropped area, so a 90 or 270 degree turn swaps the output width and height.
                scaledBitmap = Bitmap.createBitmap(bitmap, x, y,
                        bitmapWidth, bitmapHeight, matrix, true);
            } else {
                scaledBitmap = Bitmap.createBitmap(bitmap, x, y,
                        bitmapWidth, bitmapHeight);
            }
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // ByteArrayOutputStream.close has no effect, but it declares IOException, hence the try
        // block.
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }

    /**
     * Returns 1 when the image already fits; otherwise it doubles while the halved size still
     * meets the request on both axes. For 4000x3000 and 500x500, the halves are 2000x1500; sample
     * sizes 1 and 2 pass, at 4 the height gives 375 < 500, so 4 is returned and the decode is
     * 1000x750.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int requestedWidth, int requestedHeight) {
        // Raw height and raw width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > requestedHeight || width > requestedWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested width and height.
            while ((halfHeight / inSampleSize) >= requestedHeight
                    && (halfWidth / inSampleSize) >= requestedWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Reads the orientation through the file path; an IOException, for example an unreadable file,
     * gives 0.
     */
    static int getExifRotationFromFile(final File jpeg) {
        try {
            final ExifInterface exifReader = new ExifInterface(jpeg.getAbsolutePath());
            return readExifRotation(exifReader);
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static int getExifRotationFromBytes(byte[] imageData) {
        try {
            // The stream constructor reads metadata from the in-memory copy, so no file is needed.
            final ExifInterface exifReader = new ExifInterface(new ByteArrayInputStream(imageData));
            return readExifRotation(exifReader);
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static int readExifRotation(final ExifInterface exifReader) {
        try {
            // Only the three pure rotation values map to degrees; an absent tag and the mirrored
            // or transposed orientations all give 0.
            int orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else {
                return 0;
            }
        } catch (Exception e) {
            new StringBuilder("checkExifOrientation() Error, file: ").append(exifReader.toString());
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The URI is opened twice because the bounds pass consumes the first stream; the second stream
     * is decoded with the computed sample size. A failed decode returns null, while an
     * IOException, such as a URI that cannot be opened, returns the broken-image drawable.
     */
    static Bitmap decodeUriBitmap(Context context, Uri uri, int requestWidth, int requestHeight) {
        InputStream in = null;
        InputStream in2 = null;
        try {
            in = context.getContentResolver().openInputStream(uri);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);

            options.inSampleSize = calculateInSampleSize(options, requestWidth, requestHeight);
            options.inJustDecodeBounds = false;

            in2 = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in2, null, options);
        } catch (IOException e) {
            //Handle any errors
            Bitmap source = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_baseline_broken_image_24px);
            return source;
        } finally {
            // Close errors are ignored so they cannot replace the returned bitmap.
            if (null != in) {
                try {
                    in.close();
                    in2.close();
                } catch (IOException | NullPointerException ignored) {
                }
            }
        }
    }

    /**
     * Loads the whole content into memory through the application context; a null stream or an
     * IOException gives null.
     */
    public static byte[] readUriBytes(Uri uri) {
        try {
            InputStream inputStream = AppCustom.getAppContext().getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                return null;
            }
            return IOUtils.toByteArray(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
