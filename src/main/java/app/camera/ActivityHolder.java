package app.camera;

import android.view.ViewGroup;

import b.d.b.i;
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

    /**
     * Shows a new preview output in the activity's TextureView. The view is added again so that it
     * takes the new texture.
     */
    @Override
    public void a(j2.e_2 output) {
        ViewGroup parent = (ViewGroup) activity.previewView.getParent();
        parent.removeView(activity.previewView);
        parent.addView(activity.previewView, 0);
        activity.previewView.setSurfaceTexture(((i) output).a);
        CameraActivity.applyPreviewRotation(activity);
    }

}
