package jp.draratro.soundar.nijimeguri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;

import b.d.b.h0;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.draratro.soundar.nijimeguri.camera.CameraActivity;
import jp.draratro.soundar.nijimeguri.camera.ImageButtonWithPress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The camera screen and its shutter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w200dp-h300dp-mdpi")
public class CameraTest {
    /**
     * Bodies served by the local server, keyed by request path. A test may replace an entry before
     * calling open() to serve other bytes.
     */
    private final Map<String, byte[]> images = new HashMap<>();
    private HttpServer server;
    private PageHost host;
    /**
     * Null until open() runs; stop() only tears the activity down when it is set.
     */
    private ActivityController<CameraActivity> controller;
    private CameraActivity camera;

    /**
     * Encodes a solid-colour PNG of the given size. The tests use it both for served images and
     * for photo files placed on disk.
     */
    private static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Fills the image map and starts the server before the host is created, so any URL that open()
     * sends can already be fetched.
     */
    @Before
    public void start() throws Exception {
        images.put("/character.png", png(100, 150, Color.GREEN));
        images.put("/logo.png", png(400, 100, Color.BLUE));
        images.put("/copyright.png", png(200, 50, Color.YELLOW));
        // Port 0 lets the system pick a free port; url() reads the chosen port back from the
        // server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = images.get(exchange.getRequestURI().getPath());
            // An unknown path gets a 404 with length -1, which means no response body, so the
            // stream is closed without writing anything.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
        host = new PageHost();
        CameraActivity.photosDirectory().mkdirs();
        // Removes photos left by earlier tests, because the thumbnail and photo-count checks
        // depend on exactly which files exist.
        for (File old : CameraActivity.photosDirectory().listFiles()) old.delete();
    }

    @After
    public void stop() {
        // Runs the activity through pause, stop and destroy before the host and server close, so
        // the camera is released while its image sources still exist.
        if (controller != null) controller.pause().stop().destroy();
        host.close();
        server.stop(0);
    }

    /**
     * Returns the URL already wrapped in double quotes, ready to drop into the JSON message as a
     * string value.
     */
    private String url(String path) {
        return "\"http://127.0.0.1:" + server.getAddress().getPort() + path + "\"";
    }

    /** OpenCamera from the page; the device then runs the started screen. */
    private void open(String imagePath, String logoPath) {
        host.send("{\"type\":\"OpenCamera\",\"imageUrl\":" + (imagePath == null ? "\"\"" : url(imagePath)) + ",\"logoUrl\":" + url(logoPath)
                + ",\"copyrightUrl\":" + url("/copyright.png") + ",\"arInitXRatio\":0.5,\"arInitYRatio\":0.5,\"arInitOffsetX\":0,\"arInitOffsetY\":0}");
        // The page handler is expected to have started CameraActivity; the same intent, extras
        // included, is then used to build the activity.
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        camera = controller.get();
        // Gives the screen 900 ms to bind the camera and fetch the images before the test starts
        // checking.
        host.runFor(900);
    }

    /**
     * True only when the capture use case exists, its b() collection holds the given camera id,
     * and the controller appears in the collection reached from h0.i.f(camera). Tests use "0" for
     * the back camera and "1" for the front camera.
     */
    private boolean bound(String cameraId) {
        return camera.imageCapture != null && camera.imageCapture.b().contains(cameraId)
                && h0.i.f(camera).e().c().contains(camera.cameraController);
    }

