/*
 * Receives the granted and denied lists from a runtime permission request and starts the location
 * service through the runtime's activity host.
 */
package app.main;

import java.util.List;

import jp.draratro.soundar.nijimeguri.PlatformRuntimeLocation;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/*
 * 　位置情報等の実行時許可の結果を受け取る箇所
 * 　denied:拒否 granted:許可済み
 */
public final class LocationPermissionCallback extends Lambda<Unit> implements Function2<List<? extends String>, List<? extends String>, Unit> {

    public final PlatformRuntimeLocation runtime;

    public LocationPermissionCallback(PlatformRuntimeLocation location) {
        super(2);
        this.runtime = location;
    }

    @Override
    public Unit invoke(List<? extends String> grantedPermissions, List<? extends String> deniedPermissions) {
        // The service starts only when the denied list is empty. A single denial leaves it
        // stopped, and nothing is reported back from here.
        if (deniedPermissions.isEmpty()) {
            this.runtime.getHost().startLocationService();
        }

        return Unit.INSTANCE;
    }
}
