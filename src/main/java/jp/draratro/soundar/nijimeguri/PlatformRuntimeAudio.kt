package jp.draratro.soundar.nijimeguri

import android.net.Uri
import android.os.Handler

import androidx.annotation.Keep

import com.google.android.exoplayer2.SimpleExoPlayer

import com.google.android.exoplayer2.source.hls.HlsMediaSource

import app.main.PlatformHost

interface PlatformRuntimeAudio : PlatformHost {
    class AudioChannel(
        private val ch: String,
        private val urls: MutableList<String>,
        private val shuffle: Boolean,
        val volume: Double,
        val duckRatio: Double,
        val player: SimpleExoPlayer,
        val platformRuntime: PlatformRuntimeAudio
    ) {
        private var trackIndex = 0

        val handler: Handler = Handler(player.applicationLooper)
        @JvmField val progressTicker = object: Runnable {
            override fun run() {
                // Once stopped is true, nothing is posted again, which ends the loop.
                if (stopped) return
                if (player.isPlaying) {
                    val position = player.currentPosition.toInt()
                    platformRuntime.sendEvent("AudioState", platformRuntime.gson.toJson(AudioProgressEvent(ch, "progress", position)))
                    // Example: at position 3250, the delay is 1000 - 250 + 10 = 760 ms, so the
                    // next tick lands near 4010.
                    handler.postDelayed(this, 1000L - position % 1000 + 10) //  10msの余裕をつけてposition表示を1秒近くに合わせる
                } else {
                    handler.postDelayed(this, 200)  // それ以外のときは短めの間隔で再チェック
                }
            }
        }

        var stopped = false
        var startReported = false

        /**
         * Starts the channel with its first track.
         */
        fun prepare() {
            playNext()
        }

        fun playNext() {
            // Wraps around after the last track. With an empty list, urls[0] throws
            // IndexOutOfBoundsException.
            if (trackIndex == urls.size) {
                trackIndex = 0
            }
            if (trackIndex == 0 && shuffle) {
                // Reshuffles the channel's copy of the list in place at the start of every cycle.
                urls.shuffle()
            }
            val uriString = urls[trackIndex++]
            // デコードされたパス・フラグメントを設定し直してエンコード済みのURIを作る
            val unencodedUri = Uri.parse(uriString)
            // getPath and getFragment return decoded values, and the builder re-encodes them. For
            // example, "a b" becomes "a%20b", while an existing "%20" stays "%20". The query is kept
            // as given, so its "&" and "=" still separate the parameters.
            val encodedUri = unencodedUri.buildUpon().path(unencodedUri.path).encodedQuery(unencodedUri.encodedQuery).fragment(unencodedUri.fragment).build()
            player.prepare(platformRuntime.audioSourceFactory.createMediaSource(encodedUri))
        }
    }

    companion object {
        val TAG = PlatformRuntimeAudio::class.java.simpleName
    }

    val audioSourceFactory: HlsMediaSource.Factory
    val channels: MutableMap<String, AudioChannel>

    fun playSource(ch: String)
    fun stopAudio(ch: String)

    @Keep
    data class AudioStartedEvent(val ch: String, val state: String, val duration: Int)
    @Keep
    data class AudioStateEvent(val ch: String, val state: String)
    @Keep
    data class AudioProgressEvent(val ch: String, val state: String, val position: Int)
}
