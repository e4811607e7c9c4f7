/*
 * Keeps three process-wide LRU caches of raw byte arrays keyed by Uri. Each cache is created
 * lazily on its first request and sized as a fraction of the VM's maximum heap. Because sizeOf
 * returns the array length, each limit is a byte budget rather than an entry count. Callers fetch
 * a cache through its synchronized getter, then store with putBytes and read with getBytes.
 */
package unnamed;

import android.net.Uri;
import android.support.v4.util.LruCache;

public final class ByteArrayCache extends LruCache {

    @Override
    public final int sizeOf(Object key, Object value) {
        // Weighing each entry by its length in bytes is what turns maxSize into a byte limit; a
        // value that is not a byte[] would throw ClassCastException here.
        return ((byte[]) value).length;
    }

    private static ByteArrayCache thumbnailCache;
    private static ByteArrayCache previewCache;
    private static ByteArrayCache imageCache;

    public static synchronized ByteArrayCache getThumbnailCache() {
        if (thumbnailCache == null) {
            // The cache gets 5% of the maximum heap, so a 256 MB heap gives about 13.4 MB.
            int savedFiles = calculateCacheSize(0.05f);
            thumbnailCache = new ByteArrayCache(savedFiles);
        }
        return thumbnailCache;
    }

    public static synchronized ByteArrayCache getPreviewCache() {
        if (previewCache == null) {
            int savedFiles = calculateCacheSize(0.05f);
            previewCache = new ByteArrayCache(savedFiles);
        }
        return previewCache;
    }

    public static synchronized ByteArrayCache getImageCache() {
        if (imageCache == null) {
            int savedFiles = calculateCacheSize(0.2f);
            imageCache = new ByteArrayCache(savedFiles);
        }
        return imageCache;
    }

    private ByteArrayCache(int maxSize) {
        super(maxSize);
    }

    public final void putBytes(Uri uri, byte[] imageBytes) {
        // The first write for a uri wins: an existing entry is never replaced, and null arrays are
        // ignored.
        if (get(uri) == null && imageBytes != null) {
            put(uri, imageBytes);
        }
    }

    public final byte[] getBytes(Uri uri) {
        return (byte[]) get(uri);
    }


    private static int calculateCacheSize(float factor) {
        // The long product is truncated to int; for example, 0.2 of a 512 MB heap gives 107374182
        // bytes.
        return (int) ((Runtime.getRuntime().maxMemory() * factor));
    }


}
