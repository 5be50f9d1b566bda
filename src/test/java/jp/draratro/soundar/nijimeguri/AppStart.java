package jp.draratro.soundar.nijimeguri;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric and plays the page from a messages file (-Dmessages=FILE, one
 * JSON message a line). Prints every script the app runs in the WebView and every activity or
 * chooser it starts. Not a test: its name matches none of Surefire's includes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        Result result = core.run(AppStart.class);
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("messages", "stubs/messages.jsonl")), StandardCharsets.UTF_8);
        // The sound device's part, with the page's HLS tracks on loopback port 8081.
        try (AudioHost audio = new AudioHost(8081); PageHost host = new PageHost()) {
            int printed = 0;
            int screens = 0;
            int logged = ShadowLog.getLogs().size();
            System.out.println("APP STARTED: " + host.activity.getLocalClassName());
            host.pageFinished();
            for (String line : lines) {
                if (line.isBlank()) continue;
                System.out.println("page> " + line);
                try {
                    host.send(line.trim());
                } catch (RuntimeException e) {
                    // The WebView turns an exception of a script interface into a script error.
                    System.out.println("script error: " + e);
                }
                host.runFor(300);
                synchronized (PageHost.scripts) {
                    for (; printed < PageHost.scripts.size(); printed++) System.out.println("app>  " + PageHost.scripts.get(printed));
                }
                List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
                for (; logged < logs.size(); logged++) {
                    ShadowLog.LogItem item = logs.get(logged);
                    if (item.type >= Log.WARN) System.out.println("log:  " + item.tag + ": " + item.msg);
                }
                for (; screens < host.billingScreens.size(); screens++) {
                    System.out.println("app started: " + describe(host.billingScreens.get(screens)) + " (the store's buy screen, run)");
                }
                for (Intent started; (started = shadowOf(host.app).getNextStartedActivity()) != null; ) {
                    System.out.println("app started: " + describe(started));
                }
            }
            System.out.println("APP STOPPED after " + lines.size() + " message(s)");
        }
    }

    private static String describe(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            return "chooser \"" + intent.getStringExtra(Intent.EXTRA_TITLE) + "\" for " + describe(intent.getParcelableExtra(Intent.EXTRA_INTENT));
        }
        return intent.getAction() + (intent.getDataString() == null ? "" : " " + intent.getDataString())
                + (intent.getComponent() == null ? "" : " " + intent.getComponent().getClassName())
                + (intent.getExtras() == null ? "" : " " + intent.getExtras());
    }
}
