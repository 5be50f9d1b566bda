// Stand-in for the CameraX version the code was built on and for the camera device (neither is here); the
// names are the ones CameraActivity calls.

package b.d.b;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/** The use cases bound to one lifecycle; they run while it is started. */
public final class h3 {
    public final Object b = new Object();
    public final Set<a3> c = new HashSet<>();
    boolean started;

    public Collection<a3> c() {
        synchronized (b) {
            return new ArrayList<>(c);
        }
    }

    /** Starts the use cases. */
    public void d() {
        started = true;
        for (a3 useCase : c()) useCase.j();
    }

    /** Stops the use cases. */
    public void e() {
        started = false;
        for (a3 useCase : c()) useCase.j();
    }
}
