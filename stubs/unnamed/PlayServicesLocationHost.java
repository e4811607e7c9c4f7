package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stands in for the Google Play services app, the host that answers play-services-location's
 * SettingsClient.checkLocationSettings and FusedLocationProviderClient.getLastLocation. That host
 * is not on this machine (nor under Robolectric), so the answers come from Android's own
 * LocationManager: the settings check passes when a GPS or network provider is on, else fails
 * with status 8502 (SETTINGS_CHANGE_UNAVAILABLE); the location is the last one Android reports.
 */
public final class PlayServicesLocationHost {

    public static Task<LocationSettingsResponse> checkLocationSettings(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the Context is taken, no LocationSettingsRequest, so the requested priority plays
        // no part and either provider alone passes; the real SettingsClient checks the settings
        // against the request it is given.
        if (manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        return Tasks.forException(new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)));
    }

    /**
     * The newest of the last locations of the GPS and network providers, or null.
     */
    public static Task<Location> getLastLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission or no such provider: nothing from it
                }
            }
        }
        return Tasks.forResult(best);
    }
}
