// Stand-in for the CameraX version the code was built on and for the camera device (neither is here); the
// names are the ones CameraActivity calls.

package b.d.b;

import android.util.Size;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** A use case (preview, capture) bound to cameras. */
public abstract class a3 {
    public final y f;
    public b_2 e = b_2.INACTIVE;
    /** Surface resolution by camera id. */
    public final Map<String, Size> d = new HashMap<>();
    public final Set<l> a_5 = new HashSet<>();
    public final Map<String, x> b_4 = new HashMap<>();

    protected a3(y config) {
        f = config;
    }

    /** The camera id the configuration asks for, or null. */
    public static String e(y config) {
        try {
            return h0.c(config);
        } catch (f0 ex) {
            return null;
        }
    }

    /** The ids of the cameras this use case is attached to. */
    public java.util.Set<String> b() {
        return new HashSet<>(d.keySet());
    }

    /** Tells the cameras whether this use case is active. */
    public void j() {
        for (l camera : a_5) camera.update(this, e == b_2.ACTIVE && h0.isStarted(this));
    }

    /** Tells the cameras the use case was reset. */
    public void i() {
        j();
    }

    /** Attached to a camera. */
    public void k(String cameraId) {
    }

    /** Takes the suggested resolutions and gives back the ones used. */
    public Map<String, Size> l(Map<String, Size> suggestedResolution) {
        return suggestedResolution;
    }

    /** Detaches from every camera. */
    void clear() {
        for (l camera : a_5) camera.update(this, false);
        a_5.clear();
        b_4.clear();
        d.clear();
    }

    public interface a_2 {
        void b(String cameraId);
    }

    public enum b_2 {
        ACTIVE, INACTIVE
    }
}
