package app.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import b.d.b.h0;
import b.d.b.j2;
import b.d.b.k2;

public class CameraInfo extends j2 {
    /**
     *カメラマネージャー
     */
    public CameraManager cameraManager;
    /**
     *カメラID
     */
    public String cameraIds[];

    public float zoom = 0;;


    public CameraInfo(k2 cameraConfig) {
        super(cameraConfig);

        cameraManager=(CameraManager) h0.i.h.getSystemService(Context.CAMERA_SERVICE);

        // If listing fails, cameraIds stays null, so callers must check it before use.
        try {
            cameraIds=cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the zoom bar's value, 0 to 100.
     */
    public void setZoomRatio(float ratio) {
        zoom = ratio;
    }
}
