/*
 * Plays one video at a time through a PlatformPlayer built in onCreate, and is reached in-process
 * through LocalBinder. The service is the player's prepared, play-state, buffer, completion and
 * size listener, and it also handles seek completion and errors. Each callback becomes an intent
 * whose action starts with ACTION and is handed to send. open resets the player and loads the
 * path's bookmark. pause, and therefore stop, save the current position, and onCompletion clears
 * it.
 */
package com.zaltedor.yxsvideoplayer;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.view.SurfaceView;

/**
 * Plays one video at a time for the bound player activity and reports every change as a local
 * broadcast. Bookmarks (the position where a video was left) are kept per path.
 */
public class MediaPlaybackService extends Service implements PlayerBase.PreparedListener,
        PlayerBase.PlayStateListener, PlayerBase.BufferListener, PlayerBase.CompletionListener,
        PlayerBase.VideoSizeListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {
    private static final String ACTION = "com.zaltedor.yxsvideoplayer.";
    /**
     * Process-wide flag, set in onCreate and cleared in onDestroy.
     */
    private static boolean running = false;
    private static boolean activityVisible = false;

    public class LocalBinder extends Binder {
        MediaPlaybackService getService() {
            return MediaPlaybackService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private SharedPreferences bookmarks;
    private String path;
    private boolean inBackground = false;
    private boolean seeking = false;
    /**
     * Position just before a seek started by seek(), compared in onSeekComplete to tell whether
     * the seek moved playback.
     */
    private long seekFrom;

    PlayerBase player;
    boolean playing = false;
    boolean started = false;
    /** 0 while there is no error, else the player's error code. */
    int playbackState = 0;
    long bookmark = 0;

    public static boolean isRunning() {
        return running;
    }

    public static void setActivityVisible(boolean visible) {
        activityVisible = visible;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        // Bookmarks are longs keyed by the video path in the private "bookmarks" preferences.
        bookmarks = getSharedPreferences("bookmarks", MODE_PRIVATE);
        // The service is passed in as both the MediaPlayer seek-complete listener and the error
        // listener.
        player = new PlatformPlayer(this, this);
        player.preparedListener = this;
        player.playStateListener = this;
        player.bufferListener = this;
        player.completionListener = this;
        player.videoSizeListener = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        player.release();
        running = false;
        send(new Intent(ACTION + " serviceunbound"));
        super.onDestroy();
    }

    private void send(Intent intent) {
        android.support.v4.a.f.a(this).a(intent);
    }

    private void saveBookmark() {
        bookmark = player.getCurrentPosition();
        bookmarks.edit().putLong(path, bookmark).apply();
    }

    public boolean open(String path) {
        // Reset comes first: in PlatformPlayer it clears the prepared flag, the A-B points and the
        // track lists of the previous video.
        player.reset();
        playing = false;
        started = false;
        seeking = false;
        playbackState = 0;
        // PlatformPlayer wraps a failed source in an IllegalArgumentException. It is caught here,
        // false is returned and path keeps its previous value.
        try {
            player.setDataSource(path);
        } catch (RuntimeException e) {
            return false;
        }
        this.path = path;
        // A path with no saved bookmark starts at 0.
        bookmark = bookmarks.getLong(path, 0);
        return true;
    }

    public void play() {
        // Ignored until the player is prepared. The "playback" broadcast goes out only on the
        // first start after open or stop.
        if (!player.isPrepared()) {
            return;
        }
        player.start();
        if (!started) {
            started = true;
            send(new Intent(ACTION + "playback"));
        }
    }

    public void pause() {
        // playing mirrors the last onPlayStateChanged, so a pause while already paused saves
        // nothing.
        if (playing) {
            player.pause();
            saveBookmark();
        }
    }

    /** Stops playback (saving the bookmark) and, with stopService, the service itself. */
    public void stop(boolean stopService) {
        pause();
        // pause runs before reset so the bookmark is read while the player still holds its
        // position; after reset, getCurrentPosition would give 0.
        player.reset();
        started = false;
        if (stopService) {
            stopSelf();
        }
    }

    public long seek(long pos) {
        // Allows only one tracked seek at a time. It returns -1 while the previous one has not
        // completed or before prepare; otherwise it returns the target from PlatformPlayer.seekTo.
        if (seeking || !player.isPrepared()) {
            return -1;
        }
        seeking = true;
        seekFrom = player.getCurrentPosition();
        return player.seekTo(pos);
    }

    /**
     * Does not set seeking, so onSeekComplete sends no "seekcompleted" broadcast for these jumps.
     */
    public void seekTo(long pos) {
        player.seekTo(pos);
    }

    public void rewind() {
        // Clamped at the start: at 3000 ms with a SEEK_DELTA_MS above 3000, playback goes to 0,
        // not to a negative time.
        seekTo(Math.max(0, getPosition() - PlayerBase.SEEK_DELTA_MS));
    }

    public void fastForward() {
        seekTo(Math.min(getDuration(), getPosition() + PlayerBase.SEEK_DELTA_MS));
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getPosition() {
        return player.getCurrentPosition();
    }

    public long setLoopStart(long pos) {
        return player.setPointA(pos);
    }

    public long setLoopEnd(long pos) {
        return player.setPointB(pos);
    }

    public void setRepeatMode(int mode) {
        player.setRepeatMode(mode);
    }

    public void setDisplay(SurfaceView surfaceView) {
        player.setDisplay(surfaceView);
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public CharSequence[] getAudioTracks() {
        return player.getAudioTracks();
    }

    public CharSequence[] getSubtitleTracks() {
        return player.getSubtitleTracks();
    }

    @Override
    public void onPrepared() {
        send(new Intent(ACTION + "mediaprepared"));
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        playing = isPlaying;
        send(new Intent(ACTION + "playstatechanged").putExtra("playing", isPlaying));
    }

    @Override
    public void onBufferingUpdate(int newPercent) {
        send(new Intent(ACTION + "bufferingupdate").putExtra("percent", newPercent));
    }

    @Override
    public void onCompletion() {
        // Clearing the bookmark on completion means the next open of this path starts at 0.
        bookmark = 0;
        bookmarks.edit().remove(path).apply();
        send(new Intent(ACTION + "stopcommandreceived"));
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        send(new Intent(ACTION + "videosizechanged").putExtra("width", width).putExtra("height", height));
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Only seeks started by seek() are reported; seekTo, rewind and fastForward complete
        // silently.
        if (seeking) {
            seeking = false;
            send(new Intent(ACTION + "seekcompleted").putExtra("seekwithpreview", true)
                    .putExtra("positionchanged", player.getCurrentPosition() != seekFrom));
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The error code is kept in playbackState. Returning true marks the error as handled, so
        // MediaPlayer does not go on to call its completion listener.
        playbackState = what;
        playing = false;
        send(new Intent(ACTION + "mediaerrordetected").putExtra("errorcode", what));
        return true;
    }
}
