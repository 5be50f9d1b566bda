/*
 * Runs a full-screen camera screen that shows the camera preview on a TextureView. It can overlay
 * a movable character image and two logo images, whose URLs arrive in the launching Intent, and it
 * saves photos through TakePictureListener and TakePictureCallback. Camera binding waits until
 * every permission in Permissions.REQUIRED is granted, either at once in onCreate or later in
 * onRequestPermissionsResult. Both paths go through startLocationUpdates, which also starts the
 * LocationTracker and reveals the main container after 800 ms. Accelerometer and magnetometer
 * readings in onSensorChanged decide how the device is held and call rotateControls, which
 * animates the buttons and logos; currentRotationDegrees and the logo offsets carry each
 * animation's end pose into the next one.
 */
package jp.draratro.soundar.nijimeguri.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.Rational;
import android.util.Size;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.UseCaseGroupLifecycleController;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Preconditions;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import b.d.b.a3;
import b.d.b.e1;
import b.d.b.f0;
import b.d.b.g2;
import b.d.b.h0;
import b.d.b.h3;
import b.d.b.i;
import b.d.b.j2;
import b.d.b.k2;
import b.d.b.l;
import b.d.b.o1;
import b.d.b.r1;
import b.d.b.s1;
import b.d.b.x;
import b.d.b.y;

import app.camera.BitmapLoadTask;
import app.camera.CameraInfo;
import app.camera.LocationTracker;
import app.camera.Permissions;
import app.camera.ActivityHolder;

import jp.draratro.soundar.nijimeguri.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;

public class CameraActivity extends AppCompatActivity implements SensorEventListener {
    public static final String LOG_TAG = CameraActivity.class.getName();

    /**
     * Preview use case built by bindCameraUseCases and replaced on every binding; the zoom SeekBar
     * sends its progress to it, and it stays null until the first binding.
     */
    public CameraInfo cameraController;
    /**
     * Camera side used by both the preview and the capture use case; the toggle button flips it
     * between BACK and FRONT before rebinding.
     */
    public h0.c_2 lensFacing = h0.c_2.BACK;

    public LocationTracker locationListener;

    /**
     * Receives the preview; TakePictureCallback also uses its size to scale overlay coordinates
     * onto the photo, and its post queue defers the first binding.
     */
    public TextureView previewView;
    public ImageView logoLeftTopView;
    public ImageView logoRightTopView;

    // Matricies for calculation sensors
    public float[] rotationMatrix = new float[16];
    /**
     * Like rotationMatrix, sized 16 for the 4x4 form the SensorManager calls accept; holds the
     * rotation after remapCoordinateSystem and is read by getOrientation.
     */
    public float[] remappedRotationMatrix = new float[16];
    public float[] inclinationMatrix = new float[16];
    /**
     * Filled by getOrientation with azimuth, pitch and roll in radians; onSensorChanged reads
     * index 1 as pitch and index 2 as roll.
     */
    public float[] orientationAngles = new float[3];
    /**
     * Latest magnetometer and accelerometer readings; both are set to null after each rotation is
     * computed, so the next computation waits for a fresh reading from each sensor.
     */
    public float[] magneticValues = new float[3];
    public float[] accelerometerValues = new float[3];

    // Sensor Manager
    public SensorManager sensorManager;

    // Rotation Angle for each layout element
    public int ORIENTATION_PORTRAIT = 1;
    /**
     * The values newOrientation and currentOrientation take; rotateControls is not given these but
     * is called with 0 for portrait, 1 for left and 2 for right.
     */
    public int ORIENTATION_LEFT = 2;
    public int ORIENTATION_RIGHT = 3;
    /**
     * Orientation the controls were last rotated for; it starts as portrait, so a first portrait
     * reading causes no animation.
     */
    public int currentOrientation = 1;
    /**
     * Whole-degree pitch recorded at the last rotation; a change is applied only when the current
     * pitch differs from it, and -1 lets the first change through unless the pitch reads exactly
     * -1.
     */
    public int lastRotationPitch = -1;
    /**
     * Latest classified orientation; it is -1 until the roll first falls in one of the three
     * ranges, and it keeps its value while the roll lies between them.
     */
    public int newOrientation = -1;
    /**
     * Angle of the last rotateControls call (0, 90 or -90) and the start angle of the next
     * rotation animations.
     */
    public int currentRotationDegrees = 0;

    /**
     * Translation in pixels that the last animation left on each logo; the next animation starts
     * its translation from here, so the logo does not jump.
     */
    public float logoLeftTopOffsetX = 0, logoLeftTopOffsetY = 0;
    public float logoRightTopOffsetX = 0, logoRightTopOffsetY = 0;

    public ImageButton toggleFacingButton;
    public ImageButton photoLibraryButton;
    public ImageButton closeButton;
    public ImageButton arToggleButton;

    public ImageControllView controlView;
    /**
     * True when the Intent carried a non-empty imageUrl; it gates character loading and the AR
     * toggle.
     */
    public boolean hasCharacterImage;

    /**
     * Character image as decoded, without frame; TakePictureCallback draws this bitmap onto saved
     * photos, and onDestroy recycles it.
     */
    public Bitmap characterBitmap;
    /**
     * Copy of the character with a white border and red corner squares, shown only on screen.
     */
    public Bitmap framedBitmap;

