// Stand-in for the CameraX version the code was built on and for the camera device (neither is here); the
// names are the ones CameraActivity calls.

package b.d.b;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Size;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

/** The capture use case: takes a JPEG of the camera's frame at the capture size. */
public final class e1 extends a3 {
    public e1(o1 config) {
        super(config);
    }

    /** Takes a picture; the image or the error goes to the callback on the executor. */
    public void t(Executor executor, l callback) {
        b.d.b.l camera = a_5.isEmpty() ? null : a_5.iterator().next();
        Size size = camera == null ? null : d.get(camera.id);
        if (camera == null || size == null || !camera.state.open) {
            executor.execute(() -> callback.onError(0, "Not bound to a valid Camera", null));
            return;
        }
        Bitmap frame = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        frame.eraseColor(camera.frameColor);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        frame.recycle();
        s1 image = new s1(ByteBuffer.wrap(jpeg.toByteArray()), size.getWidth(), size.getHeight());
        executor.execute(() -> callback.onCaptureSuccess(image, 0));
    }

    public enum h {
        MAX_QUALITY, MIN_LATENCY
    }

    /** Hears a capture. */
    public abstract static class l {
        public void onCaptureSuccess(s1 image, int rotationDegrees) {
            image.close();
        }

        public void onError(int imageCaptureError, String message, Throwable cause) {
        }
    }
}
