/*
 * Plays clips through PlayerActivity and MediaPlaybackService with the shadow MediaPlayer acting
 * as the device. clip writes a small file and registers its length, and open starts a player and
 * fires its surface callbacks. play waits until the service is playing, and leave destroys
 * players, then, when all of them go, waits for the service to stop. The tests cover starting from
 * a list row, the resume offer on reopening, recreation, the end of a clip, playback errors,
 * screen-off and a second video replacing the first. run advances the fake clock, which moves the
 * shadow player's position.
 */
package com.zaltedor.yxsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.zaltedor.common.R;
import com.zaltedor.storage.StoragePaths;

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

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Playback through the player activity and its service, with the shadow MediaPlayer as the device. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * The extra the player reads to decide whether to close when the clip ends.
	 */
	private static final String FINISH = "android.intent.extra.finishOnCompletion";
	private Application app;
	private File root;
	private VideoPlayerActivity listActivity;
	/**
	 * Every player a test opened, so leave can end the ones still alive.
	 */
	private final List<ActivityController<PlayerActivity>> players = new ArrayList<>();

	@Before
	public void setUp() {
		// Makes Robolectric really bind the service, so player.helper.service is a live instance;
		// leaveAll clears the property.
		System.setProperty("robolectric.bindRealServices", "true");
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		root = new File(StoragePaths.getStoragePaths(app)[0]);
	}

	@After
	public void leaveAll() {
		leave(false);
		System.clearProperty("robolectric.bindRealServices");
	}

	/** A video file of ms length that the device can play. */
	private File clip(File dir, String name, int ms) throws IOException {
		// Ten zero bytes are enough: what the device plays is set by the media info registered for
		// this path.
		File file = VideoListTest.video(dir, name, 10);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
		return file;
	}

	private Intent view(File file) {
		return new Intent(app.getPackageName() + ".action.VIEW", Uri.fromFile(file));
	}

	/** Starts the player; the window system then creates its surface. */
	private PlayerActivity open(Intent intent) {
		ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		players.add(player);
		// Fired after setup, once the activity has registered its SurfaceHolder callbacks.
		return surfaceCreated(player.get());
	}

	/** The window system's part: the player's surface is created. */
	static PlayerActivity surfaceCreated(PlayerActivity player) {
		SurfaceView surface = player.findViewById(R.id.surface_view);
		// Iterates over a copy, so a callback that adds or removes callbacks can't disturb the
		// loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(surface.getHolder());
		}
		return player;
	}

	private MediaPlaybackService play(Intent intent) {
		PlayerActivity player = open(intent);
		VideoListTest.await(() -> player.helper.service != null && player.helper.service.playing);
		assertTrue(player.helper.service.playing);
		return player.helper.service;
	}

	/** The system ends the finishing players, or all of them (the user leaves). */
	private void leave(boolean finishingOnly) {
		for (ActivityController<PlayerActivity> player : players) {
			// Skips destroyed players; with finishingOnly, only players that are finishing are
			// ended.
			if (!player.get().isDestroyed() && (player.get().isFinishing() || !finishingOnly)) {
				player.pause().stop().destroy();
			}
		}
		// When every player is left, waits until the service reports it has stopped, so the next
		// open starts a fresh one.
		VideoListTest.await(() -> finishingOnly || !MediaPlaybackService.isRunning());
	}

	private static void run(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private AlertDialog dialogAfter(Dialog previous) {
		// Waits for a different dialog object that is also showing; previous is the dialog from an
		// earlier step, or null at first.
		VideoListTest.await(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private ListView list() {
		listActivity = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
		return ((VideoListFragmentBase) listActivity.getFragmentManager().findFragmentById(android.R.id.content)).c();
	}

	@Test
	public void tappingARowPlaysItsVideo() throws IOException {
		clip(new File(root, "Movies"), "clip.mp4", 60000);
		ListView list = list();
		VideoListTest.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// A null view is enough here; the click carries position and id.
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		Intent intent = shadowOf(listActivity).getNextStartedActivity();
		// The row opens the provider's item Uri, the table Uri plus the row id, not the file path.
		assertEquals(MediaContract.VideoContract.VideoMedia.getCurrentVideoUri() + "/" + list.getAdapter().getItemId(0),
				intent.getData().toString());
		MediaPlaybackService service = play(intent);
		assertEquals(60000, service.getDuration());
		long at = service.getPosition();
		run(5);
		// 5 s of fake time moves the shadow position by exactly 5000 ms.
		assertEquals(at + 5000, service.getPosition());
	}

	@Test
	public void reopeningOffersToResumeRestartOrClose() throws IOException {
		File clip = clip(new File(root, "Movies"), "clip.mp4", 60000);
		MediaPlaybackService service = play(view(clip));
		run(20);
		long left = service.getPosition();
		// Leaving after 20 s stores the position that the next open offers to resume from.
		leave(false);

		PlayerActivity player = open(view(clip));
		AlertDialog dialog = dialogAfter(null);
		assertEquals(app.getString(R.string.resume_playing_title), shadowOf(dialog).getTitle().toString());
		// The message carries that position, formatted by the same helper the list uses, e.g.
		// 20000 ms as "00:20".
		assertEquals(String.format(app.getString(R.string.resume_playing_message), VideoPlayerHelper.formatTime(app, (int) left)),
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		VideoListTest.await(() -> player.helper.service.playing);
		// Resuming continues from at least where it left off.
		assertTrue(player.helper.service.getPosition() >= left);
		leave(false);

		PlayerActivity restarted = open(view(clip));
		dialog = dialogAfter(dialog);
		// The negative button starts over, so the position is below left.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		VideoListTest.await(() -> restarted.helper.service.playing);
		assertTrue(restarted.helper.service.getPosition() < left);
		run(5);
		leave(false);

		PlayerActivity cancelled = open(view(clip));
		// Backing out cancels the dialog, and that finishes the player.
		dialogAfter(dialog).onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void aRecreatedPlayerGoesOnFromWhereItWas() throws IOException {
		MediaPlaybackService service = play(view(clip(new File(root, "Movies"), "clip.mp4", 60000)));
		run(20);
		long at = service.getPosition();
		// recreate builds a new activity instance, whose surface has to be created again.
		PlayerActivity player = surfaceCreated(players.get(0).recreate().get());
		VideoListTest.await(() -> player.helper.service != null && player.helper.service.playing);
		// A recreated player goes on without a resume offer.
		assertEquals(null, ShadowDialog.getLatestDialog());
		run(1);
		assertTrue(player.helper.service.getPosition() >= at);
	}

	@Test
	public void noResumeOfferWithinTenSecondsOfTheEnd() throws IOException {
		File clip = clip(new File(root, "Movies"), "clip.mp4", 60000);
		MediaPlaybackService service = play(view(clip));
		// 51 s into a 60 s clip leaves 9 s, inside the last ten seconds, so reopening offers
		// nothing and starts near 0.
		run(51);
		leave(false);
		service = play(view(clip));
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertTrue(service.getPosition() < 5000);
	}

	@Test
	public void videoFromAnotherAppPlaysAndIsImported() throws IOException {
		// A file outside the storage root, opened with the platform's ACTION_VIEW as another app
		// would open it.
		File shared = clip(Files.createTempDirectory("other-app").toFile(), "shared.mp4", 60000);
		play(new Intent(Intent.ACTION_VIEW, Uri.fromFile(shared)));
		// The import is taken as done once the file manager is no longer locked.
		VideoListTest.await(() -> !FileManager.getInstance().isLocked());
		assertTrue(new File(FileManager.getTargetPath(root.getPath()), "shared.mp4").exists());
		leave(false);
		ListView list = list();
		VideoListTest.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void unplayablePathEndsInTheErrorDialogWhichClosesThePlayer() {
		PlayerActivity player = open(view(new File(root, "broken.mp4")));
		AlertDialog dialog = dialogAfter(null);
		assertEquals(app.getString(R.string.error_dialog_title), shadowOf(dialog).getTitle().toString());
		assertEquals(app.getString(R.string.playback_failed), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isFinishing());
	}

	@Test
	public void atTheEndThePlayerClosesOnlyIfAskedAndTheBookmarkIsCleared() throws IOException {
		// A 30 s clip left at 10 s: resuming and then running 21 s passes its end, since 10 + 21 >
		// 30.
		File clip = clip(new File(root, "Movies"), "clip.mp4", 30000);
		play(view(clip));
		run(10);
		leave(false);

		PlayerActivity staying = open(view(clip).putExtra(FINISH, false));
		dialogAfter(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		VideoListTest.await(() -> staying.helper.service.playing);
		run(21);
		assertFalse(staying.helper.service.playing);
		// With the extra false, playback stops at the end but the activity stays open.
		assertFalse(staying.isFinishing());
		Dialog last = ShadowDialog.getLatestDialog();
		leave(false);

		PlayerActivity closing = open(view(clip).putExtra(FINISH, true));
		VideoListTest.await(() -> closing.helper.service != null && closing.helper.service.playing);
		// No new dialog: completing the clip cleared its resume point, so there is nothing to
		// offer.
		assertSame(last, ShadowDialog.getLatestDialog());
		// 31 s covers the whole 30 s clip from its start; with the extra true, the activity
		// finishes.
		run(31);
		assertTrue(closing.isFinishing());
	}

	@Test
	public void screenOffPausesPlaybackInPortrait() throws IOException {
		MediaPlaybackService service = play(view(clip(new File(root, "Movies"), "clip.mp4", 60000)));
		// Sent through the application; the receivers see it once the main looper idles.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(service.playing);
	}

	@Test
	public void openingASecondVideoEndsTheFirstPlayer() throws IOException {
		MediaPlaybackService first = play(view(clip(new File(root, "Movies"), "one.mp4", 60000)));
		PlayerActivity firstPlayer = players.get(0).get();
		PlayerActivity second = open(view(clip(new File(root, "Movies"), "two.mp4", 70000)));
		// Opening the second player makes the first one finish; leave(true) then ends only that
		// one, so the second keeps running.
		VideoListTest.await(firstPlayer::isFinishing);
		leave(true);
		VideoListTest.await(() -> second.helper.service != null && second.helper.service.playing);
		// A new service instance serves the second clip, with its 70000 ms length.
		assertNotSame(first, second.helper.service);
		assertEquals(70000, second.helper.service.getDuration());
	}
}
