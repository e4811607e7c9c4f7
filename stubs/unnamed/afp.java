// Stand-in for PhotoView's OnOutsidePhotoTapListener (afp; com.github.chrisbanes.photoview, not
// served here): a tap beside the photo.
package unnamed;

public interface afp {
    void a();
}
