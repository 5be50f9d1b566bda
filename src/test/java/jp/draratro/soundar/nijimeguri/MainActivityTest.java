package jp.draratro.soundar.nijimeguri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start and the page bridge (jobs 1 to 9). */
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
    }

    @Test
    public void startShowsSplashAndLoadsThePageWithBothInterfaces() {
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.splashView).getVisibility());
        assertEquals(host.activity.getString(R.string.initUrl), shadowOf(host.webView).getLastLoadedUrl());
        assertNotNull(host.runtime());
        assertNotNull(host.bridge());

        host.pageFinished();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(View.VISIBLE, host.webView.getVisibility());
        assertEquals(View.GONE, host.activity.findViewById(R.id.splashView).getVisibility());
        assertTrue(PageHost.scripts.get(PageHost.scripts.size() - 1).contains("dispatchEvent(new CustomEvent(\"popState\""));
        assertTrue(PageHost.scripts.get(PageHost.scripts.size() - 2).contains("addEventListener('popState'"));
    }
}
