/*
 * Lists the runtime permissions the app needs: camera, writing to external storage and precise
 * location.
 */
package app.camera;

import android.Manifest;

public final class Permissions {
    /**
    單なる必要パーミッションを示す.
     */
    public static final String REQUIRED[]={
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
}