    /**
     * Capture use case from the latest binding; TakePictureListener starts each capture on it.
     */
    public e1 imageCapture;

    /**
     * Set just before the gallery chooser opens so that onPause and onResume leave the sensor
     * listeners registered across that trip; onResume clears it.
     */
    public boolean launchingGallery;

    /**
     * Set to this in onCreate; the image load callbacks and loadLastPhotoThumbnail read resources
     * and show toasts through it.
     */
    public Context contextRef;

    public FrameLayout mainContainer;

    public Activity activityRef;

    /**
     * Only calls h0.h(); the close button uses it, and the facing toggle makes the same call right
     * before rebinding.
     */
    @SuppressLint("RestrictedApi")
    public static void unbindCamera(CameraActivity activity) {
        h0.h();
    }

    /**
     * Updates the preview rotation.
     */
    @SuppressLint("RestrictedApi")
    public static void applyPreviewRotation(CameraActivity activity) {

        // Counter-rotates the preview transform by the display rotation about the view's centre;
        // for ROTATION_90 on a 1080x1920 view the matrix turns -90 degrees about (540, 960). It
        // runs from the layout change listener added in startLocationUpdates.
        Matrix matrix = new Matrix();

        float px = (float) activity.previewView.getWidth() / 2;
        float py = (float) activity.previewView.getHeight() / 2;

        int rotationToApply = activity.previewView.getDisplay().getRotation();

        float rotationDegrees = 0;
        switch (rotationToApply) {
            case Surface.ROTATION_0:
                rotationDegrees = 0;
                break;
            case Surface.ROTATION_90:
                rotationDegrees = 90;
                break;
            case Surface.ROTATION_180:
                rotationDegrees = 180;
                break;
            case Surface.ROTATION_270:
                rotationDegrees = 270;
                break;
            default:
                // Any other rotation value leaves the current transform as it is.
                return;
        }
        // The matrix is built fresh on each call, so repeated layouts do not add up rotation.
        matrix.postRotate(-rotationDegrees, px, py);
        activity.previewView.setTransform(matrix);

    }

