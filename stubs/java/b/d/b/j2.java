// Stand-in for the CameraX version the code was built on and for the camera device (neither is here); the
// names are the ones CameraActivity calls.

package b.d.b;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.Surface;

import java.util.Map;
import java.util.concurrent.Executor;

/** The preview use case: its output goes to the listener on the given executor. */
public class j2 extends a3 {
    public Executor o;
    public d_2 j;
    public e_2 k;
    /** Set once an output went to the listener. */
    public boolean l;

    public j2(k2 config) {
        super(config);
    }

    /** Hands an output to a listener. */
    public static void o(d_2 listener, e_2 output) {
        listener.a(output);
    }

    /** Makes a new output of that size and hands it to the listener. */
    public void p(k2 config, Size size) {
        SurfaceTexture texture = new SurfaceTexture(0);
        texture.setDefaultBufferSize(size.getWidth(), size.getHeight());
        k = new i(texture, size, 0);
        if (j != null && o != null) {
            d_2 listener = j;
            e_2 output = k;
            l = true;
            // Handed on only while the use case is still bound.
            o.execute(() -> {
                if (!d.isEmpty()) o(listener, output);
            });
        }
    }

    /** Crops the frames of the cameras this preview is bound to. */
    public void zoom(Rect crop) {
        for (l camera : a_5) camera.cropRegion = crop;
    }

    @Override
    public Map<String, Size> l(Map<String, Size> suggestedResolution) {
        for (Size size : suggestedResolution.values()) p((k2) f, size);
        return suggestedResolution;
    }

    @Override
    public void j() {
        super.j();
        // The camera's frame is a plain colour: draw it on the output once the camera is open.
        for (l camera : a_5) {
            if (k instanceof i && camera.state.open) {
                try {
                    Surface surface = new Surface(((i) k).a);
                    Canvas canvas = surface.lockCanvas(null);
                    canvas.drawColor(camera.frameColor);
                    surface.unlockCanvasAndPost(canvas);
                    surface.release();
                } catch (RuntimeException ex) {
                    // A texture that is not attached to a view takes no frame.
                }
            }
        }
    }

    public interface d_2 {
        void a(e_2 output);
    }

    public abstract static class e_2 {
    }
}