    /**
     * Checks preview binding, orientation, the placed and framed character, the logo sizes, the AR
     * toggle, zoom, camera switching and closing, in one run.
     */
    @Test
    public void openCameraShowsPreviewCharacterLogosAndWorkingControls() throws Exception {
        open("/character.png", "/logo.png");
        assertEquals(0.5f, camera.getIntent().getFloatExtra("arInitXRatio", 0), 0);
        assertTrue(bound("0"));
        // The portrait lock is read from the activity's manifest entry, not from the current
        // window.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, camera.getPackageManager().getActivityInfo(camera.getComponentName(), 0).screenOrientation);
        assertEquals(View.VISIBLE, camera.mainContainer.getVisibility());
        // The images load asynchronously, so the test waits until the framed bitmap and the
        // right-top logo drawable are both present.
        assertTrue(host.await(() -> camera.framedBitmap != null && camera.logoRightTopView.getDrawable() != null));
        ImageView character = camera.findViewById(R.id.character);
        assertEquals(View.VISIBLE, character.getVisibility());
        // On the 200x300 screen, half of 200 less half of the 100-wide image gives x 50, and half
        // of 300 less half of the 150-high image gives y 75.
        assertEquals(50f, character.getX(), 0.5f);
        assertEquals(75f, character.getY(), 0.5f);
        // Expected pixels: red near the corner, white on the bottom row, and the green character
        // at the centre (50,75) of the 100x150 framed bitmap.
        assertEquals(Color.RED, camera.framedBitmap.getPixel(2, 2));
        assertEquals(Color.WHITE, camera.framedBitmap.getPixel(50, 149));
        assertEquals(Color.GREEN, camera.framedBitmap.getPixel(50, 75));
        assertEquals(170, camera.logoLeftTopView.getLayoutParams().width);
        assertEquals(68, camera.logoRightTopView.getLayoutParams().width);
        assertEquals(17, camera.logoRightTopView.getLayoutParams().height);

        // The first click hides both the character and the control view; the second click shows
        // the character again.
        camera.arToggleButton.performClick();
        assertEquals(View.GONE, character.getVisibility());
        assertEquals(View.GONE, camera.controlView.getVisibility());
        camera.arToggleButton.performClick();
        assertEquals(View.VISIBLE, character.getVisibility());

        ((SeekBar) camera.findViewById(R.id.zoom_seek_bar)).setProgress(40);
        // The controller's zoom takes the bar's progress value directly, so progress 40 gives zoom
        // 40.
        assertEquals(40f, camera.cameraController.zoom, 0);
        // Each facing toggle rebinds, first to the front camera "1" and then back to "0".
        camera.toggleFacingButton.performClick();
        assertTrue(bound("1"));
        camera.toggleFacingButton.performClick();
        assertTrue(bound("0"));
        // A tap on the close button's word reaches the button.
        int[] at = new int[2];
        camera.closeButton.getLocationInWindow(at);
        float x = at[0] + camera.closeButton.getWidth() / 2f, y = at[1] + camera.closeButton.getHeight() / 2f;
        // The touch is sent through the decor view so that real hit-testing picks the target,
        // which performClick would skip.
        View window = camera.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        host.idle();
        // After the close button takes the tap and the main loop idles, the back camera is no
        // longer bound.
        assertFalse(bound("0"));
    }

    @Test
    public void theZoomBarCropsTheBackCamerasSensorAboutItsCentre() {
        open("/character.png", "/logo.png");
        SeekBar zoomBar = camera.findViewById(R.id.zoom_seek_bar);
        zoomBar.setProgress(25);
        // The back camera's sensor is 4032x3024 with 5x digital zoom: a quarter of the bar is 2x.
        assertEquals(new Rect(1008, 756, 3024, 2268), h0.i.a_5.a("0").cropRegion);
        zoomBar.setProgress(0);
        // Progress 0 gives the full sensor rectangle, meaning no crop.
        assertEquals(new Rect(0, 0, 4032, 3024), h0.i.a_5.a("0").cropRegion);
    }

    @Test
    public void aFailedLogoOrNoCharacterAreShownAsSuch() {
        images.put("/copyright.png", "<html></html>".getBytes());
        // No character URL, and a logo path the server does not know, which produces a 404.
        open(null, "/missing.png");
        assertTrue(host.await(() -> ShadowToast.shownToastCount() == 2));
        assertTrue(ShadowToast.showedToast("大変申し訳ございません、エラーが発生しました/http response:404"));
        assertTrue(ShadowToast.showedToast("大変申し訳ございません、エラーが発生しました/no image"));
        // With no character image the AR toggle is dimmed to alpha 0.3 and marked disabled, and
        // clicking it leaves the character view unhidden.
        assertEquals(0.3f, camera.arToggleButton.getAlpha(), 0);
        assertTrue(((ImageButtonWithPress) camera.arToggleButton).disabled);
        camera.arToggleButton.performClick();
        assertFalse(camera.findViewById(R.id.character).getVisibility() == View.GONE);
        // The photos folder was emptied in start(), so there is no thumbnail and the library
        // button is gone.
        assertEquals(View.GONE, camera.photoLibraryButton.getVisibility());
    }

    @Test
    public void theThumbnailIsTheNewestPhotoAmongEqualTimesAndABrokenOneLeavesTheButton() throws Exception {
        File folder = CameraActivity.photosDirectory();
        for (int i = 0; i < 100; i++) {
            File photo = new File(folder, "p" + i + ".jpg");
            java.nio.file.Files.write(photo.toPath(), png(4, 4, Color.BLACK));
            // i % 3 spreads the 100 photos over three times, 1,000,000, 1,001,000 and 1,002,000
            // ms, so many files share each timestamp.
            photo.setLastModified(1_000_000L + i % 3 * 1000);
        }
        File newest = new File(folder, "newest.jpg");
        java.nio.file.Files.write(newest.toPath(), png(64, 64, Color.MAGENTA));
        // At 2,000,000 ms this file is newer than all the others, so its magenta pixels must
        // appear at the centre of the thumbnail.
        newest.setLastModified(2_000_000L);
        open("/character.png", "/logo.png");
        Bitmap thumbnail = ((BitmapDrawable) camera.photoLibraryButton.getBackground()).getBitmap();
        assertEquals(Color.MAGENTA, thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2));

