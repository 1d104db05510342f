package net.ku.ku.util.VideoPlayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * All the player events that VideoPlayerIJK passes on to its user.
 */
public interface VideoPlayerListener extends IMediaPlayer.OnPreparedListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnErrorListener {
}
