/*
 * Supplies the audio side for Robolectric tests: an AAC decoder registered with the shadow
 * MediaCodec list, and HLS playlists and ADTS segments from a loopback HttpServer. url builds
 * playlist paths whose name and length the handler reads back. Every requested path goes into
 * requests, so tests can check what the player fetched and in what order.
 */
package jp.draratro.soundar.nijimeguri;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * The sound device's part under Robolectric: an AAC decoder for the host's MediaCodec (it turns each
 * AAC frame into 1024 silent samples), and HLS tracks served on loopback.
 */
public final class AudioHost implements AutoCloseable {
    private static final int SAMPLE_RATE = 44100;
    private final HttpServer server;
    /** The paths asked for, in order. */
    public final java.util.List<String> requests = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    /**
     * Port 0 lets the system pick a free port, which url reads back.
     */
    public AudioHost() throws IOException {
        this(0);
    }

    /** Serves on that loopback port (0: any free one). */
    public AudioHost(int port) throws IOException {
        MediaFormat aac = MediaFormat.createAudioFormat("audio/mp4a-latm", SAMPLE_RATE, 1);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(aac).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build())
                .build());
        // Each input buffer is consumed whole and the output is filled with zeros, so tracks
        // decode as silence of the right length.
        ShadowMediaCodec.addDecoder("host.aac.decoder", new ShadowMediaCodec.CodecConfig(4096, 2048, (in, out) -> {
            in.position(in.limit());
            out.put(new byte[out.remaining()]);
        }));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // /NAME-SECONDS.m3u8: a playlist of one ADTS segment of that many seconds
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            // Any path containing "missing" gets a 404 with no body, which makes the player fail.
            if (path.contains("missing")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body;
            // From /a-300.m3u8 or /a-300.aac this yields the name a-300 and 300 seconds. A query
            // string is not part of getPath, so extra parameters are ignored.
            String name = path.substring(1, path.lastIndexOf('.'));
            int seconds = Integer.parseInt(name.substring(name.lastIndexOf('-') + 1));
            if (path.endsWith(".m3u8")) {
                body = ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + seconds + "\n#EXT-X-MEDIA-SEQUENCE:0\n"
                        + "#EXTINF:" + seconds + ".0,\n" + name + ".aac\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8);
            } else {
                // One frame per 1024 samples, rounded down: 1 second gives 44100 / 1024 = 43
                // frames, or 645 bytes.
                body = adts(seconds * SAMPLE_RATE / 1024);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The playlist of a track of that name and length. */
    public String url(String name, int seconds) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name + "-" + seconds + ".m3u8";
    }

    /** ADTS frames (AAC LC, 44.1 kHz, mono) with empty payloads. */
    private static byte[] adts(int frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int length = 7 + 8;
        for (int i = 0; i < frames; i++) {
            out.write(0xFF);
            out.write(0xF1);
            out.write((1 << 6) | (4 << 2));
            // The frame length 15 is spread over three bytes: its bits from 11 up, bits 3 to 10,
            // then its low three bits, here 0, 1 and 7 << 5.
            out.write((1 << 6) | (length >> 11));
            out.write((length >> 3) & 0xFF);
            out.write(((length & 7) << 5) | 0x1F);
            out.write(0xFC);
            out.write(new byte[8], 0, 8);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        // Stops without waiting for open exchanges.
        server.stop(0);
    }
}
