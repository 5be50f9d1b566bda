package app.main;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import jp.draratro.soundar.nijimeguri.PlatformRuntimeAudio;

public final class AudioPlayerListener implements Player.EventListener {
    public final PlatformRuntimeAudio.AudioChannel channel;
    public final PlatformRuntimeAudio audio;
    public final String channelName;
    public final boolean looping;
    /** Set when an error restarted the track, and cleared once it plays. */
    private boolean retried;

    public AudioPlayerListener(PlatformRuntimeAudio.AudioChannel channel, PlatformRuntimeAudio audio, String channelName, boolean looping) {
        this.channel = channel;
        this.audio = audio;
        this.channelName = channelName;
        this.looping = looping;
    }

    /*
     * 再生が始まったら一度だけ開始イベントを送る
     */
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        if(!isPlaying) return;
        retried = false;
        // The startReported flag marks that the start event was already sent. Setting it on first
        // play keeps later changes from sending it again.
        if(channel.getStartReported()) return;
        channel.setStartReported(true);

        // The duration is sent as an int.
        audio.sendEvent("AudioState",
            audio.getGson().toJson(new PlatformRuntimeAudio.AudioStartedEvent(channelName, "play", (int)channel.getPlayer().getDuration())));

        // 1秒休み
        if(!channelName.equals("bgm")){
            channel.getHandler().postDelayed(channel.progressTicker, 1000L);
        }
    }

    /*
     * 再生準備完了(ready)の場合は何もしない
     * 終了の場合、ループするなら playNext、そうでなければ playSource を呼ぶ
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only the ended state is handled. A looping player moves on with playNext, and any other
        // player restarts its track through playSource.
        switch(playbackState){
            case Player.STATE_ENDED:
                if (looping) {
                    channel.playNext();
                } else {
                    audio.playSource(this.channelName);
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
            audio.stopAudio(this.channelName);
            return;
        }
        retried = true;
        audio.playSource(this.channelName);
    }
}
