// Stand-in for PhotoView's OnPhotoTapListener (afq; com.github.chrisbanes.photoview, not served
// here): a tap on the photo.
package unnamed;

public interface afq {
    void a();
}
