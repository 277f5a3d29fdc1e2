/*
 * Defines the contract a concrete video player must fulfil: data source, seeking, display,
 * transport, volume, repeat mode, buffering, and audio and subtitle track lists and selection. It
 * also declares the listener callbacks a player reports through, and holds those listeners in
 * package-visible fields. The only concrete logic is an A-B range in milliseconds, kept in pointA
 * and pointB. The two final setters clamp each point and adjust the other point so the start stays
 * before the end.
 */
package com.zaltedor.yxsvideoplayer;

import android.view.SurfaceView;

public abstract class PlayerBase {
	/**
	 * Start and end of the A-B range in milliseconds; both start at 0, so the first setPointA
	 * always moves pointB to the duration.
	 */
	long pointA = 0;
	long pointB = 0;

    /**
     * Minimum margin in milliseconds that both range setters keep from 0 and from the end of the
     * video.
     */
    final public static int SEEK_DELTA_MS = 2000;

    public abstract CharSequence[] getAudioTracks();
    public abstract int getAudioTrackIndex();
    public abstract CharSequence[] getSubtitleTracks();
    public abstract int getSubtitleTrackIndex();
    public abstract boolean isPlaying();
    public abstract boolean isPrepared();

	// Sets the end of the range, at least SEEK_DELTA_MS; resets the start if it is not before the end
	public final long setPointB(long position) {
		// For example, position 500 gives pointB 2000, and a pointA of 3000 is then reset to 0.
		if (position > SEEK_DELTA_MS) {
			this.pointB = position;
		} else {
			this.pointB = SEEK_DELTA_MS;
		}
		if (pointA >= this.pointB) {
			pointA = 0;
		}
		return this.pointB;
	}

	// Keeps the position at least SEEK_DELTA_MS before the end of the video
	public final long setPointA(long position) {
		long duration = getDuration();
		// For example, with duration 60000 and position 59000, 61000 is not below 60000, so pointA
		// becomes 58000; with duration 1000 it would be -1000 and is clamped to 0.
		if (position + SEEK_DELTA_MS < duration) {
			this.pointA = position;
		} else {
			this.pointA = duration - SEEK_DELTA_MS;
			if (this.pointA < 0) {
				this.pointA = 0;
			}
		}
		// For example, with pointB still 0, setPointA(5000) moves pointB to the full duration.
		if (this.pointA >= this.pointB) {
			this.pointB = duration;
		}
		return this.pointA;
	}

	public abstract void selectAudioTrack(int track);
	public abstract void selectSubtitleTrack(int track);

    interface PlayerMarker {
    }

    interface PreparedListener {
        void onPrepared();
    }

    interface PlayStateListener {
        void onPlayStateChanged(boolean isPlaying);
    }

    interface BufferListener {
        void onBufferingUpdate(int newPercent);
    }

    interface CompletionListener {
        void onCompletion();
    }

    interface VideoSizeListener {
        void onVideoSizeChanged(int width, int height);
    }

    public abstract void setDataSource(String url);
    public abstract long seekTo(long position);
    public abstract long getCurrentPosition();
    public abstract long getDuration();
    public abstract void setDisplay(SurfaceView surfaceView);
    public abstract void start();
    public abstract void pause();
    public abstract void reset();
    public abstract void release();
    public abstract void setVolume(float volume);
    public abstract void setRepeatMode(int mode);
    public abstract int getBufferPercentage();

    /**
     * One field per listener interface above; PlayerMarker declares no methods.
     */
    PreparedListener preparedListener;
    PlayStateListener playStateListener;
    BufferListener bufferListener;
    CompletionListener completionListener;
    VideoSizeListener videoSizeListener;
    PlayerMarker markerListener;
}
