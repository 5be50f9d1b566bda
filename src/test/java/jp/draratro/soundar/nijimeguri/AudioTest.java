/*
 * Drives the app's audio through page messages and checks the AudioState events sent back and the
 * ExoPlayer behind each channel. Each test gets a fresh AudioHost serving silent HLS tracks and a
 * PageHost. startAudio builds a StartAudio message, states filters events by channel, and player
 * reaches a channel's player through the runtime. Checks that depend on playback wait with
 * host.await or host.runFor.
 */
package jp.draratro.soundar.nijimeguri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Audio channels and sound effects. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    private PageHost host;
    private AudioHost audio;

    @Before
    public void start() throws Exception {
        audio = new AudioHost();
        host = new PageHost();
    }

    @After
    public void stop() {
        host.close();
        audio.close();
    }

    private void startAudio(String ch, boolean loop, String... urls) {
        host.send("{\"type\":\"StartAudio\",\"ch\":\"" + ch + "\",\"urls\":[\"" + String.join("\",\"", urls)
                + "\"],\"loop\":" + loop + ",\"label\":\"l\"}");
    }

    private List<String> states(String ch) {
        // Matches on the text of the ch field, so events of other channels are dropped.
        return host.events("AudioState").stream().filter(e -> e.contains("\"ch\":\"" + ch + "\"")).collect(java.util.stream.Collectors.toList());
    }

    private SimpleExoPlayer player(String ch) {
        return host.runtime().getChannels().get(ch).getPlayer();
    }

    @Test
    public void voiceChannelReportsPlayOnceWithItsDurationThenItsProgress() {
        // The query follows the .m3u8 path. The server ignores it, but the player's URI must keep
        // it unchanged.
        startAudio("voice", false, audio.url("a", 300) + "?a=1&b=2");
        assertEquals("a=1&b=2", player("voice").getCurrentMediaItem().playbackProperties.uri.getEncodedQuery());
        assertTrue(host.await(() -> states("voice").size() >= 3));
        // A 300-second track reports its duration in milliseconds, 300000.
        assertEquals("{\"ch\":\"voice\",\"state\":\"play\",\"duration\":300000}", states("voice").get(0));
        assertTrue(states("voice").get(1).startsWith("{\"ch\":\"voice\",\"state\":\"progress\",\"position\":"));
        // Play is reported only once while progress events keep following.
        assertEquals(1, states("voice").stream().filter(e -> e.contains("\"play\"")).count());
    }

    @Test
    public void bgmPlaysAtSevenTenthsWithoutProgressAndVoiceDucksItUntilItStops() {
        startAudio("bgm", true, audio.url("music", 300));
        // The looping bgm channel reports play and nothing more, so exactly one event is awaited.
        assertTrue(host.await(() -> states("bgm").size() == 1));
        assertEquals(0.7f, player("bgm").getVolume(), 0.0001f);

        startAudio("voice", false, audio.url("talk", 300));
        // While voice plays, bgm drops to 0.7 × 0.15 = 0.105 and voice stays at full volume.
        assertEquals(0.7f * 0.15f, player("bgm").getVolume(), 0.0001f);
        assertEquals(1.0f, player("voice").getVolume(), 0.0001f);
        assertTrue(host.await(() -> states("voice").size() >= 2));

        host.send("{\"type\":\"StopAudio\",\"ch\":\"voice\"}");
        // Stopping voice restores bgm to 0.7 at once, reports stop and removes the channel.
        assertEquals(0.7f, player("bgm").getVolume(), 0.0001f);
        assertEquals("{\"ch\":\"voice\",\"state\":\"stop\"}", states("voice").get(states("voice").size() - 1));
        assertFalse(host.runtime().getChannels().containsKey("voice"));
        assertTrue(states("bgm").stream().noneMatch(e -> e.contains("progress")));
    }

    @Test
    public void pauseResumeAndSeekKeepOrMoveThePositionAndAnUnknownChannelIsOnlyLogged() {
        startAudio("voice", false, audio.url("long", 600));
        assertTrue(host.await(() -> states("voice").size() >= 2));

        host.send("{\"type\":\"PauseAudio\",\"ch\":\"voice\"}");
        // The pause gets 300 ms to settle, and the next 500 ms must not move the position.
        host.runFor(300);
        assertFalse(player("voice").isPlaying());
        long paused = player("voice").getCurrentPosition();
        host.runFor(500);
        assertEquals(paused, player("voice").getCurrentPosition());
        assertEquals("{\"ch\":\"voice\",\"state\":\"pause\"}", states("voice").get(states("voice").size() - 1));

        // The position arrives as a string of milliseconds, and the seek is visible right after
        // send.
        host.send("{\"type\":\"SeekAudio\",\"ch\":\"voice\",\"pos\":\"1500\"}");
        assertEquals(1500, player("voice").getCurrentPosition());

        host.send("{\"type\":\"ResumeAudio\",\"ch\":\"voice\"}");
        assertEquals("{\"ch\":\"voice\",\"state\":\"resume\"}", states("voice").get(states("voice").size() - 1));
        assertTrue(host.await(() -> player("voice").getCurrentPosition() > 1500));

        int events = host.events("AudioState").size();
        // Pause, resume, stop and seek on an unknown channel send no AudioState, and each logs one
        // line, four in all.
        for (String type : new String[] {"PauseAudio", "ResumeAudio", "StopAudio"}) {
            host.send("{\"type\":\"" + type + "\",\"ch\":\"nothing\"}");
        }
        host.send("{\"type\":\"SeekAudio\",\"ch\":\"nothing\",\"pos\":\"10\"}");
        assertEquals(events, host.events("AudioState").size());
        assertEquals(4, ShadowLog.getLogsForTag("PlatformRuntimeAudio").stream().filter(l -> l.msg.equals("Unknown ch: nothing")).count());
    }

    @Test
    public void atTheEndALoopingChannelPlaysTheNextUrlAndAnotherOneItsSourceAgain() {
        // With loop on and two one-second tracks, both segments are fetched and the first playlist
        // is requested again after the second's, so the channel wraps to its first URL.
        startAudio("ambient", true, audio.url("first", 1), audio.url("second", 1));
        assertTrue(host.await(() -> audio.requests.contains("/first-1.aac") && audio.requests.contains("/second-1.aac")
                && audio.requests.lastIndexOf("/first-1.m3u8") > audio.requests.indexOf("/second-1.m3u8")));
        host.send("{\"type\":\"StopAudio\",\"ch\":\"ambient\"}");

        startAudio("voice", false, audio.url("once", 1));
        // Without loop, the segment is fetched again but its playlist only once: the same source
        // plays again without a new playlist request.
        assertTrue(host.await(() -> Collections.frequency(audio.requests, "/once-1.aac") >= 2));
        assertEquals(1, Collections.frequency(audio.requests, "/once-1.m3u8"));

        // A player error starts the source again once; a second one stops the channel and reports it.
        startAudio("guide", false, audio.url("missing", 1));
        // missing answers 404, and the channel is gone once the failure is final.
        assertTrue(host.await(() -> !host.runtime().getChannels().containsKey("guide")));
        int requests = Collections.frequency(audio.requests, "/missing-1.m3u8");
        assertTrue(requests >= 2);
        assertEquals("{\"ch\":\"guide\",\"state\":\"stop\"}", states("guide").get(states("guide").size() - 1));
        // Three more seconds bring no further request, so no retry outlives the stop.
        host.runFor(3000);
        assertEquals(requests, Collections.frequency(audio.requests, "/missing-1.m3u8"));
    }

    @Test
    public void soundEffectsPlayTheRawSoundsThroughOnePlayerUntilStopped() {
        host.send("{\"type\":\"webViewInfo\", \"width\":360, \"height\":640}");
        // The se channel takes a raw resource name instead of a URL and plays through the
        // runtime's single player, never entering the channel map.
        startAudio("se", false, "se_to_gun");
        SimpleExoPlayer se = host.runtime().getPlayer();
        assertEquals(RawResourceDataSource.buildRawResourceUri(R.raw.se_to_gun), se.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(host.await(() -> se.getPlaybackState() == Player.STATE_ENDED));
        assertNull(se.getPlayerError());
        assertFalse(host.runtime().getChannels().containsKey("se"));

        host.send("{\"type\":\"ShotHeart\",\"x\":100,\"y\":200}");
        // ShotHeart and StartShotHearts switch that same player to their own sounds.
        assertEquals(se, host.runtime().getPlayer());
        assertEquals(RawResourceDataSource.buildRawResourceUri(R.raw.se_shot_heart), se.getCurrentMediaItem().playbackProperties.uri);
        host.send("{\"type\":\"StartShotHearts\",\"x\":100,\"y\":200}");
        assertEquals(RawResourceDataSource.buildRawResourceUri(R.raw.se_shot_hearts), se.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(host.await(() -> se.getPlaybackState() == Player.STATE_READY || se.getPlaybackState() == Player.STATE_ENDED));
        host.send("{\"type\":\"StopShotHearts\"}");
        // StopShotHearts returns the player to idle before send returns.
        assertEquals(Player.STATE_IDLE, se.getPlaybackState());
    }
}
