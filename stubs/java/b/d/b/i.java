// Stand-in for the CameraX version the code was built on and for the camera device (neither is here); the
// names are the ones CameraActivity calls.

package b.d.b;

import android.graphics.SurfaceTexture;
import android.util.Size;

/** A preview output: the texture the frames go to, its size and rotation. */
public final class i extends j2.e_2 {
    public final SurfaceTexture a;
    public final Size b;
    public final int c;

    i(SurfaceTexture texture, Size size, int rotationDegrees) {
        a = texture;
        b = size;
        c = rotationDegrees;
    }
}
