package app.camera;

import b.d.b.j2;

import jp.draratro.soundar.nijimeguri.camera.CameraActivity;

/**
 * Holds the camera activity for the j2.d_2 role; never reassigned.
 */
public class ActivityHolder implements j2.d_2 {
    public final CameraActivity activity;

    public ActivityHolder(CameraActivity activity) {
        this.activity = activity;
    }

}
