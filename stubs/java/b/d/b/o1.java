// Stand-in for the CameraX version the code was built on and for the camera device (neither is here); the
// names are the ones CameraActivity calls.

package b.d.b;

/** Image capture configuration. */
public final class o1 extends y {
    /** Capture mode (e1.h). */
    public static final Object t = "captureMode";

    o1(g2 options) {
        super(options);
    }

    public static final class a_2 {
        public final g2 a;

        public a_2(g2 options) {
            a = options;
        }

        public o1 a() {
            return new o1(a);
        }
    }
}
