/*
 * Callback for location lookups: found results with text, updates, errors, provider status changes
 * and provider disabling.
 */
package unnamed;

import android.location.Location;

public interface LocationCallback {

    void onLocationFound(Location location, String text);

    void onLocationChanged(Location location);

    void onError(String error);

    void onStatusChanged(String provider);

    void onProviderDisabled();

}
