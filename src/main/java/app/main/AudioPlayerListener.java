package app.main;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import jp.draratro.soundar.nijimeguri.PlatformRuntimeAudio;

public final class AudioPlayerListener implements Player.EventListener {
    public final PlatformRuntimeAudio.AudioChannel audioState;
    public final PlatformRuntimeAudio audio;
    public final String trackName;
    public final boolean looping;
    /** Set when an error restarted the track, and cleared once it plays. */
    private boolean retried;

    public AudioPlayerListener(PlatformRuntimeAudio.AudioChannel audioState, PlatformRuntimeAudio audio, String trackName, boolean looping) {
        this.audioState = audioState;
        this.audio = audio;
        this.trackName = trackName;
        this.looping = looping;
    }

    /*
     * 再生が始まったら一度だけ開始イベントを送る
     */
    @Override
    public void onIsPlayingChanged(boolean playWhenReady) {
        if(!playWhenReady) return;
        retried = false;
        // The paused flag marks that the start event was already sent. Setting it on first play
        // keeps later changes from sending it again.
        if(audioState.getPaused()) return;
        audioState.setPaused(true);

        // The duration is sent as an int.
        audio.sendEvent("AudioState",
            audio.getGson().toJson(new PlatformRuntimeAudio.AudioStartedEvent(trackName, "play", (int)audioState.getPlayer().getDuration())));

        // 1秒休み
        if(!trackName.equals("bgm")){
            audioState.getHandler().postDelayed(audioState.progressTicker, 1000L);
        }
    }

    /*
     * 再生準備完了(ready)の場合は何もしない
     * 終了の場合、ループするなら playNext、そうでなければ playSource を呼ぶ
     */
    @Override
    public void onPlayerStateChanged(boolean p1, int p2) {
        // Only the ended state is handled. A looping player moves on with playNext, and any other
        // player restarts its track through playSource.
        switch(p2){
            case Player.STATE_ENDED:
                if (looping) {
                    audioState.playNext();
                } else {
                    audio.playSource(this.trackName);
                }
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        String message = "onPlayerError: " + error;
        Log.e(PlatformRuntimeAudio.Companion.getTAG(), message);
        // After an error the same track is started again once. A second error before it plays
        // stops the channel, which reports "stop" through AudioState.
        if (retried) {
            audio.stopAudio(this.trackName);
            return;
        }
        retried = true;
        audio.playSource(this.trackName);
    }
}
