// Stand-in for the CameraX version the code was built on and for the camera device (neither is here); the
// names are the ones CameraActivity calls.

package b.d.b;

/** The state of a camera. */
public final class x {
    public volatile boolean open;
}
