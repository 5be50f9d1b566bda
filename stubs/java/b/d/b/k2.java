// Stand-in for the CameraX version the code was built on and for the camera device (neither is here); the
// names are the ones CameraActivity calls.

package b.d.b;

/** Preview configuration. */
public final class k2 extends y {
    k2(g2 options) {
        super(options);
    }

    public static final class a_2 {
        public final g2 a;

        public a_2(g2 options) {
            a = options;
        }

        /** Sets the lens. */
        public a_2 e(h0.c_2 lensFacing) {
            a.s.put(y.a, lensFacing);
            return this;
        }

        public k2 a() {
            return new k2(a);
        }
    }
}
