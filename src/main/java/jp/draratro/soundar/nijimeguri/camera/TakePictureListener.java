package jp.draratro.soundar.nijimeguri.camera;

import android.view.View;

import java.util.concurrent.Executor;

/**
 * Starts a capture on the given executor when clicked. activity.imageCapture is only set by
 * bindCameraUseCases.
 */
public class TakePictureListener implements View.OnClickListener {
    public final CameraActivity activity;
    public final Executor executor;

    @Override
    public void onClick(View view) {
        activity.imageCapture.t(
                executor, new TakePictureCallback(TakePictureListener.this));
    }

    /**
     * Creates a {@link TakePictureListener}.
     *
     * @param activity is the {@link CameraActivity} for the take picture controls
     * @param executor is the {@link Executor} to run taking a picture on
     */
    public TakePictureListener(CameraActivity activity, Executor executor) {
        this.activity = activity;
        this.executor = executor;
    }
}
