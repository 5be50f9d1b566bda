// Stand-in for the CameraX version the code was built on and for the camera device (neither is here); the
// names are the ones CameraActivity calls.

package b.d.b;

import java.nio.ByteBuffer;

/** A captured image: its first plane holds the JPEG. */
public final class s1 implements AutoCloseable {
    private final a_2[] planes;
    public final int width;
    public final int height;

    s1(ByteBuffer jpeg, int width, int height) {
        planes = new a_2[] {() -> jpeg};
        this.width = width;
        this.height = height;
    }

    public a_2[] a() {
        return planes;
    }

    @Override
    public void close() {
    }

    public interface a_2 {
        ByteBuffer c();
    }
}
