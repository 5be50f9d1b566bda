/*
 * Looks up the device's camera IDs once at construction and turns a 0 to 100 zoom value into a
 * centred crop rectangle on the sensor. setZoomRatio finds the first camera whose lens faces the
 * same way as the current configuration and passes the crop to zoom.
 */
package app.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import b.d.b.h0;
import b.d.b.j2;
import b.d.b.k2;
import b.d.b.y;

public class CameraInfo extends j2 {
    /**
     *カメラマネージャー
     */
    public CameraManager cameraManager;
    /**
     *カメラID
     */
    public String cameraIds[];

    public float zoom = 0;


    public CameraInfo(k2 cameraConfig) {
        super(cameraConfig);

        cameraManager=(CameraManager) h0.i.h.getSystemService(Context.CAMERA_SERVICE);

        try {
            // If listing fails, cameraIds stays null and setZoomRatio only stores the value.
            cameraIds=cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the zoom bar's value, 0 to 100, and crops the preview's camera to it about the sensor's
     * centre: 0 is the whole sensor, 100 the camera's maximum digital zoom.
     */
    public void setZoomRatio(float ratio) {
        zoom = ratio;
        if (cameraIds == null) return;
        int facing = f.s.get(y.a) == h0.c_2.FRONT ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        try {
            for (String cameraId : cameraIds) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                if (characteristics.get(CameraCharacteristics.LENS_FACING) != facing) continue;
                Rect sensor = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                // With a maximum digital zoom of 4 and a ratio of 50, scale is 1 + 3 × 50 / 100 =
                // 2.5.
                float scale = 1 + (characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) - 1) * ratio / 100;
                // A 4000 × 3000 sensor at scale 2.5 gives a 1600 × 1200 crop; centred at (2000,
                // 1500), it starts at left 1200 and top 900.
                int width = Math.round(sensor.width() / scale);
                int height = Math.round(sensor.height() / scale);
                int left = sensor.centerX() - width / 2;
                int top = sensor.centerY() - height / 2;
                zoom(new Rect(left, top, left + width, top + height));
                // Only the first matching camera is cropped.
                return;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
