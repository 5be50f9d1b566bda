// Stand-in for the CameraX version the code was built on and for the camera device (neither is here); the
// names are the ones CameraActivity calls.

package b.d.b;

import java.util.HashMap;
import java.util.Map;

/** A use case's configuration: its options, the lens among them. */
public abstract class y {
    /** Lens facing (h0.c_2). */
    public static final Object a = "lensFacing";
    /** Use case event callback (a3.a_2). */
    public static final Object b = "useCaseEventCallback";

    public final Map<Object, Object> s;

    protected y(g2 options) {
        s = new HashMap<>(options.s);
    }

    /** The event callback, or the given default. */
    public a3.a_2 h(a3.a_2 valueIfMissing) {
        Object callback = s.get(b);
        return callback == null ? valueIfMissing : (a3.a_2) callback;
    }
}
