/*
 * Drives the player's on-screen controls end to end. Before each test a PlayerActivity starts on a
 * 60000 ms clip known to the shadow MediaPlayer; the test waits for the bound MediaPlaybackService
 * and fires the surface callbacks. Tests then act through touches, clicks and key events while
 * idle advances the main looper's fake clock. Results are read back from the service's playing
 * flag and position, from view visibility and drawables, and from fields of the controller and the
 * seek bar. Timings such as the controls' auto-hide and the playback position follow from the
 * milliseconds handed to idle.
 */
package com.zaltedor.yxsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zaltedor.resources.Resources;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The playback controls on a playing 60 s video, in touch mode. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	private ActivityController<PlayerActivity> player;
	private PlayerActivity activity;
	private MediaController controller;
	private MediaPlaybackService service;

	@Before
	public void play() throws Exception {
		// Makes Robolectric really bind the app's service, so activity.helper.service becomes a
		// live MediaPlaybackService; close clears it again.
		System.setProperty("robolectric.bindRealServices", "true");
		// 60000 ms long: the seek bar checks rely on it, with bar positions equal to milliseconds
		// divided by 60.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/clip.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Intent intent = new Intent("com.zaltedor.yxsvideoplayer.action.VIEW", Uri.parse("file:///sdcard/clip.mp4"));
		// a phone's screen: in touch mode
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		activity = player.get();
		// The bind may need real time as well as looper time, so each of up to 200 rounds sleeps
		// 10 ms and idles 10 ms.
		for (int i = 0; i < 200 && activity.helper.service == null; i++) {
			Thread.sleep(10);
			idle(10);
		}
		// the window's surface comes up
		PlaybackTest.surfaceCreated(activity);
		idle(10);
		controller = activity.helper.controller;
		service = activity.helper.service;
		assertTrue(service.playing);
	}

	@After
	public void close() {
		// Runs the activity through its normal shutdown order before the system property is
		// cleared.
		player.pause().stop().destroy();
		idle(10);
		System.clearProperty("robolectric.bindRealServices");
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Meta state 0; x and y are in v's own coordinates, since the event goes straight to v.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 10, 10);
		touch(v, MotionEvent.ACTION_UP, 10, 10);
	}

	private static int image(ImageView v) {
		// The resource id the drawable was created from, so an icon can be compared with
		// Resources.Drawable ids.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tapShowsAndHidesControlsAndPlayPauseToggles() {
		View controls = view(Resources.Id.controll_root);
		assertEquals(View.VISIBLE, controls.getVisibility());
		// 10 s without input is enough for the controls to hide by themselves.
		idle(10000);
		assertEquals(View.GONE, controls.getVisibility());
		// Each tap on the parent view toggles the controls: shown, then hidden again.
		tap(controller.parentView);
		assertEquals(View.VISIBLE, controls.getVisibility());
		tap(controller.parentView);
		assertEquals(View.GONE, controls.getVisibility());

		ImageButton pause = view(Resources.Id.pause);
		assertEquals(Resources.Drawable.ic_media_pause, image(pause));
		// The same button pauses and resumes, and its icon shows the action the next click will
		// do.
		pause.performClick();
		idle(10);
		assertFalse(service.playing);
		assertEquals(Resources.Drawable.ic_media_play, image(pause));
		pause.performClick();
		idle(10);
		assertTrue(service.playing);
		assertEquals(Resources.Drawable.ic_media_pause, image(pause));
	}

	private boolean key(int code) {
		// Only the DOWN event's result is returned; the UP is sent as well so the activity sees a
		// whole key press.
		boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(10);
		return handled;
	}

	@Test
	public void keysPlayPauseAndBackHidesControlsBeforeClosing() {
		idle(10000);
		tap(controller.parentView);
		View controls = view(Resources.Id.controll_root);
		// Keys are tested in touch mode, the phone case set up in play.
		assertTrue(controls.isInTouchMode());
		assertTrue(key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		assertFalse(service.playing);
		assertTrue(key(KeyEvent.KEYCODE_HEADSETHOOK));
		assertTrue(service.playing);
		assertTrue(key(KeyEvent.KEYCODE_SPACE));
		assertFalse(service.playing);
		// STOP leaves playback paused and the activity running.
		assertTrue(key(KeyEvent.KEYCODE_MEDIA_STOP));
		assertFalse(service.playing);
		// The first BACK hides the visible controls and is consumed; only the second one finishes
		// the activity.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, controls.getVisibility());
		assertFalse(activity.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void controlsHideAndComeBackAcrossAServiceDisconnect() {
		View controls = view(Resources.Id.controll_root);
		// After the disconnect, a tap no longer brings the controls up.
		activity.helper.serviceConnection.onServiceDisconnected(null);
		tap(controller.parentView);
		assertEquals(View.GONE, controls.getVisibility());
		// Reconnects to the same service through its own binder, with bindingPending set first as
		// during a bind; the controls then come back without a tap.
		activity.helper.bindingPending = true;
		activity.helper.serviceConnection.onServiceConnected(null, service.onBind(null));
		idle(10);
		assertEquals(View.VISIBLE, controls.getVisibility());
	}

	@Test
	public void jogRewindFastForwardAndSliderSeek() {
		// touching the dial pauses; a quarter turn clockwise is 250 ms
		JogDial jog = view(Resources.Id.jog);
		// The touch points sit on the dial's right, bottom, left and top edges, so each step is a
		// quarter turn.
		float w = jog.getWidth(), h = jog.getHeight();
		touch(jog, MotionEvent.ACTION_DOWN, w, h / 2);
		assertFalse(service.playing);
		long p = service.getPosition();
		touch(jog, MotionEvent.ACTION_MOVE, w / 2, h);
		// turned while that seek runs: kept and applied by the next turn
		touch(jog, MotionEvent.ACTION_MOVE, 0, h / 2);
		idle(10);
		// Only the first quarter turn has landed so far: p + 250, within 1 ms.
		assertEquals(p + 250, service.getPosition(), 1);
		touch(jog, MotionEvent.ACTION_MOVE, w / 2, 0);
		touch(jog, MotionEvent.ACTION_UP, w / 2, 0);
		idle(10);
		// The kept quarter turn and this one are applied together: 250 + 2 × 250 = 750 ms past p,
		// within 2 ms.
		assertEquals(p + 750, service.getPosition(), 2);
		// Three quarter turns from the first touch: 3 × 90 = 270 degrees.
		assertEquals(270, jog.angle, 0.01);

		p = service.getPosition();
		view(Resources.Id.ffwd).performClick();
		idle(10);
		// Fast-forward then rewind move by the same SEEK_DELTA_MS, so the position ends exactly at
		// p.
		assertEquals(p + PlayerBase.SEEK_DELTA_MS, service.getPosition());
		view(Resources.Id.rew).performClick();
		idle(10);
		assertEquals(p, service.getPosition());

		// a drag that outruns the seek: only its newest position follows
		CustomSeekBar bar = view(Resources.Id.mediacontroller_progress);
		int y = bar.getHeight() / 2;
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 4, y);
		touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2, y);
		touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * 3 / 4, y);
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 3 / 4, y);
		// Bar positions are milliseconds divided by 60, so a progress of 750 means 45000 ms.
		long end = 60L * bar.getProgress();
		// Before the looper runs, only the newest drag position is pending; the earlier ones were
		// replaced.
		assertEquals(end, controller.pendingSeekPos);
		idle(10);
		assertEquals(end, service.getPosition());
		// Tracking ends with the UP touch.
		assertFalse(controller.tracking);
	}

	@Test
	public void abLoopRepeatsAndLongPressResets() {
		CustomSeekBar bar = view(Resources.Id.mediacontroller_progress);
		// Defaults: A at the bar's start (0) and B at its end (1000).
		assertEquals(0, bar.positionA);
		assertEquals(1000, bar.positionB);
		idle(5000);
		long a = service.getPosition();
		view(Resources.Id.set_a).performClick();
		idle(5000);
		long b = service.getPosition();
		view(Resources.Id.set_b).performClick();
		view(Resources.Id.repeat).performClick();
		// Loop points are stored in bar units using integer division, e.g. 5000 ms gives 83.
		assertEquals(a / 60, bar.positionA);
		assertEquals(b / 60, bar.positionB);
		// 6 s more with repeat on would pass B, so the position must have jumped back into [a, b).
		idle(6000);
		long pos = service.getPosition();
		assertTrue(pos + " in A-B", pos >= a && pos < b);

		// Long presses put A and B back to their defaults.
		view(Resources.Id.set_a).performLongClick();
		view(Resources.Id.set_b).performLongClick();
		assertEquals(0, bar.positionA);
		assertEquals(1000, bar.positionB);
	}

	@Test
	public void volumeSliderSetsMusicVolume() {
		VerticalSeekBar bar = view(Resources.Id.volume_seekbar);
		ImageView image = view(Resources.Id.volume_image);
		AudioManager audio = activity.getSystemService(AudioManager.class);
		// Touching the top (y 0) sets the music stream to its maximum, and the icon's level
		// follows the bar's value.
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2, 0);
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2, 0);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(bar.getMax(), image.getDrawable().getLevel());
		// At the bottom, the DOWN alone already sets the volume to 0, without an UP.
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2, bar.getHeight());
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0, image.getDrawable().getLevel());
	}

	@Test
	public void trackButtonsOpenNoPickerWithoutTracks() {
		// Robolectric's MediaPlayer reports no tracks, and a picker needs a track to choose
		view(Resources.Id.audio_track).performClick();
		view(Resources.Id.subtitle_track).performClick();
		idle(10);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void loopPointsAreClamped() {
		PlayerBase points = service.player;
		// A B of 500 ms comes back raised to SEEK_DELTA_MS.
		assertEquals(PlayerBase.SEEK_DELTA_MS, points.setPointB(500));
		// A stays SEEK_DELTA_MS before the end, and B past it moves to the end
		assertEquals(58000, points.setPointA(59000));
		assertEquals(60000, points.pointB);
		// B before A resets A
		assertEquals(30000, points.setPointB(30000));
		assertEquals(0, points.pointA);
	}

	@Test
	public void formatsTimes() {
		// 3725000 ms is 1 h 2 min 5 s. 65999 ms truncates to 65 s; the controller pads it to the
		// 7-character width of an hour format, "  01:05", while the helper adds no padding.
		assertEquals("1:02:05", controller.formatTime(3725000));
		assertEquals("  01:05", controller.formatTime(65999));
		assertEquals("1:02:05", VideoPlayerHelper.formatTime(activity, 3725000));
		assertEquals("01:05", VideoPlayerHelper.formatTime(activity, 65999));
	}
}
