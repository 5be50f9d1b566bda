/*
 * A shared, stateless failure listener for a location settings check, reached through its static
 * instance.
 */
package app.main;

import android.util.Log;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnFailureListener;

import jp.draratro.soundar.nijimeguri.LocationService;

/*
 * 設定次第で解消可能な失敗の場合はログを出力する
 */
public final class LocationSettingsFailureListener implements OnFailureListener {

    /*
     * アクセス可能なオブジェクトを保持
     */
    public static final LocationSettingsFailureListener instance =
        new LocationSettingsFailureListener();

    // 失敗
    @Override
    public final void onFailure(Exception ex) {
        // Only resolvable failures are logged, and no resolution is started. Any other exception
        // type is ignored without a log.
        if (ex instanceof ResolvableApiException) {
            Log.e(LocationService.logTag, "the location settings are not satisfied");
        }
    }
}
