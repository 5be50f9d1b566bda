// Stand-in for the CameraX version the code was built on and for the camera device (neither is here); the
// names are the ones CameraActivity calls.

package b.d.b;

/** No camera answers to a configuration. */
public class f0 extends Exception {
    public f0(String message) {
        super(message);
    }
}
