// Stand-in for the CameraX version the code was built on and for the camera device (neither is here); the
// names are the ones CameraActivity calls.

package b.d.b;

import android.graphics.Rect;
import android.util.Size;

import java.util.HashSet;
import java.util.Set;

/** A camera device on this machine: a plain frame, lit differently for each lens. */
public final class l {
    public final String id;
    public final int frameColor;
    /** The largest frame the sensor gives. */
    public final Size maxSize = new Size(4032, 4032);
    /** The part of the sensor the frames show (zoom); null for the whole sensor. */
    public volatile Rect cropRegion;
    final x state = new x();
    final Set<a3> activeUseCases = new HashSet<>();

    l(String id, int frameColor) {
        this.id = id;
        this.frameColor = frameColor;
    }

    /** The camera's state. */
    public x j() {
        return state;
    }

    /** Opens the camera while any of its use cases is active. */
    void update(a3 useCase, boolean active) {
        if (active) activeUseCases.add(useCase); else activeUseCases.remove(useCase);
        state.open = !activeUseCases.isEmpty();
    }
}
