/*
 * Implements PlayerBase on the platform MediaPlayer, with prepareAsync and the MediaPlayer
 * callbacks driving its state. onPrepared sets the prepared flag, sets pointB to the duration and
 * collects the audio and subtitle tracks, then notifies the listener. While playing, loopCheck
 * polls every 100 ms to jump back to pointA once pointB is reached in repeat mode. reset returns
 * every field to its empty state before the next source.
 */
package com.zaltedor.yxsvideoplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * PlayerBase over the platform's MediaPlayer. The A-B points are PlayerBase's pointA and pointB;
 * with repeat on, playback goes back to A at B or at the end.
 */
final class PlatformPlayer extends PlayerBase implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler();
    private SurfaceHolder holder;
    private boolean prepared = false;
    private int repeatMode = 0;
    private int bufferPercentage = 0;
    /**
     * Holds MediaPlayer track indexes, with audioNames as the parallel labels. Selection indexes
     * refer to positions in these lists, not to MediaPlayer's own numbering.
     */
    private final ArrayList<Integer> audioTracks = new ArrayList<Integer>();
    private final ArrayList<CharSequence> audioNames = new ArrayList<CharSequence>();
    private final ArrayList<Integer> subtitleTracks = new ArrayList<Integer>();
    private final ArrayList<CharSequence> subtitleNames = new ArrayList<CharSequence>();
    private int audioTrackIndex = 0;
    /**
     * -1 means no subtitle is selected.
     */
    private int subtitleTrackIndex = -1;

    /**
     * The polling loop reschedules itself only while playing, so a pause ends it and start posts
     * it again.
     */
    private final Runnable loopCheck = new Runnable() {
        @Override
        public void run() {
            // Since reset sets pointB to 0, no jump can happen before onPrepared gives it a value.
            if (repeatMode != 0 && pointB > 0 && mediaPlayer.getCurrentPosition() >= pointB) {
                seekTo(pointA);
            }
            if (isPlaying()) {
                handler.postDelayed(this, 100);
            }
        }
    };

    PlatformPlayer(MediaPlayer.OnSeekCompleteListener seekListener, MediaPlayer.OnErrorListener errorListener) {
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnSeekCompleteListener(seekListener);
        mediaPlayer.setOnErrorListener(errorListener);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // B defaults to the end of the video, so with only A set, repeat loops from A to the end.
        pointB = mediaPlayer.getDuration();
        MediaPlayer.TrackInfo[] info = mediaPlayer.getTrackInfo();
        for (int i = 0; i < info.length; i++) {
            if (info[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                addTrack(audioTracks, audioNames, i, info[i].getLanguage());
            } else if (info[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                addTrack(subtitleTracks, subtitleNames, i, info[i].getLanguage());
            }
        }
        preparedListener.onPrepared();
    }

    private static void addTrack(ArrayList<Integer> tracks, ArrayList<CharSequence> names, int track, String language) {
        tracks.add(track);
        // Missing, empty or "und" languages get a numbered label taken from the list size after
        // the add: the first such audio track is "Track 1", and a third audio track with no
        // language is "Track 3".
        names.add(language == null || language.length() == 0 || "und".equals(language) ? "Track " + tracks.size() : language);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // In repeat mode the end jumps back to A and keeps playing; neither the stop state nor
        // completion is reported.
        if (repeatMode != 0) {
            seekTo(pointA);
            start();
        } else {
            playStateListener.onPlayStateChanged(false);
            completionListener.onCompletion();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercentage = percent;
        bufferListener.onBufferingUpdate(percent);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoSizeListener.onVideoSizeChanged(width, height);
    }

    @Override
    public CharSequence[] getAudioTracks() {
        return audioNames.toArray(new CharSequence[audioNames.size()]);
    }

    @Override
    public int getAudioTrackIndex() {
        return audioTrackIndex;
    }

    @Override
    public CharSequence[] getSubtitleTracks() {
        return subtitleNames.toArray(new CharSequence[subtitleNames.size()]);
    }

    @Override
    public int getSubtitleTrackIndex() {
        return subtitleTrackIndex;
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void selectAudioTrack(int track) {
        // track is a position in audioTracks and is mapped to MediaPlayer's track index.
        mediaPlayer.selectTrack(audioTracks.get(track));
        audioTrackIndex = track;
    }

    @Override
    public void selectSubtitleTrack(int track) {
        // A negative track deselects the current subtitle if there is one; the new index is stored
        // either way.
        if (track < 0) {
            if (subtitleTrackIndex >= 0) {
                mediaPlayer.deselectTrack(subtitleTracks.get(subtitleTrackIndex));
            }
        } else {
            mediaPlayer.selectTrack(subtitleTracks.get(track));
        }
        subtitleTrackIndex = track;
    }

    @Override
    public void setDataSource(String url) {
        try {
            mediaPlayer.setDataSource(url);
        } catch (IOException e) {
            // The checked IOException becomes unchecked, which MediaPlaybackService.open catches
            // as a RuntimeException.
            throw new IllegalArgumentException(url, e);
        }
        // Preparation is asynchronous, so prepared stays false and seeks return -1 until
        // onPrepared runs.
        mediaPlayer.prepareAsync();
    }

    @Override
    public long seekTo(long position) {
        if (!prepared) {
            return -1;
        }
        // MediaPlayer takes int milliseconds, so the position is narrowed.
        mediaPlayer.seekTo((int) position);
        return position;
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    // The surface may be created after this call, so the player follows the holder's callbacks.
    @Override
    public void setDisplay(SurfaceView surfaceView) {
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        // The holder is attached at once if its surface exists; the callbacks attach it again on
        // creation and detach it on destruction.
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mediaPlayer.setDisplay(null);
    }

    @Override
    public void start() {
        mediaPlayer.start();
        playStateListener.onPlayStateChanged(true);
        // Removing before posting keeps repeated start calls from running two polling loops.
        handler.removeCallbacks(loopCheck);
        handler.postDelayed(loopCheck, 100);
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
        playStateListener.onPlayStateChanged(false);
    }

    @Override
    public void reset() {
        // prepared is cleared first so position, duration and isPlaying fall back to 0 or false
        // during and after the reset.
        prepared = false;
        handler.removeCallbacks(loopCheck);
        mediaPlayer.reset();
        pointA = 0;
        pointB = 0;
        audioTracks.clear();
        audioNames.clear();
        subtitleTracks.clear();
        subtitleNames.clear();
        audioTrackIndex = 0;
        subtitleTrackIndex = -1;
    }

    @Override
    public void release() {
        prepared = false;
        handler.removeCallbacks(loopCheck);
        // holder is null if setDisplay was never called.
        if (holder != null) {
            holder.removeCallback(this);
        }
        mediaPlayer.release();
    }

    @Override
    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    @Override
    public void setRepeatMode(int mode) {
        repeatMode = mode;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }
}
