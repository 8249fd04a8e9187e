/*
 * Seeks an AudioTrackPlayer's PCM source on each periodic AudioTrack notification during play, by
 * the frames played since the player's stored playbackHead.
 */
package app.audio.playback;

import android.media.AudioTrack;

public class PlaybackListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    public final AudioTrackPlayer player;

    public PlaybackListener(AudioTrackPlayer player) {
        this.player = player;
    }

    @Override
    public void onMarkerReached(AudioTrack track) {

    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {
        AudioTrackPlayer.PcmSource source = player.source;
        if(source == null) {
            return;
        }

        if(player.state == AudioTrackPlayer.PlayState.play) {
            int curHead = player.track.getPlaybackHeadPosition();
            // The offset is in frames; a head of 8820 with playbackHead 4410 passes 4410.
            long diff = curHead - player.playbackHead;
            source.seek(diff);
        }
    }
}
