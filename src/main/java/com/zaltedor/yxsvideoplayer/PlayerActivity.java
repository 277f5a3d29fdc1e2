/*
 * Builds the player screen from the std_video_view layout and hands it to a VideoPlayerHelper
 * subclass. That subclass shows an error dialog that closes the screen, and it finishes on a stop
 * request when the intent asks for that. The screen orientation is written to PlayerSettings at
 * creation and on every configuration change. The resume and track dialog callbacks act on the
 * helper's service and its player. onDestroy releases the helper's service binding and receivers
 * before the activity goes away.
 */
package com.zaltedor.yxsvideoplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.zaltedor.resources.Resources;

/**
 * The player screen: hosts VideoPlayerHelper over the std_video_view layout and answers the
 * resume and track dialogs.
 */
public class PlayerActivity extends android.support.v4.app.i implements
        VideoPlayerHelper.ResumeDialogFragment.ResumeListener,
        MediaController.AudioTrackDialog.AudioTrackListener,
        MediaController.SubtitleTrackDialog.SubtitleTrackListener {
    VideoPlayerHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept current by onConfigurationChanged as well, so readers of PlayerSettings see the
        // live orientation.
        PlayerSettings.orientation = getResources().getConfiguration().orientation;
        View rootView = getLayoutInflater().inflate(Resources.Layout.std_video_view, null);
        setContentView(rootView);
        helper = new VideoPlayerHelper(savedInstanceState, rootView,
                rootView.findViewById(Resources.Id.surface_view), this, getIntent()) {
            @Override
            public void onPlaybackError() {
                new AlertDialog.Builder(PlayerActivity.this)
                        .setTitle(Resources.String.error_dialog_title)
                        .setMessage(Resources.String.playback_failed)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }

            @Override
            public void onStopRequested() {
                if (getIntent().getBooleanExtra("android.intent.extra.finishOnCompletion", false)) {
                    finish();
                }
            }
        };
        // Called only after the helper exists, so the anonymous overrides are in place for
        // anything it triggers.
        helper.onViewReady();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PlayerSettings.orientation = newConfig.orientation;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MediaPlaybackService service = helper.service;
        // -1 marks that no service was bound; the position is narrowed to int.
        outState.putInt("PositionWhenPaused", service != null ? (int) service.getPosition() : -1);
        outState.putBoolean("WasPlayingWhenPaused", service != null && service.playing);
    }

    @Override
    protected void onDestroy() {
        helper.loadTask = null;
        helper.progressHandler.hideProgress();
        helper.stopService();
        // The unbind only happens while a binding is marked pending.
        if (helper.bindingPending) {
            unbindService(helper.serviceConnection);
        }
        unregisterReceiver(helper.screenOffReceiver);
        // Receivers are removed before super.onDestroy, while the activity is still a valid
        // context.
        android.support.v4.a.f.a(this).a(helper.playbackReceiver);
        super.onDestroy();
    }

    @Override
    public void onResumePlayback(long position) {
        // The position is set first so play starts from it; play does nothing until the player is
        // prepared.
        helper.service.seekTo(position);
        helper.service.play();
    }

    @Override
    public void onRestartPlayback() {
        // Starts over from 0 instead of the saved bookmark.
        helper.service.seekTo(0);
        helper.service.play();
    }

    @Override
    public void onCancelled() {
        finish();
    }

    @Override
    public void onAudioTrackSelected(int selected) {
        helper.service.player.selectAudioTrack(selected);
    }

    @Override
    public void onSubtitleTrackSelected(int selected) {
        // The dialog's choice is shifted down by one: choice 0 becomes -1, which PlatformPlayer
        // treats as turning subtitles off, and choice 2 selects subtitle track 1.
        helper.service.player.selectSubtitleTrack(selected - 1);
    }
}