        File broken = new File(folder, "broken.jpg");
        // Three bytes that cannot decode as an image, timed at 3,000,000 ms so that this file
        // becomes the newest.
        java.nio.file.Files.write(broken.toPath(), new byte[] {1, 2, 3});
        broken.setLastModified(3_000_000L);
        camera.loadLastPhotoThumbnail();
        // Reloading with an undecodable newest file still leaves the library button visible.
        assertEquals(View.VISIBLE, camera.photoLibraryButton.getVisibility());
    }

    @Test
    public void controlsTurnWithTheDevice() {
        open("/character.png", "/logo.png");
        // Each row is one accelerometer reading: gravity along +x expects 90 degrees, along -x
        // expects -90, and along +y expects 0.
        float[][] turns = {{9.8f, 0, 0.5f}, {-9.8f, 0, 1.0f}, {0, 9.8f, 1.5f}};
        int[] degrees = {90, -90, 0};
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // A magnetometer event is sent first, and another after each accelerometer event, before
        // the rotation is read.
        camera.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(new float[] {0, 20, -40}).build());
        for (int i = 0; i < turns.length; i++) {
            camera.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(turns[i]).build());
            camera.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(new float[] {0, 20, -40}).build());
            assertEquals(degrees[i], camera.currentRotationDegrees);
        }
        // The turn is animated on the close button's parent with a RotateAnimation.
        assertTrue(((View) camera.closeButton.getParent()).getAnimation() instanceof RotateAnimation);
    }

    @Test
    public void deniedPermissionsAskForThemAndBindNothing() {
        shadowOf(host.app).denyPermissions(Manifest.permission.CAMERA);
        open("/character.png", "/logo.png");
        String[] asked = shadowOf(camera).getLastRequestedPermission().requestedPermissions;
        // The first result denies the camera permission, and the two other requested permissions
        // get 0, which is PERMISSION_GRANTED.
        camera.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_DENIED, 0, 0});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("カメラ権限"));
        assertNull(camera.imageCapture);
        // With the camera denied, nothing is bound and the main container stays invisible.
        assertEquals(View.INVISIBLE, camera.mainContainer.getVisibility());
    }

    @Test
    public void shutterSavesPhotosWithTheCharacterAndTheThumbnailFollows() {
        open("/character.png", "/logo.png");
        assertTrue(host.await(() -> camera.framedBitmap != null));
        // The extra 100 ms after the framed bitmap appears lets the screen finish setting up
        // before the first shot.
        host.runFor(100);
        View shutter = camera.findViewById(R.id.take_picture_button);
        shutter.performClick();
        // The first shot includes the character; the AR toggle then hides it for the second shot.
        host.runFor(50);
        camera.arToggleButton.performClick();
        shutter.performClick();
        assertTrue(host.await(() -> CameraActivity.photosDirectory().listFiles().length == 2));
        File[] photos = CameraActivity.photosDirectory().listFiles();
        // Sorting by path puts the first shot at index 0, assuming the saved names sort by capture
        // order.
        Arrays.sort(photos);
        Bitmap with = BitmapFactory.decodeFile(photos[0].getPath());
        Bitmap without = BitmapFactory.decodeFile(photos[1].getPath());
        assertEquals(800, with.getWidth());
        assertEquals(1200, with.getHeight());
        // At the centre of the 800x1200 photo, a strong green with little red shows the character
        // was drawn in.
        assertTrue(Color.green(with.getPixel(400, 600)) > 200 && Color.red(with.getPixel(400, 600)) < 60);
        // Without the character, the centre green is near 130, within 20.
        assertTrue(Math.abs(Color.green(without.getPixel(400, 600)) - 130) < 20);
        assertEquals(View.VISIBLE, camera.photoLibraryButton.getVisibility());
        assertTrue(camera.photoLibraryButton.getBackground() instanceof BitmapDrawable);
        camera.photoLibraryButton.performClick();
        // Tapping the thumbnail opens a chooser intent rather than a specific viewer.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(camera).getNextStartedActivity().getAction());

        // After closing, the camera is unbound, so the shutter reports a save failure and the
        // count stays at the two photos already saved.
        camera.closeButton.performClick();
        shutter.performClick();
        host.runFor(100);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("写真を保存できませんでした"));
        assertEquals(2, CameraActivity.photosDirectory().listFiles().length);
    }
}
