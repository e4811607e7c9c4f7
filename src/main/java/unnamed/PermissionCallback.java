/*
 * Single-method callback whose onPermissionGranted signals a granted permission.
 */
package unnamed;

public interface PermissionCallback {

    void onPermissionGranted();

}
