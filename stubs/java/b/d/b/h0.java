// Stand-in for the CameraX version the code was built on and for the camera device (neither is here); the
// names are the ones CameraActivity calls.

package b.d.b;

import android.content.Context;
import android.graphics.Color;
import android.util.Size;

import androidx.camera.core.UseCaseGroupLifecycleController;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** CameraX: the cameras of this machine, and the use cases bound to lifecycles. */
public final class h0 {
    /** The instance, made when the application starts (InitProvider). */
    public static h0 i;

    public final Context h;
    public final Groups c = new Groups();
    public final Cameras a_5 = new Cameras();

    h0(Context context) {
        h = context;
    }

    /** The use case group of a lifecycle, made on first use. */
    public UseCaseGroupLifecycleController f(LifecycleOwner owner) {
        synchronized (c.controllers) {
            UseCaseGroupLifecycleController controller = c.controllers.get(owner);
            if (controller == null) {
                controller = new UseCaseGroupLifecycleController(owner.getLifecycle(), () -> {
                    synchronized (c.controllers) {
                        c.controllers.remove(owner);
                    }
                });
                c.controllers.put(owner, controller);
            }
            return controller;
        }
    }

    /** Unbinds every use case. */
    public static void h() {
        for (UseCaseGroupLifecycleController controller : i.c.b()) unbind(controller.e());
    }

    /** Unbinds the use cases of one group. */
    public static void unbind(h3 group) {
        for (a3 useCase : group.c()) useCase.clear();
        synchronized (group.b) {
            group.c.clear();
        }
    }

    /** The camera id for the configuration's lens. */
    public static String c(y config) throws f0 {
        Object lens = config.s.get(y.a);
        if (lens == c_2.FRONT) return "1";
        if (lens == null || lens == c_2.BACK) return "0";
        throw new f0("No camera for lens " + lens);
    }

    /** Chooses the resolution of each new use case. */
    public static Surfaces g() {
        return new Surfaces();
    }

    static boolean isStarted(a3 useCase) {
        for (UseCaseGroupLifecycleController controller : i.c.b()) {
            h3 group = controller.e();
            synchronized (group.b) {
                if (group.started && group.c.contains(useCase)) return true;
            }
        }
        return false;
    }

    public enum c_2 {
        FRONT, BACK
    }

    public static final class Groups {
        final Map<LifecycleOwner, UseCaseGroupLifecycleController> controllers = new HashMap<>();

        public Collection<UseCaseGroupLifecycleController> b() {
            synchronized (controllers) {
                return new ArrayList<>(controllers.values());
            }
        }
    }

    public static final class Cameras {
        private final Map<String, l> cameras = new HashMap<>();

        public synchronized l a(String cameraId) {
            l camera = cameras.get(cameraId);
            if (camera == null) {
                camera = new l(cameraId, cameraId.equals("1") ? Color.rgb(70, 90, 140) : Color.rgb(90, 130, 90));
                cameras.put(cameraId, camera);
            }
            return camera;
        }
    }

    public static final class Surfaces {
        /** The target resolution of each use case, within the sensor; 640x480 where none is asked. */
        public Map<a3, Size> e(String cameraId, List<a3> attached, List<a3> newUseCases) {
            Size max = i.a_5.a(cameraId).maxSize;
            Map<a3, Size> sizes = new HashMap<>();
            for (a3 useCase : newUseCases) {
                Size target = (Size) useCase.f.s.get(r1.f);
                if (target == null) target = new Size(640, 480);
                float scale = Math.min(1f, Math.min((float) max.getWidth() / target.getWidth(), (float) max.getHeight() / target.getHeight()));
                sizes.put(useCase, new Size(Math.round(target.getWidth() * scale), Math.round(target.getHeight() * scale)));
            }
            return sizes;
        }
    }

    /** Makes the instance when the application starts, as CameraX does. */
    public static final class InitProvider extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            i = new h0(getContext().getApplicationContext());
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
