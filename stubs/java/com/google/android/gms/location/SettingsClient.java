// Stand-in for Google Play services location (Play services is not here): the settings check asks
// Android's LocationManager whether its providers are on.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private final LocationManager locationManager;

    SettingsClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationSettingsStates states = new LocationSettingsStates(
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER),
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        if (!states.isGpsUsable() && !states.isNetworkLocationUsable()) {
            return new Task<>(null, new ResolvableApiException("the location settings are not satisfied"));
        }
        return new Task<>(new LocationSettingsResponse(states), null);
    }
}
