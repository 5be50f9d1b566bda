/*
 * Robolectric tests that call helper classes directly, without page messages: UrlLoader fetching
 * from a local HTTP server, NameContainsFilter over a temporary folder, DismissClickListener on a
 * dialog, StoreProductsCallback turning products into a PurchaseRegistProducts event, and
 * LocationTracker recording simulated fixes. load() waits on the host until UrlLoader has given an
 * answer, so each check sees exactly one result.
 */
package jp.draratro.soundar.nijimeguri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;

import app.camera.LocationTracker;
import app.camera.NameContainsFilter;
import app.main.DismissClickListener;
import app.main.StoreProductsCallback;
import app.main.UrlLoader;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.draratro.soundar.nijimeguri.purchase.StoreProduct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Library calls nothing in the app uses yet. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private PageHost host;

    @Before
    public void start() {
        host = new PageHost();
    }

    @After
    public void stop() {
        host.close();
    }

    /**
     * Constructing UrlLoader starts the request, and exactly one of the two callbacks adds an
     * entry.
     */
    private List<String> load(String url) {
        List<String> answers = new ArrayList<>();
        // A success is recorded as "ok " plus the body, and a failure as the code and message.
        new UrlLoader(url, body -> {
            answers.add("ok " + body);
            return kotlin.Unit.INSTANCE;
        }, (code, message) -> {
            answers.add(code + " " + message);
            return kotlin.Unit.INSTANCE;
        });
        // The answer comes asynchronously, so the helper waits for the first entry before
        // returning.
        assertTrue(host.await(() -> !answers.isEmpty()));
        return answers;
    }

    @Test
    public void urlLoaderHandsOnTheBodyOrAnError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "first line\nsecond line\n".getBytes(StandardCharsets.UTF_8);
            boolean found = exchange.getRequestURI().getPath().equals("/spots");
            // Only /spots returns a body; any other path returns 404 with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The two lines are joined with their line breaks dropped, giving "first linesecond line".
        assertEquals(List.of("ok first linesecond line"), load(base + "/spots"));
        // A 404 is reported as code -1 with a fixed message, not as the HTTP status.
        assertEquals(List.of("-1 未定義エラー"), load(base + "/nothing"));
        server.stop(0);
        // After the server stops, the failed connection is reported with the same -1 answer.
        assertEquals(List.of("-1 未定義エラー"), load(base + "/spots"));
    }

    @Test
    public void nameContainsFilterListsTheMatchingNames() throws Exception {
        File folder = Files.createTempDirectory("photos").toFile();
        for (String name : new String[] {"IMG_1.jpg", "note.txt", "old_IMG.png", "img_2.jpg"}) new File(folder, name).createNewFile();
        // The match is case-sensitive: img_2.jpg is left out, and IMG anywhere in the name
        // qualifies.
        String[] names = folder.list(new NameContainsFilter("IMG"));
        Arrays.sort(names);
        assertEquals(List.of("IMG_1.jpg", "old_IMG.png"), Arrays.asList(names));
    }

    @Test
    public void dismissClickListenerClosesTheDialog() {
        // The shared listener instance is attached to the positive button; clicking it and idling
        // closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(host.activity).setPositiveButton("OK", DismissClickListener.instance).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void storeProductsCallbackSendsTheProducts() {
        // Two products are passed in; the test expects one PurchaseRegistProducts event that wraps
        // them in a success envelope, in the same order and with every field.
        new StoreProductsCallback(host.activity).invoke(List.of(
                new StoreProduct("android", "Hearts x100", "hearts_100", 120, true), new StoreProduct("android", "Tour", "premium_tour", 1500, true)));
        assertEquals("{\"success\":true,\"message\":\"success\",\"storeProducts\":["
                + "{\"platform\":\"android\",\"displayName\":\"Hearts x100\",\"identifier\":\"hearts_100\",\"price\":120,\"validated\":true},"
                + "{\"platform\":\"android\",\"displayName\":\"Tour\",\"identifier\":\"premium_tour\",\"price\":1500,\"validated\":true}]}",
                host.events("PurchaseRegistProducts").get(0));
    }

    @Test
    public void locationTrackerKeepsTheFixesBetweenStartAndStop() {
        LocationTracker tracker = new LocationTracker(host.app);
        LocationManager manager = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // Between start and stop, each fix updates latitude and longitude.
        tracker.start();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.7);
        fix.setLongitude(135.5);
        shadowOf(manager).simulateLocation(fix);
        host.idle();
        assertEquals(34.7, tracker.latitude, 0);
        assertEquals(135.5, tracker.longitude, 0);
        // After stop, a fix at latitude 1 is ignored and the last recorded value of 34.7 remains.
        tracker.stop();
        fix.setLatitude(1);
        shadowOf(manager).simulateLocation(fix);
        host.idle();
        assertEquals(34.7, tracker.latitude, 0);
    }
}