    /**
     * Builds a preview and a capture use case for lensFacing and installs ActivityHolder as the
     * preview output listener. It throws if either use case sits in another lifecycle's group,
     * gathers a size for each use case per camera id, and then adds both to this activity's group.
     * It runs after permissions and again after each facing toggle, and each time replaces
     * cameraController and imageCapture.
     */
    @SuppressLint("RestrictedApi")
    public static void bindCameraUseCases(CameraActivity activity) {

        /*
         * Setup the preview use case
         */
        k2.a_2 previewBuilder = new k2.a_2(g2.c());

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        Size screenSize = new Size(width, height);
        // The display size in pixels is stored under r1.f and its ratio under r1.c; on a 1080x2340
        // display the ratio is 1080/2340.
        previewBuilder.a.s.put(r1.f, screenSize);

        previewBuilder.a.s.put(r1.c,
                new Rational(screenSize.getWidth(), screenSize.getHeight()));

        // The capture builder below gets the same lensFacing, so both use cases target one side.
        previewBuilder.e(activity.lensFacing);

        k2 previewConfig = previewBuilder.a();
        // A new CameraInfo wraps the built preview config and replaces the earlier instance in the
        // field.
        activity.cameraController = new CameraInfo(previewConfig);

        // Deliver preview output to the listener on the main thread executor
        CameraInfo preview = activity.cameraController;
        j2.d_2 outputListener = new ActivityHolder(activity);
        ScheduledExecutorService mainExecutor = a.a.a.a.a_2.T();
        a.a.a.a.a_2.h();
        Preconditions.checkState(true, "PreviewSurfaceCallback cannot be used with OnPreviewOutputUpdateListener.");
        preview.o = mainExecutor;
        j2.d_2 previousListener = preview.j;
        preview.j = outputListener;
        // With no earlier listener the state becomes ACTIVE, and if an output already exists it is
        // posted to the new listener on the executor; a rejected post is only logged.
        if (previousListener == null) {
            preview.e = a3.b_2.ACTIVE;
            preview.j();
            final j2.e_2 previewOutput = preview.k;
            if (previewOutput != null) {
                preview.l = true;
                try {
                    preview.o.execute(() -> j2.o(outputListener, previewOutput));
                } catch (RejectedExecutionException e) {
                    Log.e("Preview", "Unable to post to the supplied executor.", e);
                }
            }
        } else if (previousListener != outputListener) {
            // When a different listener was replaced and an output exists, p is called with the
            // config and the output's b, then i; passing the same listener again changes nothing
            // further.
            j2.e_2 previewOutput = preview.k;
            if (previewOutput != null) {
                preview.p((k2) preview.f, ((i) previewOutput).b);
                preview.i();
            }
        }

        /*
         * Setup the capture use case
         */
        o1.a_2 captureBuilder = new o1.a_2(g2.c());

        // Capture is configured with MAX_QUALITY under o1.t and the lens side under y.a.
        e1.h quality = e1.h.MAX_QUALITY;
        captureBuilder.a.s.put(o1.t, quality);

        h0.c_2 lensFacing = activity.lensFacing;
        captureBuilder.a.s.put(y.a, lensFacing);

        // Capture size is four times the screen in each dimension, e.g. 1080x2340 becomes
        // 4320x9360, so its ratio 4320/9360 equals the preview's.
        Size imageCaptureSize = new Size(width * 4, height * 4);
        captureBuilder.a.s.put(r1.f, imageCaptureSize);

        captureBuilder.a.s.put(r1.c,
                new Rational(imageCaptureSize.getWidth(), imageCaptureSize.getHeight()));

        // Replaced on each binding; TakePictureListener reads it through the activity at tap time,
        // so it reaches the latest one.
        e1 imageCapture = new e1(captureBuilder.a());
        activity.imageCapture = imageCapture;

        // The later loops process the use cases in this order, preview first, then capture.
        a3[] useCases = new a3[] {activity.cameraController, imageCapture};

        a.a.a.a.a_2.h();
        // This activity's group; every later addition goes into it.
        UseCaseGroupLifecycleController lifecycleController = h0.i.f(activity);
        h3 currentGroup = lifecycleController.e();

        Collection<UseCaseGroupLifecycleController> lifecycles =
                h0.i.c.b();

        // Checks each use case against the group of every known lifecycle, reading under each
        // group's lock; membership in this activity's own group is allowed, membership in another
        // throws IllegalStateException before anything is changed.
        for (a3 useCase : useCases) {
            for (UseCaseGroupLifecycleController lifecycle : lifecycles) {
                h3 useCaseGroup = lifecycle.e();

                boolean contains;
                synchronized (useCaseGroup.b) {
                    contains = useCaseGroup.c.contains(useCase);
                }
                if (contains) {
                    if (useCaseGroup != currentGroup) {
                        throw new IllegalStateException(
                                String.format("Use case %s already bound to a different lifecycle.",
                                        useCase));
                    }
                }
            }
        }

        // For each use case, the callback that h(null) returns from its config gets b called on
        // it; use cases with no callback are skipped.
        for (a3 useCase : useCases) {
            a3.a_2 eventCallback =
                    useCase.f.h(null);
            if (eventCallback != null) {
                eventCallback.b(a3.e(useCase.f));
            }
        }

        h3 useCaseGroup = h0.i.f(activity).e();

        // Maps each camera id to the use cases already in the current group, using the ids from
        // each use case's b(); an id with nothing attached has no entry, so get returns null for
        // it.
        Map<String, List<a3>> cameraAttachedUseCaseMap = new HashMap<>();

        Collection<a3> attachedUseCases = useCaseGroup.c();
        for (a3 useCase : attachedUseCases) {
            for (String cameraId : useCase.b()) {
                List<a3> attachedUseCasesToCamera =
                        cameraAttachedUseCaseMap.get(cameraId);
                if (attachedUseCasesToCamera == null) {
                    attachedUseCasesToCamera = new ArrayList<>();
                    cameraAttachedUseCaseMap.put(cameraId, attachedUseCasesToCamera);
                }
                attachedUseCasesToCamera.add(useCase);
            }
        }

        // Groups the new use cases by the camera id that h0.c derives from their config; an f0
        // from that lookup aborts binding as an IllegalArgumentException.
        Map<String, List<a3>> useCasesToAttachMap = new HashMap<>();
        for (a3 useCase : useCases) {
            String cameraId;
            try {
                cameraId = h0.c(useCase.f);
            } catch (f0 e) {
                throw new IllegalArgumentException("Unable to get camera id for the camera device config.", e);
            }

            List<a3> useCasesByCamera = useCasesToAttachMap.get(cameraId);
            if (useCasesByCamera == null) {
                useCasesByCamera = new ArrayList<>();
                useCasesToAttachMap.put(cameraId, useCasesByCamera);
            }
            useCasesByCamera.add(useCase);
        }

        // For each camera id, e on h0.g() receives the attached and the new use cases and returns
        // a size per new use case; each size goes to its use case through l, and every entry l
        // returns is copied into that use case's d map.
        for (String cameraId : useCasesToAttachMap.keySet()) {
            Map<a3, Size> suggestedResolutionsMap =
                    h0.g().e(cameraId,
                            cameraAttachedUseCaseMap.get(cameraId),
                            useCasesToAttachMap.get(cameraId));

            for (a3 useCase : useCasesToAttachMap.get(cameraId)) {
                Size resolution = suggestedResolutionsMap.get(useCase);
                Map<String, Size> suggestedResolution = new HashMap<>();
                suggestedResolution.put(cameraId, resolution);
                Map<String, Size> childSuggestedSolution = useCase
                        .l(suggestedResolution);
                // Put the child resolutions to the parent map
                for (Map.Entry<String, Size> entry : childSuggestedSolution.entrySet()) {
                    useCase.d.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // Adds each use case to the current group under the group's lock; then, for each of its
        // camera ids, it fetches l from h0.i.a_5, records it and its j() state on the use case and
        // calls k with the id.
        for (a3 useCase : useCases) {
            synchronized (currentGroup.b) {
                currentGroup.c.add(useCase);
            }

            for (String cameraId : useCase.b()) {
                l camera = h0.i.a_5.a(cameraId);
                useCase.a_5.add(camera);
                x cameraState = camera.j();
                useCase.b_4.put(cameraId, cameraState);
                useCase.k(cameraId);
            }
        }

        // Under the controller's lock, d is called on b only if the activity's lifecycle is at
        // least STARTED; then j runs for every use case in the group, including ones bound
        // earlier.
        synchronized (lifecycleController.a) {
            LifecycleRegistry lifecycle = (LifecycleRegistry) lifecycleController.c;

            boolean lifecycleIsAtLeastStarted = lifecycle.getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0;
            if (lifecycleIsAtLeastStarted) {
                lifecycleController.b.d();
            }

            Collection<a3> groupUseCases = lifecycleController.b.c();
            Iterator<a3> iterator = groupUseCases.iterator();

            while (iterator.hasNext()) {
                a3 useCase = iterator.next();
                useCase.j();
            }
        }

    }

    /**
     * Decodes the first plane's bytes as a compressed image; BitmapFactory returns null for data
     * it cannot decode, which TakePictureCallback reports as an error.
     */
    public static Bitmap imageToBitmap(CameraActivity activity, s1 image) {
        ByteBuffer buffer = image.a()[0].c();
        // Copies only the bytes between position and limit, and the get moves the buffer's
        // position to its limit.
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);

        activityRef = this;
        contextRef = this;

        // Register sensor Service
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // Initialize Listener for GPS Tracking
        locationListener = new LocationTracker(this);

        //容器初始化
        previewView = findViewById(R.id.camera);
        mainContainer = findViewById(R.id.main_contaier);
        // Stays hidden until startLocationUpdates reveals it 800 ms after binding is queued.
        mainContainer.setVisibility(View.INVISIBLE);

        //受け取り
        Intent intent = getIntent();
        String imageUrl = intent.getStringExtra("imageUrl");
        // A missing extra and an empty string both mean no character.
        hasCharacterImage = !(imageUrl == null || imageUrl.equals(""));

        //画像サイズ、座標を受け取る
        float arInitXRatio = intent.getFloatExtra("arInitXRatio", 0);
        // The placement extras default to 0 when missing and are handed unchanged to
        // setLimitedImageView once the image has loaded.
        float arInitYRatio = intent.getFloatExtra("arInitYRatio", 0);
        float arInitOffsetX = intent.getFloatExtra("arInitOffsetX", 0);
        float arInitOffsetY = intent.getFloatExtra("arInitOffsetY", 0);

        if (hasCharacterImage) {
            final ImageView imageView = findViewById(R.id.character);
            imageView.setVisibility(View.INVISIBLE);//ロード完了まで非表示
            controlView = findViewById(R.id.root_frame_layout);

            //キャラクター画像読み込み
            BitmapLoadTask bitmapLoadTask = new BitmapLoadTask();
            bitmapLoadTask.setOnListener(new BitmapLoadTask.Listener() {
                @Override
                public void onError(Exception e) {
                    Toast.makeText(contextRef, "大変申し訳ございません、エラーが発生しました/" + e.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    characterBitmap = bitmap;

                    int width = bitmap.getWidth();
                    int height = characterBitmap.getHeight();
                    // The framed copy has the decoded bitmap's size and config, and the original
                    // stays unmarked for saving.
                    framedBitmap = Bitmap.createBitmap(characterBitmap.getWidth(), characterBitmap.getHeight(), characterBitmap.getConfig());
                    Canvas canvas = new Canvas(framedBitmap);
                    canvas.drawBitmap(characterBitmap, 0, 0,null);

                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(Color.WHITE);
                    // Each 5 px line is centred on a bitmap edge, so about half its width falls
                    // outside the bitmap and is not drawn.
                    paint.setStrokeWidth(5f);
                    // 垂直線（左から）
                    canvas.drawLine(
                            0, 0,
                            0, height,
                            paint);
                    // 水平線（下から）
                    canvas.drawLine(
                            0, height,
                            width, height,
                            paint);
                    // 垂直線（右から）
                    canvas.drawLine(
                            width, height,
                            width, 0,
                            paint);
                    // 水平線（上から）
                    canvas.drawLine(
                            width, 0,
                            0, 0,
                            paint);

                    // The corner squares are 15 px; the right-hand ones reach past the edge and
                    // are clipped, so each visible square is 15x15. On a 200x300 image the
                    // lower-right one spans 185 to 215 and shows 185 to 200.
                    paint.setColor(Color.RED);
                    //左上
                    canvas.drawRect(0, 0, 15, 15, paint);
                    //左下
                    canvas.drawRect(0, height - 15, 15, height, paint);
                    //右下
                    canvas.drawRect(width - 15, height - 15, width + 15, height + 15, paint);
                    //右上
                    canvas.drawRect(width - 15, 0, width + 15, 15, paint);

                    //ImageViewに設定
                    imageView.setImageBitmap(framedBitmap);

                    //コントローラーにImageViewと座標指定をセットし、可視化して操作可能にする
                    controlView.setLimitedImageView(
                            imageView,
                            arInitXRatio,
                            arInitYRatio,
                            arInitOffsetX,
                            arInitOffsetY);

                    controlView.invalidate();
                }
            });
            //キャラクター画像を読み込み開始
            bitmapLoadTask.execute(imageUrl);
        }

        //透かし画像読み込み
        String logoUrl = intent.getStringExtra("logoUrl");
        // Same rule as imageUrl: missing or empty means no logo.
        if (!(logoUrl == null || logoUrl.equals(""))) {
            BitmapLoadTask bitmapLoadTask = new BitmapLoadTask();
            bitmapLoadTask.setOnListener(new BitmapLoadTask.Listener() {
                @Override
                public void onError(Exception e) {
                    Toast.makeText(contextRef, "大変申し訳ございません、エラーが発生しました/" + e.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    ImageView imageView = findViewById(R.id.logo_lefttop);
                    // Width is fixed at 170 dp in pixels and height follows the aspect ratio: at
                    // density 3.0 a 400x120 logo becomes 510x153.
                    float screenWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170f, contextRef.getResources().getDisplayMetrics());
                    float scale = screenWidth / bitmap.getWidth();
                    float w = bitmap.getWidth() * scale;
                    float h = bitmap.getHeight() * scale;
                    imageView.getLayoutParams().width = (int)w;
                    imageView.getLayoutParams().height = (int)h;
                    imageView.setImageBitmap(bitmap);
                }
            });
            //透かし画像を読み込み開始
            bitmapLoadTask.execute(logoUrl);
        }

        //著作権等のテキスト画像読み込み
        String copyrightUrl = intent.getStringExtra("copyrightUrl");
        if (!(copyrightUrl == null || copyrightUrl.equals(""))) {
            BitmapLoadTask bitmapLoadTask = new BitmapLoadTask();
            bitmapLoadTask.setOnListener(new BitmapLoadTask.Listener() {
                @Override
                public void onError(Exception e) {
                    Toast.makeText(contextRef, "大変申し訳ございません、エラーが発生しました/" + e.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    ImageView imageView = findViewById(R.id.logo_righttop);
                    // Same scaling with a 68 dp width: at density 2.0 a 272x64 image becomes
                    // 136x32.
                    float screenWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68f, contextRef.getResources().getDisplayMetrics());
                    float scale = screenWidth / bitmap.getWidth();
                    float w = bitmap.getWidth() * scale;
                    float h = bitmap.getHeight() * scale;
                    imageView.getLayoutParams().width = (int)w;
                    imageView.getLayoutParams().height = (int)h;
                    imageView.setImageBitmap(bitmap);
                }
            });
            //著作権等のテキスト画像を読み込み開始
            bitmapLoadTask.execute(copyrightUrl);
        }

        // SeekBar
        SeekBar seekbar = findViewById(R.id.zoom_seek_bar);
        // Range is 0 to 100; each change passes the raw progress as the zoom ratio, so a progress
        // of 50 sends 50.0f.
        seekbar.setProgress(0);
        seekbar.setMax(100);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                cameraController.setZoomRatio((float) progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Camera toggle button
        toggleFacingButton = findViewById(R.id.toggle_camera_facing_button);
        toggleFacingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only BACK and FRONT are flipped; any other value leaves lensFacing as it is, but
                // rebinding still happens.
                if (lensFacing == h0.c_2.BACK) {
                    lensFacing = h0.c_2.FRONT;
                } else if (lensFacing == h0.c_2.FRONT) {
                    lensFacing = h0.c_2.BACK;
                }
                // h0.h() runs before bindCameraUseCases, the same call the close button makes.
                h0.h();
                bindCameraUseCases(CameraActivity.this);
            }
        });

        // Open Photo Library button
        photoLibraryButton = findViewById(R.id.open_photo_library_button);
        photoLibraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag must be set before startActivity, since opening the chooser triggers
                // onPause.
                launchingGallery = true;
                Intent photoPickerIntent = new Intent(Intent.ACTION_MAIN, null);
                photoPickerIntent.addCategory(Intent.CATEGORY_APP_GALLERY);
                Intent openChooser = Intent.createChooser(photoPickerIntent, "写真を確認するアプリケーションを選択");
                startActivity(openChooser);
            }
        });

        // Needs photoLibraryButton and contextRef, both assigned above.
        loadLastPhotoThumbnail();

        logoLeftTopView = findViewById(R.id.logo_lefttop);
        logoRightTopView = findViewById(R.id.logo_righttop);

        ScheduledExecutorService executor = a.a.a.a.a_2.T();

        // Take picture button
        ImageButton takePictureButton = findViewById(R.id.take_picture_button);
        // Each tap starts a capture on the imageCapture present at that moment, so the listener
        // follows rebinding.
        TakePictureListener takePictureListener = new TakePictureListener(this, executor);
        takePictureButton.setOnClickListener(takePictureListener);

        closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindCamera(CameraActivity.this);
            }
        });

        arToggleButton = findViewById(R.id.ar_on_button);
        arToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a character the button does nothing; its look is dimmed further below.
                if (!hasCharacterImage) return;
                ImageView characterView = findViewById(R.id.character);
                // Any state other than GONE, including the INVISIBLE set before loading, counts as
                // shown, so the first tap hides the character and its controller.
                if (characterView.getVisibility() == View.GONE) {
                    //AR見える状態
                    characterView.setVisibility(View.VISIBLE);
                    controlView.setVisibility(View.VISIBLE);
                    arToggleButton.setBackgroundResource(R.drawable.ic_bt_ar_on);
                } else {
                    characterView.setVisibility(View.GONE);
                    controlView.setVisibility(View.GONE);//操作系UIコントローラーも非表示
                    arToggleButton.setBackgroundResource(R.drawable.ic_bt_ar_off);
                }
            }
        });

        //AR未アサイン時、ARボタン設定
        if (!hasCharacterImage) {
            // The cast below requires the layout to use ImageButtonWithPress for this button, or
            // it throws ClassCastException.
            arToggleButton.setAlpha(0.3f);
            ((ImageButtonWithPress)arToggleButton).disabled = true;
        }

        // Binding starts here only when all permissions are already granted; otherwise it waits
        // for onRequestPermissionsResult with request code 0.
        if (Arrays.stream(Permissions.REQUIRED).allMatch(p -> ContextCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED)) {
            startLocationUpdates();
        } else {
            // Request camera-related permissions
            ActivityCompat.requestPermissions(this, Permissions.REQUIRED, 0);
        }
    }

    @Override
    public void onDestroy() {
        //メモリ開放処理
        if (characterBitmap != null) {
            // Recycling frees the pixel memory; the character ImageView, which shows framedBitmap,
            // is cleared right after so it no longer draws it.
            characterBitmap.recycle();
            characterBitmap = null;
        }
        if (framedBitmap != null) {
            framedBitmap.recycle();
            framedBitmap = null;
        }
        ImageView imageView = findViewById(R.id.character);
        imageView.setImageDrawable(null);
        // locationListener is created in onCreate, so it is set here.
        locationListener.stop();
        // Listeners kept while the gallery chooser was open end with the screen.
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 0 matches the request code used in onCreate.
        if (requestCode == 0) {
            // An empty result array, which the platform returns when the request is interrupted,
            // counts as a denial.
            if (grantResults.length > 0 && Arrays.stream(grantResults).allMatch(r -> r == PackageManager.PERMISSION_GRANTED)) {
                startLocationUpdates();
            } else {
                // If any permission can still be asked for, the first message is shown. Otherwise
                // the user is pointed to the settings.
                boolean showRationale = false;
                // Check if should show Rationale dialog
                for (String permission : Permissions.REQUIRED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        showRationale = true;
                        break;
                    }
                }
                if (showRationale) {
                    Toast.makeText(
                            this,
                            "撮影のためにカメラ権限と保存領域書き込みの許可が必要です",
                            Toast.LENGTH_SHORT
                    ).show();
                } else {
                    Toast.makeText(
                            this,
                            "設定から、本アプリのカメラ権限と保存領域書き込みを許可してください",
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
        }
    }

    /**
     * Start location listener and init our camera's preview
     * because the user accepted camera access
     */
    public void startLocationUpdates() {

        // Init camera preview after user accepted access
        previewView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // Binding runs later on the UI thread through the view's message queue
                        // instead of inside the permission callback.
                        bindCameraUseCases(CameraActivity.this);
                    }
                });
        previewView.addOnLayoutChangeListener(
                new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(
                            View view,
                            int left,
                            int top,
                            int right,
                            int bottom,
                            int leftWas,
                            int topWas,
                            int rightWas,
                            int bottomWas) {
                        // Each layout change reapplies the counter-rotation for the current
                        // display rotation.
                        applyPreviewRotation(CameraActivity.this);
                    }
                });

        // Start tracking geolocation data
        locationListener.start();

        // The Handler uses the calling thread's looper, the UI thread here, and reveals the
        // controls 800 ms after binding was queued.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mainContainer.setVisibility(View.VISIBLE);
            }
        };
        handler.postDelayed(runnable, 800L);

    }

    /**
     * Maps orientation codes to angles: 1 becomes 90, 2 becomes -90, and 0 or any other value
     * gives 0. Buttons turn about their centres, while the logos turn about their top-left corners
     * and are shifted so they stay in their corners.
     */
    public void rotateControls(int orientation) {
        float rotation = 0;
        if (orientation == 1) {
            rotation = 90;
        } else if (orientation == 2) {
            rotation = -90;
        }
        // Rotate Controls
        float controllerAnimationTime = 0.5f;
        float controllerAnimationOffsetTime = 0.5f;
        // The two 0.5 values are passed as relative pivot fractions, so each control turns about
        // its own centre.
        animateRotation((View) toggleFacingButton.getParent(), rotation, controllerAnimationTime, controllerAnimationOffsetTime);
        animateRotation(photoLibraryButton, rotation, controllerAnimationTime, controllerAnimationOffsetTime);
        animateRotation((View) closeButton.getParent(), rotation, controllerAnimationTime, controllerAnimationOffsetTime);
        animateRotation((View) arToggleButton.getParent(), rotation, controllerAnimationTime, controllerAnimationOffsetTime);

        // For 0 the logos slide back to no shift, starting from the offsets the previous rotation
        // left.
        if (orientation == 0) {
            // 0 degrees
            animateRotationTranslation(
                    logoLeftTopView,
                    rotation,
                    0,
                    0,
                    0,
                    logoLeftTopOffsetX,
                    logoLeftTopOffsetY
            );
            logoLeftTopOffsetX = 0;
            logoLeftTopOffsetY = 0;
            animateRotationTranslation(
                    logoRightTopView,
                    rotation,
                    0,
                    0,
                    0,
                    logoRightTopOffsetX,
                    logoRightTopOffsetY
            );
            logoRightTopOffsetX = 0;
            logoRightTopOffsetY = 0;
        } else if (orientation == 1) {
            // 90 degrees
            animateRotationTranslation(
                    logoLeftTopView,
                    rotation,
                    0,
                    logoLeftTopView.getHeight(),
                    0,
                    logoLeftTopOffsetX,
                    logoLeftTopOffsetY
            );
            // Turning 90 degrees about the top-left corner maps a w x h logo to x from -h to 0, so
            // shifting right by its height h brings it back to 0 to h.
            logoLeftTopOffsetX = logoLeftTopView.getHeight();
            logoLeftTopOffsetY = 0;

            animateRotationTranslation(
                    logoRightTopView,
                    rotation,
                    0,
                    logoRightTopView.getWidth(),
                    0,
                    logoRightTopOffsetX,
                    logoRightTopOffsetY
            );
            // The right logo shifts by its width instead, so its rotated span -h..0 moves to
            // w-h..w and its right edge stays where it was.
            logoRightTopOffsetX = logoRightTopView.getWidth();
            logoRightTopOffsetY = 0;
        } else if (orientation == 2) {
            // 270 degrees
            animateRotationTranslation(
                    logoLeftTopView,
                    rotation,
                    0,
                    0,
                    logoLeftTopView.getWidth(),
                    logoLeftTopOffsetX,
                    logoLeftTopOffsetY
            );
            // At -90 degrees the body swings to y from -w to 0, so shifting down by the width w
            // restores 0 to w.
            logoLeftTopOffsetX = 0;
            logoLeftTopOffsetY = logoLeftTopView.getWidth();

            // The x shift of w minus h moves the rotated span 0..h to w-h..w, keeping the right
            // edge in place; a 200x60 logo gets 140.
            float yPivotOffset =
                    logoRightTopView.getWidth() - logoRightTopView.getHeight();
            animateRotationTranslation(
                    logoRightTopView,
                    rotation,
                    0,
                    yPivotOffset,
                    logoRightTopView.getWidth(),
                    logoRightTopOffsetX,
                    logoRightTopOffsetY
            );
            logoRightTopOffsetX = yPivotOffset;
            logoRightTopOffsetY = logoRightTopView.getWidth();
        }

        //UIコントローラーを回転する
        if (controlView != null) {
            // controlView is set only when a character URL was given.
            controlView.setRotationOfImageView((int)rotation);
        }

        // Updated after all animations have started, since each one reads currentRotationDegrees
        // as its start angle.
        currentRotationDegrees = (int) rotation;
    }

    /**
     * Rotates from currentRotationDegrees to degrees about a relative pivot fraction in both axes,
     * while translating in absolute pixels from (xFrontValue, yFrontValue) to (xValue, yValue);
     * both run together for 300 ms.
     */
    public final void animateRotationTranslation(
            View v,
            float degrees,
            float pivotOffset,
            float xValue,
            float yValue,
            float xFrontValue,
            float yFrontValue
    ) {
        RotateAnimation rotateAnimation =
                new RotateAnimation(
                        currentRotationDegrees,
                        degrees,
                        Animation.RELATIVE_TO_SELF,
                        pivotOffset,
                        Animation.RELATIVE_TO_SELF,
                        pivotOffset);

        TranslateAnimation translateAnimation =
                new TranslateAnimation(
                        Animation.ABSOLUTE,
                        xFrontValue,
                        Animation.ABSOLUTE,
                        xValue,
                        Animation.ABSOLUTE,
                        yFrontValue,
                        Animation.ABSOLUTE,
                        yValue
                );

        AnimationSet animationSet =
                new AnimationSet(false);

        animationSet.setDuration(300);
        // Fill after keeps the end pose on screen; view animations move only the drawing, not the
        // view's layout position or its rotation property.
        animationSet.setFillAfter(true);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnimation);
        v.startAnimation(animationSet);
    }

    /**
     * Same rotation without translation; x and y are pivot fractions of the view's own size.
     */
    public final void animateRotation(View v, float degrees, float x, float y) {
        RotateAnimation rotateAnimation = new RotateAnimation(currentRotationDegrees, degrees, Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, y);
        rotateAnimation.setDuration(300);
        rotateAnimation.setFillAfter(true);
        v.startAnimation(rotateAnimation);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        // Sensors stay registered while the gallery chooser is open, and onResume then skips
        // registering them again.
        if (!launchingGallery) {
            sensorManager.unregisterListener(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both sensors are registered at SENSOR_DELAY_UI, except on the resume that follows the
        // gallery chooser, when they are still registered.
        if (!launchingGallery) {
            sensorManager.registerListener(
                    this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(
                    this,
                    sensorManager.getDefaultSensor(
                            Sensor.TYPE_MAGNETIC_FIELD),
                    SensorManager.SENSOR_DELAY_UI);
        }
        // Cleared on every resume, so the next pause unregisters as usual.
        launchingGallery = false;
    }

    /*
     * Sensor callbacks
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                // Copies are kept because the framework may reuse the event's values array.
                magneticValues = event.values.clone();
                break;
            case Sensor.TYPE_ACCELEROMETER:
                accelerometerValues = event.values.clone();
                break;
        }

        // Computes only when both a magnetometer and an accelerometer reading are present.
        if (magneticValues != null && accelerometerValues != null) {
            SensorManager.getRotationMatrix(
                    rotationMatrix,
                    inclinationMatrix,
                    accelerometerValues,
                    magneticValues
            );

            // xyzの方向を定義づけ、固定する
            SensorManager.remapCoordinateSystem(
                    rotationMatrix,
                    SensorManager.AXIS_X,
                    SensorManager.AXIS_Z,
                    remappedRotationMatrix
            );
            // getOrientation fills orientationAngles in radians from the remapped matrix.
            SensorManager.getOrientation(remappedRotationMatrix, orientationAngles);

            // Conversion to int truncates toward zero, so 29.9 degrees becomes 29.
            int currentPitch = (int) Math.toDegrees(orientationAngles[1]);
            // A roll within plus or minus 20 degrees means portrait, above 80 means right and
            // below -80 means left; from 21 to 80 or from -80 to -21 newOrientation is kept, so a
            // roll of 50 keeps the previous value.
            int currentRoll = (int) Math.toDegrees(orientationAngles[2]);

            // Update newOrientation Only if Roll angle is in certain range
            if (currentRoll >= -20 && currentRoll <= 20) {
                // set portrait
                newOrientation = ORIENTATION_PORTRAIT;
            } else if (currentRoll > 80) {
                newOrientation = ORIENTATION_RIGHT;
            } else if (currentRoll < -80) {
                newOrientation = ORIENTATION_LEFT;
            }

            // Rotates only when the orientation changed and the pitch differs from the one
            // recorded at the last rotation; otherwise later readings try again.
            if (currentOrientation != newOrientation) {
                if (lastRotationPitch != currentPitch) {
                    // Portrait maps to 0 degrees, left to 90 and right to -90 through
                    // rotateControls.
                    if (newOrientation == ORIENTATION_PORTRAIT) {
                        rotateControls(0);
                    } else if (newOrientation == ORIENTATION_LEFT) {
                        rotateControls(1);
                    } else if (newOrientation == ORIENTATION_RIGHT) {
                        rotateControls(2);
                    }
                    currentOrientation = newOrientation;
                    lastRotationPitch = currentPitch;
                }
            }

            // Both are cleared so that the next calculation needs one new reading from each
            // sensor.
            magneticValues = null;
            accelerometerValues = null;
        }
    }

    /**
     * The folder on external storage where the photos are saved and the thumbnail is read from.
     */
    public static File photosDirectory() {
        // Fixed path under the external storage root; TakePictureCallback creates it and saves
        // photos there.
        return new File(Environment.getExternalStorageDirectory() + "/Nijimeguri/Photos");
    }

    /**
     * Loads Last Photo's Thumbnail
     */
    public final void loadLastPhotoThumbnail() {
        File nijimeguriDirectory = photosDirectory();
        // listFiles returns null when the folder is missing or cannot be read.
        File[] photos = nijimeguriDirectory.listFiles();

        // null -> Error creating folder, none permission
        if (photos != null && photos.length > 0) {
            // Shown again here because an earlier call may have hidden it.
            photoLibraryButton.setVisibility(View.VISIBLE);
            // Ascending by modification time, so the last element is the newest; equal times keep
            // listFiles order because the object sort is stable.
            Arrays.sort(photos, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return Long.compare(o1.lastModified(), o2.lastModified());
                }
            });
            File lastCreatedPhoto = photos[photos.length - 1];
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at one eighth of each dimension, e.g. 4320x9360 becomes 540x1170.
            options.inSampleSize = 8;
            Bitmap original = BitmapFactory.decodeFile(lastCreatedPhoto.getPath(), options);
            // A file that is no image leaves the button as it is.
            if (original == null) return;

            // 42 dp in pixels, which is 126 at density 3.0.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, contextRef.getResources().getDisplayMetrics());

            Paint paint=new Paint();
            paint.setColor(Color.BLACK);

            // ARGB_8888 gives the output an alpha channel, so the area outside the circle stays
            // transparent.
            Bitmap outputBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas=new Canvas(outputBitmap);
            canvas.drawARGB(0, 0, 0, 0);
            float x = size / 2.0f;

            // With a size of 126 the circle is centred at 63 with radius 55, leaving 8 px
            // transparent at each edge.
            canvas.drawCircle(x, x, x - 8.0f, paint);

            // extractThumbnail centre-crops and scales the photo to a size x size square.
            Bitmap bitmap = ThumbnailUtils.extractThumbnail(original, size, size);
            // SRC_IN keeps photo pixels only where the black circle was drawn, so the result is a
            // round thumbnail.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            Rect rect = new Rect(0, 0, size, size);

            canvas.drawBitmap(bitmap, rect, rect, paint);
            bitmap.recycle();

            Resources res = this.getResources();
            BitmapDrawable thumbnailBitmapDrawable = new BitmapDrawable(res, outputBitmap);
            photoLibraryButton.setBackground(null); // - 前のやつ消す
            photoLibraryButton.setBackground(thumbnailBitmapDrawable);
        } else {
            // No thumbnail, hide the photo library button
            photoLibraryButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
