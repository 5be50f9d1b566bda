// Stand-in for the CameraX version the code was built on and for the camera device (neither is here); the
// names are the ones CameraActivity calls.

package b.d.b;

/** Options of a use case's output image. */
public interface r1 {
    /** Target resolution (Size). */
    Object f = "targetResolution";
    /** Target aspect ratio (Rational). */
    Object c = "targetAspectRatio";
}
