/*
 * A shared, stateless success listener for a location settings check that reads the reported
 * settings states.
 */
package app.main;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.tasks.OnSuccessListener;

public final class LocationSettingsSuccessListener implements OnSuccessListener<LocationSettingsResponse> {

    /*
     * アクセス可能なオブジェクトを保持
     */
    public static final LocationSettingsSuccessListener instance =
        new LocationSettingsSuccessListener();

    // 位置情報設定の確認に成功した場合
    @Override
    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
        LocationSettingsStates state = locationSettingsResponse.getLocationSettingsStates();
        // Both usability results are discarded, so nothing is stored or sent when the check
        // succeeds.
        state.isGpsUsable();
        state.isNetworkLocationUsable();
    }
}
