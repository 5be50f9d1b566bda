// Stand-in for the CameraX version the code was built on (not here): runs a lifecycle's use case group
// while the lifecycle is started, and drops it when the lifecycle ends.
package androidx.camera.core;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import b.d.b.h0;
import b.d.b.h3;

public final class UseCaseGroupLifecycleController implements DefaultLifecycleObserver {
    public final Object a = new Object();
    public final h3 b = new h3();
    public final Lifecycle c;
    private final Runnable onDestroyed;

    public UseCaseGroupLifecycleController(Lifecycle lifecycle, Runnable onDestroyed) {
        c = lifecycle;
        this.onDestroyed = onDestroyed;
        lifecycle.addObserver(this);
    }

    public h3 e() {
        return b;
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        synchronized (a) {
            b.d();
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        synchronized (a) {
            b.e();
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        h0.unbind(b);
        onDestroyed.run();
        c.removeObserver(this);
    }
}
