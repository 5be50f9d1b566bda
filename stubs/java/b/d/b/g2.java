// Stand-in for the CameraX version the code was built on and for the camera device (neither is here); the
// names are the ones CameraActivity calls.

package b.d.b;

import java.util.HashMap;
import java.util.Map;

/** Options being set on a use case builder. */
public final class g2 {
    public final Map<Object, Object> s = new HashMap<>();

    public static g2 c() {
        return new g2();
    }
}
