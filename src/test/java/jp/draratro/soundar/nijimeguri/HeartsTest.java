/*
 * Tests for heart particles: page messages such as ShotHeart, StartShotHearts and StopShotHearts
 * reach the MainActivity's ParticleRenderer, which is read from a private field by reflection. The
 * 360x640 webViewInfo sent in start() against the 1080x1920 surface sets a scale of 3, which maps
 * page coordinates to surface pixels. Further tests render onto a bitmap through a custom
 * SurfaceHolder to check drawing and expiry, and call ParticleReceiver directly to check how each
 * intent action is routed.
 */
package jp.draratro.soundar.nijimeguri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Vibrator;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.main.ParticleReceiver;
import app.particle.Heart;
import app.particle.ParticleRenderer;

import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Hearts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class HeartsTest {
    private PageHost host;
    /**
     * The renderer taken from MainActivity; stop() cancels its repeat timer so that spawning does
     * not carry on into the next test.
     */
    private ParticleRenderer renderer;

    @Before
    public void start() throws Exception {
        host = new PageHost();
        // Gives the page size that the 1080x1920 surface is scaled from: 1080/360 = 3 and 1920/640
        // = 3.
        host.send("{\"type\":\"webViewInfo\", \"width\":360, \"height\":640}");
        // particleEffect is private, so reflection is used to read the renderer.
        Field effect = MainActivity.class.getDeclaredField("particleEffect");
        effect.setAccessible(true);
        renderer = (ParticleRenderer) effect.get(host.activity);
    }

    @After
    public void stop() {
        if (renderer.timer != null) renderer.timer.cancel();
        host.close();
    }

    @Test
    public void shotHeartSpawnsOneScaledHeartWithVibrationAndSound() {
        SurfaceView surface = host.activity.findViewById(R.id.surfaceView);
        // The w1080dp-h1920dp-mdpi qualifiers give a surface exactly 1080x1920 pixels.
        assertEquals(1080, surface.getWidth());
        assertEquals(1920, surface.getHeight());

        // A single ShotHeart spawns one heart of type 0, vibrates for 100 ms and plays the
        // shot-heart sound.
        host.send("{\"type\":\"ShotHeart\",\"x\":100,\"y\":200}");
        assertEquals(1, renderer.particles.size());
        Heart heart = renderer.particles.get(0);
        assertEquals(0, heart.heartType);
        // Page point (100,200) times the scale of 3 gives (300,600).
        assertEquals(300, heart.posX);
        assertEquals(600, heart.posY);
        Vibrator vibrator = (Vibrator) host.app.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        assertEquals(RawResourceDataSource.buildRawResourceUri(R.raw.se_shot_heart),
                host.runtime().getPlayer().getCurrentMediaItem().playbackProperties.uri);

        // ParticleCheck spawns a heart too: (36,64) times 3 gives (108,192), with the same sound.
        host.send("{\"type\":\"ParticleCheck\",\"x\":36,\"y\":64}");
        assertEquals(2, renderer.particles.size());
        assertEquals(108, renderer.particles.get(1).posX);
        assertEquals(192, renderer.particles.get(1).posY);
        assertEquals(RawResourceDataSource.buildRawResourceUri(R.raw.se_shot_heart),
                host.runtime().getPlayer().getCurrentMediaItem().playbackProperties.uri);
    }

    @Test
    public void shotHeartsSpawnEveryHundredMillisecondsUntilStopped() {
        // Repeated spawning is checked by waiting for at least five hearts, each of type 1 with
        // default position (300,600).
        host.send("{\"type\":\"StartShotHearts\",\"x\":100,\"y\":200}");
        assertTrue(host.await(() -> renderer.particles.size() >= 5));
        assertTrue(renderer.particles.stream().allMatch(h -> h.heartType == 1 && h.defaultX == 300 && h.defaultY == 600));
        java.util.Timer first = renderer.timer;
        // A second StartShotHearts replaces the running timer instead of adding another.
        host.send("{\"type\":\"StartShotHearts\",\"x\":10,\"y\":20}");
        assertNotEquals(first, renderer.timer);

        // Both StopShotHearts and ParticleActivity must clear the timer and stop spawning.
        for (String stop : new String[] {"StopShotHearts", "ParticleActivity"}) {
            host.send(stop.equals("StopShotHearts") ? "{\"type\":\"StopShotHearts\"}" : "{\"type\":\"ParticleActivity\"}");
            assertNull(renderer.timer);
            // The first 150 ms lets any tick already queued finish; after that the count must stay
            // the same for 300 ms.
            host.runFor(150);
            int count = renderer.particles.size();
            host.runFor(300);
            assertEquals(count, renderer.particles.size());
            // Restarting at the end of each pass gives the next stop message a running timer to
            // cancel.
            host.send("{\"type\":\"StartShotHearts\",\"x\":100,\"y\":200}");
        }
    }

    @Test
    public void aDestroyedScreenSpawnsNoMoreHearts() {
        host.send("{\"type\":\"StartShotHearts\",\"x\":100,\"y\":200}");
        // Destroying the activity with the timer running must stop spawning, including hearts
        // requested by a later particleFire broadcast.
        host.controller.pause().stop().destroy();
        host.runFor(150);
        int count = renderer.particles.size();
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(new Intent("particleFire"));
        host.runFor(300);
        assertEquals(count, renderer.particles.size());
    }

    @Test
    public void theRendererDrawsTheHeartsAndRemovesThemAfterTwoSeconds() throws Exception {
        // An off-screen bitmap stands in for the surface so that drawn pixels can be read back.
        Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        int[] frames = {0};
        boolean[] drawn = {false};
        // Only the canvas methods matter here. unlockCanvasAndPost counts frames and samples every
        // 4th pixel in x 400..700 and y 1300..1700, recording any pixel that is not fully
        // transparent.
        SurfaceHolder holder = new SurfaceHolder() {
            public void addCallback(Callback callback) { }
            public void removeCallback(Callback callback) { }
            public boolean isCreating() { return false; }
            public void setType(int type) { }
            public void setFixedSize(int width, int height) { }
            public void setSizeFromLayout() { }
            public void setFormat(int format) { }
            public void setKeepScreenOn(boolean screenOn) { }
            public Canvas lockCanvas() { return new Canvas(frame); }
            public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
            public void unlockCanvasAndPost(Canvas canvas) {
                frames[0]++;
                for (int y = 1300; y < 1700; y += 4) for (int x = 400; x < 700; x += 4) drawn[0] |= Color.alpha(frame.getPixel(x, y)) != 0;
            }
            public Rect getSurfaceFrame() { return new Rect(0, 0, 1080, 1920); }
            public Surface getSurface() { return null; }
        };
        SurfaceView view = new SurfaceView(host.activity) {
            @Override
            public SurfaceHolder getHolder() {
                return holder;
            }
        };
        // A separate renderer over the custom view, so the MainActivity renderer plays no part in
        // this test.
        ParticleRenderer drawing = new ParticleRenderer(host.activity, view);
        drawing.surfaceCreated(holder);
        // Placed at (540,1500), inside the sampled region, so that drawing it sets drawn.
        drawing.spawnParticle(new Heart(0, 0, 540, 1500, 0L, 0.0, 0, 0, 1.0, 1.0, 0.0, 10.0, false));
        assertTrue(host.await(() -> drawn[0]));
        assertEquals(1, drawing.particles.size());
        // After 2300 ms, more than the two-second lifetime, the heart has been removed from the
        // list.
        host.runFor(2300);
        assertTrue(drawing.particles.isEmpty());
        // Ends the render loop started by surfaceCreated.
        drawing.surfaceDestroyed(holder);
    }

    @Test
    public void receiverHandsOnFireAndStartWithTheirShapesAndStopsOnStopOrActivity() {
        List<String> calls = new ArrayList<>();
        ParticleReceiver receiver = new ParticleReceiver();
        // Records the action name with the heart's type and position, and records "stop" when
        // stopAction runs.
        receiver.particleListener = (name, heart) -> {
            calls.add(name + " " + heart.heartType + " " + heart.posX + "," + heart.posY);
            return kotlin.Unit.INSTANCE;
        };
        receiver.stopAction = () -> {
            calls.add("stop");
            return kotlin.Unit.INSTANCE;
        };
        // An x of 10.9 arrives as 10, so fractional coordinates are truncated.
        receiver.onReceive(host.app, new Intent("particleFire").putExtra("x", 10.9).putExtra("y", 20.0));
        receiver.onReceive(host.app, new Intent("particleStart").putExtra("x", 30.0).putExtra("y", 40.0));
        // A particleFire with no coordinates uses the default position (160,510).
        receiver.onReceive(host.app, new Intent("particleFire"));
        receiver.onReceive(host.app, new Intent("particleStop"));
        receiver.onReceive(host.app, new Intent("particleActivity"));
        // An unknown action and an intent with no action produce no entry in calls.
        receiver.onReceive(host.app, new Intent("somethingElse"));
        receiver.onReceive(host.app, new Intent());
        // Fire gives type 0 and Start gives type 1; Stop and Activity each call stopAction once.
        assertEquals(List.of("particleFire 0 10,20", "particleStart 1 30,40", "particleFire 0 160,510", "stop", "stop"), calls);
    }
}
