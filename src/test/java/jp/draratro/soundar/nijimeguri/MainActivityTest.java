package jp.draratro.soundar.nijimeguri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.google.android.play.core.appupdate.AppUpdateManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The start and the page bridge. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private PageHost host;

    @Before
    public void start() {
        host = new PageHost();
    }

    @After
    public void stop() {
        host.close();
        AppUpdateManager.offerUpdate(false);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startShowsSplashAndLoadsThePageWithBothInterfaces() {
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.splashView).getVisibility());
        assertEquals(host.activity.getString(R.string.initUrl), shadowOf(host.webView).getLastLoadedUrl());
        assertNotNull(host.runtime());
        assertNotNull(host.bridge());

        host.pageFinished();
        idleFor(500);
        assertEquals(View.VISIBLE, host.webView.getVisibility());
        assertEquals(View.GONE, host.activity.findViewById(R.id.splashView).getVisibility());
        assertTrue(PageHost.scripts.get(PageHost.scripts.size() - 1).contains("dispatchEvent(new CustomEvent(\"popState\""));
        assertTrue(PageHost.scripts.get(PageHost.scripts.size() - 2).contains("addEventListener('popState'"));
    }

    @Test
    public void webViewInfoAnswerSetsThePageSizeAndALaterOneReplacesIt() {
        host.send("{\"type\":\"webViewInfo\", \"width\":360, \"height\":640}");
        assertEquals(360, host.activity.getWebViewInfo().getWidth());
        assertEquals(640, host.activity.getWebViewInfo().getHeight());
        host.send("{\"type\":\"webViewInfo\", \"width\":412, \"height\":915}");
        assertEquals(412, host.activity.getWebViewInfo().getWidth());
        assertEquals(915, host.activity.getWebViewInfo().getHeight());
    }

    @Test
    public void scriptReadyFadesTheWebViewInOnlyOnce() {
        host.runtime().scriptInitStatus("loading", false, false);
        idleFor(500);
        assertEquals(View.INVISIBLE, host.webView.getVisibility());

        host.runtime().scriptInitStatus("x", true, false);
        idleFor(500);
        assertEquals(View.VISIBLE, host.webView.getVisibility());
        assertEquals(1.0f, host.webView.getAlpha(), 0.001f);
        assertEquals(View.GONE, host.activity.findViewById(R.id.splashView).getVisibility());

        host.runtime().scriptInitStatus("x", true, false);
        assertEquals(1.0f, host.webView.getAlpha(), 0.001f);
    }

    @Test
    public void backKeyGoesToThePageAndPerformBackButtonDoesTheDefaultBack() {
        host.activity.onBackPressed();
        assertEquals(1, host.events("BackButton").size());
        assertFalse(host.activity.isFinishing());

        host.send("{\"type\":\"PerformBackButton\"}");
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void versionAndDeviceIdAreAnswered() {
        host.send("{\"type\":\"GetVersion\"}");
        assertEquals("{\"appVersion\":\"1.0.1\",\"appVersion2\":\"14\",\"osName\":\"Android\",\"osVersion\":\"15\"}",
                host.events("GetVersion").get(0));
        host.send("{\"type\":\"GetDeviceId\"}");
        assertEquals("{\"deviceId\":\"ANDROID_ID:5f3a9c0e12d4b7a8\",\"platform\":12}", host.events("GetDeviceId").get(0));
    }

    @Test
    public void shareOpensAChooserAndBrowserViewsTheUrl() {
        host.send("{\"type\":\"OpenShareExtension\",\"tagTour\":\"#tour\",\"tagSpot\":\"#spot\",\"spotUrl\":\"http://localhost:8080/spot/7\"}");
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("#tour\n#spot\nhttp://localhost:8080/spot/7", send.getStringExtra(Intent.EXTRA_TEXT));

        host.send("{\"type\":\"OpenBrowser\",\"url\":\"http://localhost:8080/spot/8\"}");
        Intent view = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://localhost:8080/spot/8"), view.getData());
    }

    @Test
    public void quitFinishesAndRemovesTheTaskWithoutAnException() {
        host.send("{\"type\":\"Quit\"}");
        assertTrue(host.activity.isFinishing());
        host.controller.pause().stop().destroy();
        assertTrue(host.activity.isDestroyed());
    }

    @Test
    public void picturePickerSendsThePickedFileInBase64AndNothingWhenCancelled() throws Exception {
        for (String content : new String[] {"first picture", "second, \u00e9 larger picture \u0001\u00ff"}) {
            host.send("{\"type\":\"PicturePicker\"}");
            ShadowActivity.IntentForResult chooser = shadowOf(host.activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

            File picked = File.createTempFile("picked", ".png");
            byte[] bytes = content.getBytes("UTF-8");
            Files.write(picked.toPath(), bytes);
            shadowOf(host.activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        assertEquals(2, host.events("PicturePicker").size());
        assertEquals(Base64.encodeToString("first picture".getBytes("UTF-8"), Base64.NO_WRAP),
                host.event("PicturePicker", 0, "base64String").getAsString());
        assertEquals(Base64.encodeToString("second, \u00e9 larger picture \u0001\u00ff".getBytes("UTF-8"), Base64.NO_WRAP),
                host.event("PicturePicker", 1, "base64String").getAsString());

        host.send("{\"type\":\"PicturePicker\"}");
        shadowOf(host.activity).receiveResult(shadowOf(host.activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, host.events("PicturePicker").size());
    }

    @Test
    public void updateCheckStartsTheFlowOnlyForAnOfferedUpdateAndRetriesUntilItEnds() {
        host.send("{\"type\":\"UpdateApp\"}");
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());

        AppUpdateManager.offerUpdate(true);
        host.send("{\"type\":\"UpdateApp\"}");
        ShadowActivity.IntentForResult flow = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(101, flow.requestCode);
        assertEquals(AppUpdateManager.ACTION_UPDATE_FLOW, flow.intent.getAction());

        shadowOf(host.activity).receiveResult(flow.intent, Activity.RESULT_CANCELED, null);
        ShadowActivity.IntentForResult again = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(101, again.requestCode);
        assertFalse(host.activity.isFinishing());

        shadowOf(host.activity).receiveResult(again.intent, Activity.RESULT_OK, null);
        assertTrue(host.activity.isFinishing());
    }
}
