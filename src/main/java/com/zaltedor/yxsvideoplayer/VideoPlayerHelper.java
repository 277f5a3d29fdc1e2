/*
 * Connects a video activity to MediaPlaybackService. The constructor reads saved state, registers
 * a screen-off receiver and a receiver for local playback broadcasts, and starts loading native
 * libraries in the background. On success it starts and binds the service; if the service is
 * already running, it asks it to shut down and binds only after the unbound broadcast. On
 * connection the intent's Uri is turned into a file path, copying content into the cache when no
 * path exists, and may be imported before the service opens it. Playback begins only when media is
 * prepared, the controls are ready and the surface exists, whichever of the three comes last.
 */
package com.zaltedor.yxsvideoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zaltedor.resources.Resources;
import com.zaltedor.storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class VideoPlayerHelper implements SurfaceHolder.Callback {
    private static final String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };
    MediaController controller;
    Uri videoUri;
    Activity activity;
    View progressIndicator;
    SurfaceView surfaceView;
    /**
     * -1 means there is no restored position; startPlayback checks this value to choose between
     * restoring and offering the bookmark.
     */
    int savedPosition = -1;
    boolean wasPlayingWhenPaused = false;
    /**
     * Set only by stopService; a connection that arrives while it is true is unbound at once.
     */
    private boolean stopping = false;
    boolean controlsReady = false;
    boolean surfaceReady = false;
    /**
     * True for any intent action other than the package's own ".action.VIEW"; then a real file
     * path is imported into the library before it is opened.
     */
    boolean importingVideo = false;
    /**
     * Set when a running service must shut down first; it keeps the newvideointent broadcast from
     * finishing the activity and lets the unbound broadcast start the new binding.
     */
    private boolean restartPending = false;
    /**
     * Kept so the dialog can be dismissed as soon as playback starts by other means.
     */
    private android.support.v4.app.g resumeDialog = null;
    /**
     * Cache copy of content that has no file path; null when a real path is used or the copy
     * failed.
     */
    File tempFile = null;

    AsyncTask<Context, Void, Boolean> loadTask;

    final class LibraryLoaderTask extends AsyncTask<Context, Void, Boolean> {
        @Override
        protected final Boolean doInBackground(Context... params) {
            return FileManager.loadNativeLibraries(params[0]);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean status) {
            // Nothing happens if the libraries failed to load or loadTask was cleared meanwhile.
            if (status && loadTask != null) {
                if (!MediaPlaybackService.isRunning()) {
                    // media playback service isn't active, start it and bind to it
                    progressIndicator.setVisibility(View.VISIBLE);
                    // Polls every 250 ms until playback can start; see progressRunnable.
                    progressHandler.postDelayed(progressHandler.progressRunnable, 250);
                    activity.startService(new Intent(activity, MediaPlaybackService.class));

                    Intent i = new Intent(activity, MediaPlaybackService.class);
                    i.setAction("MediaPlaybackService.ACTION_OPEN_VIDEO");
                    // Must be set before binding, because onServiceConnected returns at once while
                    // it is false.
                    bindingPending = true;
                    activity.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);

                } else {
                    // shut down service first before trying to activate it
                    // again; binding follows once it reports being unbound
                    restartPending = true;
                    // The running service is not bound here; binding waits for the serviceunbound
                    // broadcast, which playbackReceiver handles with restartPending set.
                    Intent i = new Intent("com.zaltedor.yxsvideoplayer.newvideointent");
                    android.support.v4.a.f.a(activity).a(i);
                }
            }
        }
    }

    final class ProgressHandler extends Handler {

      public final void hideProgress() {
      // Clearing every pending post stops progressRunnable, so the polling cannot show or hide the
      // indicator again.
      removeCallbacksAndMessages(null);
      progressIndicator.setVisibility(View.GONE);
      }

      final Runnable progressRunnable = new Runnable() {
      @Override
      public void run() {
      // Reposts itself every 250 ms while no service is bound, or while the service has not
      // started and the three readiness flags are not all set; once either holds, it hides the
      // indicator and stops.
      if (service != null) {
          if (!service.started && !isReadyToPlay()) {
              postDelayed(progressRunnable, 250);

          } else {
              progressIndicator.setVisibility(View.GONE);
          }

      } else {
          postDelayed(progressRunnable, 250);
      }
      }
      };
    }

    ProgressHandler progressHandler = new ProgressHandler();

    public VideoPlayerHelper(Bundle savedInstanceState, View view,
            View surfaceView, Activity activity, Intent intent) {

        // Restores the position and play state written under these keys; they are used only by
        // startPlayback.
        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt("PositionWhenPaused");
            wasPlayingWhenPaused = savedInstanceState.getBoolean("WasPlayingWhenPaused");
        }

        this.surfaceView = (SurfaceView) surfaceView;

      progressIndicator = view.findViewById(Resources.Id.progress_indicator);
      String action = intent.getAction();
      // The intent must carry an action, because equals is called on it; for package "p", only
      // "p.action.VIEW" counts as plain viewing.
      importingVideo = !action.equals(activity.getPackageName() + ".action.VIEW");

        videoUri = intent.getData();

        // Registering this callback is what lets surfaceCreated set surfaceReady.
        this.surfaceView.getHolder().addCallback(this);
        this.surfaceView.requestFocus();
        this.activity = activity;
        controller = new MediaController(this.activity);

        // Register receiver for screen off event
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.activity.registerReceiver(screenOffReceiver, filter);

        // Register receiver for playback events
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.zaltedor.yxsvideoplayer.bufferingupdate");
        filter2.addAction("com.zaltedor.yxsvideoplayer.mediaprepared");
        filter2.addAction("com.zaltedor.yxsvideoplayer.videosizechanged");
        filter2.addAction("com.zaltedor.yxsvideoplayer.playback");
        filter2.addAction("com.zaltedor.yxsvideoplayer.seekcompleted");
        filter2.addAction("com.zaltedor.yxsvideoplayer.stopcommandreceived");
        filter2.addAction("com.zaltedor.yxsvideoplayer.mediaerrordetected");
        filter2.addAction("com.zaltedor.yxsvideoplayer.playstatechanged");
        filter2.addAction("com.zaltedor.yxsvideoplayer. serviceunbound");
        filter2.addAction("com.zaltedor.yxsvideoplayer.newvideointent");
        android.support.v4.a.f.a(this.activity).a(playbackReceiver, filter2);

        // The library result is handled in onPostExecute on the main thread, which continues the
        // startup sequence.
        loadTask = new LibraryLoaderTask();

        loadTask.execute(activity);
    }

    /**
     * Empty hooks for subclasses, called from the receivers and the connection callback.
     */
    public void onPlaybackStarted() {};
    public void onPlayStateChanged(boolean isPlaying) {}
    public void onStopRequested() {}
    public void onPlaybackError() {}

  public final void onViewReady() {
      // One of the three readiness flags; if media and surface are already ready, playback starts
      // here.
      controlsReady = true;

      if (controller != null) {
          controller.release();
      }

      if (isReadyToPlay()) {
          startPlayback();
      }
  }

    public final void stopService() {
        // tells a pending service connection to unbind instead of starting playback
        stopping = true;
        // Before a service is bound, only the flag is set, so a later connection unbinds instead
        // of opening a video.
        if (service == null) {
            return;
        }
        service.pause();
        service.stop(true);
    }

    BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen off pauses playback unless the saved orientation setting is landscape.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
                    && service != null && PlayerSettings.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                service.pause();
            }
        }
    };

    MediaPlaybackService service = null;

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder bdr) {

            // bindingPending is cleared on disconnect or after unbinding, so a late connection is
            // ignored.
            if (bindingPending == false) {
                // binding has been cancelled in the meantime
                return;
            }

            if (stopping) {
                if (activity != null) {
                    activity.unbindService(serviceConnection);
                    bindingPending = false;
                }
                return;
            }

            // The binder must be the service's LocalBinder, or the cast throws and
            // onServiceConnected fails before the try block.
            service = ((MediaPlaybackService.LocalBinder) bdr).getService();

            controller.setService(service);

            service.setDisplay(surfaceView);

            // Cleared before opening, so only the prepared broadcast for this video can set it
            // again.
            mediaPrepared = false;
            tempFile = null;

            try {
                // A null or empty Uri opens nothing and reports no error.
                if (!(videoUri == null || videoUri.toString().length() <= 0)) {
                    // get the path from the Uri
                    final String scheme = videoUri.getScheme();
                    String videoPath = null;
                    String videoName = null;
                    String mimeType = activity.getContentResolver().getType(videoUri);
                    // For example, "video/mp4" splits to "video" and gives true; "audio/mpeg" or a
                    // null type gives false.
                    boolean isVideo = mimeType != null && "video".equals(mimeType.split("/")[0]);

                    // A file Uri gives its path directly; other schemes query the provider and
                    // read DATA and DISPLAY_NAME from the first row only.
                    if ("file".equals(scheme)) {
                        videoPath = videoUri.getPath();
                    } else {
                        Cursor cursor = activity.getContentResolver().query(videoUri, null, null, null, null);
                        if (cursor != null) {
                            if (cursor.getColumnCount() > 0 && cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                                if (columnIndex >= 0) {
                                    videoPath = cursor.getString(columnIndex);
                                }
                                columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                                if (columnIndex >= 0) {
                                    videoName = cursor.getString(columnIndex);
                                }
                            }
                            cursor.close();
                        }
                        // && binds tighter than ||, so a copy is made when no path exists and
                        // either the display name looks like a video or the MIME type is video.
                        if (videoPath == null && (videoName != null && FileManager.isVideoFile(videoName) || isVideo)) {
                            // no file path available: copy the content into a temporary file
                            tempFile = new File(activity.getCacheDir(), "temp_video.mp4");
                            try {
                                tempFile.deleteOnExit();
                                try (InputStream is = activity.getContentResolver().openInputStream(videoUri);
                                        FileOutputStream os = new FileOutputStream(tempFile)) {
                                    byte[] buffer = new byte[32768];
                                    int bytesRead;
                                    // Copies in 32 KB chunks; the loop stops as soon as read
                                    // returns 0 or -1.
                                    while ((bytesRead = is.read(buffer)) > 0) {
                                        os.write(buffer, 0, bytesRead);
                                    }
                                }
                                videoPath = tempFile.getPath();
                            } catch (Exception e) {
                                // A failed copy removes the partial file and leaves videoPath
                                // null, which reports a playback error below.
                                tempFile.delete();
                                tempFile = null;
                            }
                        }
                    }
                    if (videoPath != null) {
                        // Only real paths are imported, never the cache copy; the target is the
                        // first storage path, and with none the import is skipped.
                        if (importingVideo && tempFile == null) {
                            FileManager fm = FileManager.getInstance();
                            if (FileManager.loadNativeLibraries(activity)) {
                                Uri moviebase = MediaContract.VideoContract.VideoMedia.getCurrentVideoUri();
                                String[] storagePaths = StoragePaths.getStoragePaths(activity);
                                if (storagePaths.length != 0) {
                                    fm.importVideo(activity, moviebase, videoPath, FileManager.getTargetPath(storagePaths[0]), FileManager.getTargetName(storagePaths[0]), true);
                                }
                            }
                        }
                        // The video is opened whether or not it was imported; a failed open is
                        // reported through onPlaybackError.
                        if (!service.open(videoPath)) {
                            onPlaybackError();
                        }
                    } else {
                        onPlaybackError();
                    }
              }
            } catch (Exception e) {
                // Any exception while resolving or opening is reported the same way as a failed
                // open.
                onPlaybackError();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing service makes startPlayback, stopService and the screen-off receiver do
            // nothing until the next connection.
            controller.setService(null);
            bindingPending = false;
            service = null;
        }
    };

    BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals("com.zaltedor.yxsvideoplayer.bufferingupdate")) {
                onBuffering();

            } else if (action.equals("com.zaltedor.yxsvideoplayer.mediaprepared")) {
                if (controller != null) {
                    controller.onPrepared();
                }
                // One of the three readiness flags; playback starts here if the controls and
                // surface are already ready.
                mediaPrepared = true;
                if (isReadyToPlay()) {
                    startPlayback();
                }
            } else if (action.equals("com.zaltedor.yxsvideoplayer.videosizechanged")) {
                int width = intent.getIntExtra("width", 0);
                int height = intent.getIntExtra("height", 0);
                logVideoSize(width, height);

            } else if (action.equals("com.zaltedor.yxsvideoplayer.playback")) {
                if (controller != null) {
                    controller.onPlayback(true);
                }
                // onPlaybackStarted runs when no service is bound or its playbackState is 0.
                if (service == null || service.playbackState == 0) {
                    onPlaybackStarted();
                }

            } else if (action.equals("com.zaltedor.yxsvideoplayer.seekcompleted")) {
                // "positionchanged" tells whether the seek actually moved the position
                boolean seekWithPreview = intent.getBooleanExtra("seekwithpreview", false);
                boolean posChanged = intent.getBooleanExtra("positionchanged", false);
                // The controller hears of completed seeks only when they were preview seeks.
                if (seekWithPreview && controller != null) {
                    controller.onSeekComplete(posChanged);
                }

            } else if (action.equals("com.zaltedor.yxsvideoplayer.stopcommandreceived")) {
                onStopRequested();

            } else if (action.equals("com.zaltedor.yxsvideoplayer.mediaerrordetected")) {
                // Stops the polling first, so the indicator cannot be hidden or shown again after
                // the error.
                progressHandler.hideProgress();
                onPlaybackError();

            } else if (action.equals("com.zaltedor.yxsvideoplayer.playstatechanged")) {
                boolean isPlaying = intent.getBooleanExtra("playing", false);
                if (controller != null && service != null) {
                    controller.onPlayState(isPlaying);
                }
                // A resume dialog still open when playback starts is dismissed, since its choice
                // no longer applies.
                if (isPlaying && resumeDialog != null) {
                    resumeDialog.a(false);
                    resumeDialog = null;
                }
                onPlayStateChanged(isPlaying);

            } else if (action.equals("com.zaltedor.yxsvideoplayer.newvideointent")) {
                // This broadcast finishes the activity unless this helper sent it itself while
                // waiting to restart the service.
                if (!restartPending) {
                    activity.finish();
                }

            } else if (action.equals("com.zaltedor.yxsvideoplayer. serviceunbound")) {
                if (restartPending) {
                    // The flag is cleared first, so a second unbound broadcast does nothing; the
                    // steps below match the first start in onPostExecute.
                    restartPending = false;

                    progressIndicator.setVisibility(View.VISIBLE);
                    progressHandler.postDelayed(progressHandler.progressRunnable, 250);
                    activity.startService(new Intent(activity, MediaPlaybackService.class));

                    // the service has been started, now bind to it
                    Intent i2 = new Intent(activity, MediaPlaybackService.class);
                    i2.setAction("MediaPlaybackService.ACTION_OPEN_VIDEO");
                    bindingPending = true;
                    activity.bindService(i2, serviceConnection, Context.BIND_AUTO_CREATE);
                }
          }
        }
    };

    final void startPlayback() {
        // Even when the service has already started, it is still marked visible and in the
        // foreground; only the first start seeks or plays.
        if (service == null) {
            return;
        }
        MediaPlaybackService.setActivityVisible(true);
        service.setInBackground(false);
        if (service.started) {
            return;
        }
        // After a restore it seeks to the saved position, plays on if it was playing, and shows
        // the controls for 10000 ms without asking.
        if (savedPosition != -1) {
                // The restored position and play state take priority over any bookmark, and no
                // dialog is shown.
                service.seekTo(savedPosition);
                if (wasPlayingWhenPaused) service.play();
                controller.show(10000);
        } else {
                long bookmark = service.bookmark;
                // For example, bookmark 5000 with duration 60000 gives 15000 < 60000 and shows the
                // dialog; bookmark 55000 gives 65000, which is not below, so playback starts from
                // where the service is, as it does for bookmark 0.
                if (bookmark != 0 && bookmark + 10000 < service.getDuration()) {
                    // offer to resume from the bookmark
                    resumeDialog = new ResumeDialogFragment();

                    Bundle args = new Bundle();
                    args.putLong("bookmark", bookmark);
                    resumeDialog.e(args);
                    // The activity must be the support activity type for this cast, and the
                    // dialog's a(Context) throws unless it implements ResumeListener.
                    resumeDialog.a(((android.support.v4.app.i)activity).c(), "dialogresumevideo");
                } else {
                    service.play();
                }
          }
    }

    public static void onBuffering() {
    }

    public static void logVideoSize(int width, int height) {
    }

    @Override
    protected void finalize() {
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    boolean mediaPrepared = false;
    boolean bindingPending = false;

    final boolean isReadyToPlay() {
        // The three flags are set by the prepared broadcast, onViewReady and surfaceCreated, in
        // any order; whichever comes last calls startPlayback.
        return mediaPrepared && controlsReady && surfaceReady;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (isReadyToPlay()) {
            startPlayback();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public static final class ResumeDialogFragment extends android.support.v4.app.g {

        public interface ResumeListener {
            void onResumePlayback(long position);
            void onRestartPlayback();
            void onCancelled();
        }

        @Override
        public final void a(Context context) {
            super.a(context);

            // Verify that the host activity implements the callback interface
            try {
                // A host that does not implement ResumeListener fails here with a
                // ClassCastException.
                listener = (ResumeListener) context;
            } catch (ClassCastException e) {
                // The activity doesn't implement the interface, throw exception
                throw new ClassCastException(context.toString()
                        + " must implement DialogEventListener");
            }
            // Reads the bookmark put into the arguments by startPlayback.
            bookmark = p.getLong("bookmark");
        }

        private ResumeListener listener;
        private long bookmark;

        @Override
        public final Dialog c() {
            // The message shows the bookmark through formatTime, after narrowing it to int
            // milliseconds.
            Dialog dialog = new AlertDialog.Builder(i())
            .setTitle(Resources.String.resume_playing_title)
            .setMessage(String.format(i().getString(Resources.String.resume_playing_message), formatTime(i(), (int)bookmark)))
            .setPositiveButton(Resources.String.resume_playing_resume,  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onResumePlayback(bookmark);
                    }
                }
            })
            .setNegativeButton(Resources.String.resume_playing_restart, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onRestartPlayback();
                    }
                }
            })
            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // consume the hardware search button
                    return keyCode == KeyEvent.KEYCODE_SEARCH;
                }
            })
            .create();

            // The dialog cannot be closed by touching outside it; cancelling, for example with
            // back, reaches onCancel.
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            if (listener != null) {
                listener.onCancelled();
            }
        }
    }

    public static String formatTime(Context context, int time) {
        // Whole seconds: the remainder under 1000 ms is dropped.
        int totalSeconds = time / 1000;
        // For example, 3725000 ms gives 3725 s, then 1 hour, 2 minutes and 5 seconds in the hours
        // format; 59999 ms gives 0 minutes and 59 seconds in the minutes format.
        int hours = totalSeconds / 3600;
        int min = (totalSeconds - (hours * 3600)) / 60;
        int sec = (totalSeconds - (hours * 3600) - (min * 60));

        String result;
        if (hours == 0) {
            result = String.format(context.getString(Resources.String.details_ms), min, sec);
        } else {
            result = String.format(context.getString(Resources.String.details_hms), hours, min, sec);
        }
        return result;
    }

}
