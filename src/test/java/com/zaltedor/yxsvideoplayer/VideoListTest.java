/*
 * Starts VideoPlayerActivity against files the test writes under the storage root and checks the
 * list the scan produces. It covers which files count as videos, how rows show names, durations
 * and thumbnails, and what refresh, exclude, share, details and the settings screen change. start
 * builds the activity and waits through await until the file manager is unlocked, the list is
 * shown and the row count matches. await and video are also used by PlaybackTest and Launch, to
 * wait and to create files.
 */
package com.zaltedor.yxsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltedor.common.R;
import com.zaltedor.storage.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The video list as the app shows it from its start: scan, refresh and the context menu. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
	private Application app;
	private File root;
	private VideoPlayerActivity activity;
	private ListView list;

	@Before
	public void grantStorage() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		root = new File(StoragePaths.getStoragePaths(app)[0]);
	}

	/** Runs the main looper, in fake and real time, until done holds or 10 s have passed. */
	static void await(BooleanSupplier done) {
		// At most 500 rounds, about 10 s of real sleep and 100 s of fake time; it returns quietly
		// when time runs out, so callers assert afterwards.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt becomes a test failure instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	static File video(File dir, String name, int size) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream os = new FileOutputStream(file)) {
			// The content is size zero bytes; whether the scan lists the file rests on its
			// extension, as scanRules shows.
			os.write(new byte[size]);
		}
		return file;
	}

	/** Starts the app and waits until the list shows rows rows (or the empty message). */
	private void start(int rows) {
		activity = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
		list = ((VideoListFragmentBase) activity.getFragmentManager().findFragmentById(android.R.id.content)).c();
		awaitRows(rows);
	}

	private void awaitRows(int rows) {
		// The count only counts once scanning has released its lock and the list is on screen, so
		// an earlier partial load isn't taken as final.
		await(() -> !FileManager.getInstance().isLocked() && ((View) list.getParent()).isShown()
				&& list.getAdapter().getCount() == rows);
		// Repeated after await, since await gives up without failing.
		assertEquals(rows, list.getAdapter().getCount());
	}

	private String title(int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.file_name)).getText().toString();
	}

	private void contextItem(int itemId, int position) {
		// Built by hand with a null view, as a long press would supply it, so the handler finds
		// the row's position and id.
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position,
				list.getAdapter().getItemId(position));
		// Dispatched as a context-menu selection on the activity itself.
		activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		// Runs whatever the selection posted, such as a dialog or a started activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startListsScannedVideosButCamera() throws IOException {
		File clip = video(new File(root, "Movies"), "clip.mp4", 10);
		// 65000 ms is shown in the row as "01:05".
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
		video(new File(root, "Movies"), "another.mkv", 10);
		// A .jpg with the video's base name becomes its thumbnail, 8 px wide here.
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", new File(root, "Movies/another.jpg"));
		// Under DCIM/Camera the clip is left out, and notes.txt isn't a video, so two rows remain.
		video(new File(root, "DCIM/Camera"), "camera.mp4", 10);
		video(root, "notes.txt", 10);
		start(2);

		// The rows come out as "another" first, then "clip".
		View another = list.getAdapter().getView(0, null, list);
		assertEquals("another", ((TextView) another.findViewById(R.id.file_name)).getText().toString());
		assertEquals(8, ((BitmapDrawable) ((ImageView) another.findViewById(R.id.thumbnail)).getDrawable()).getBitmap().getWidth());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("clip", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
		assertEquals("01:05", ((TextView) row.findViewById(R.id.total_duration)).getText().toString());
		// Without a matching jpg, the row shows the default_video drawable, compared by width.
		int defaultWidth = android.graphics.BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_video).getWidth();
		assertEquals(defaultWidth, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.thumbnail)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void videosOnEachVolumeNamedInTheEnvironmentAreListed() throws IOException {
		// SECONDARY_STORAGE lists volumes separated by ":"; this test needs at least two.
		String[] volumes = System.getenv("SECONDARY_STORAGE").split(":");
		File sd = video(new File(volumes[0], "Movies"), "sd.mp4", 10);
		File usb = video(new File(volumes[1], "Movies"), "usb.mp4", 10);
		try {
			start(2);
		} finally {
			sd.delete();
			usb.delete();
		}
	}

	@Test
	public void withoutPermissionNothingIsScannedAndTheEmptyMessageShows() throws IOException {
		// Permission is denied before start, so the clip written next is never listed.
		shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		video(new File(root, "Movies"), "clip.mp4", 10);
		start(0);
		assertTrue(list.getEmptyView().isShown());
		assertEquals(activity.getString(R.string.empty_message), ((TextView) list.getEmptyView()).getText().toString());
	}

	@Test
	public void refreshAddsNewVideosAndDropsDeletedOnes() throws IOException {
		File old = video(new File(root, "Movies"), "old.mp4", 10);
		start(1);
		assertTrue(old.delete());
		video(new File(root, "Movies"), "new.mp4", 10);
		video(new File(root, "Movies"), "newer.mp4", 10);
		// The options menu is built into a RoboMenu, and its refresh item is clicked by title.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		((RoboMenuItem) menu.findMenuItem(activity.getString(R.string.menu_refresh))).click();
		awaitRows(2);
		// old.mp4 is gone, and "new" comes before "newer".
		assertEquals("new", title(0));
	}

	@Test
	public void excludedVideoLeavesTheListAndStaysOutAfterRefresh() throws IOException {
		video(new File(root, "Movies"), "a.mp4", 10);
		video(new File(root, "Movies"), "b.mp4", 10);
		start(2);
		// Exclude asks for confirmation; the positive button confirms it.
		contextItem(R.id.menu_item_exclude, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitRows(1);
		// A full rescan keeps the excluded row out, leaving only b.
		FileManager.getInstance().refresh(activity);
		awaitRows(1);
		assertEquals("b", title(0));
	}

	@Test
	public void shareSendsTheVideoAndItsThumbnail() throws IOException {
		File clip = video(new File(root, "Movies"), "clip.mp4", 10);
		// The jpg beside the clip is its thumbnail and is sent as the second stream.
		File thumbnail = video(new File(root, "Movies"), "clip.jpg", 10);
		start(1);
		contextItem(R.id.menu_item_share, 0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Two files go out as a SEND_MULTIPLE wrapped in a chooser.
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Uri.fromFile(clip), streams.get(0));
		assertEquals(Uri.fromFile(thumbnail), streams.get(1));
	}

	@Test
	public void detailsShowPathGroupedSizeAndDate() throws IOException {
		// 1234567 bytes appear with grouping separators as "1,234,567".
		File clip = video(new File(root, "Movies"), "clip.mp4", 1234567);
		start(1);
		contextItem(R.id.menu_item_details, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = shadowOf(dialog).getMessage().toString();
		assertEquals("clip", shadowOf(dialog).getTitle().toString());
		assertTrue(message, message.contains(clip.getPath()));
		assertTrue(message, message.contains("1,234,567"));
		assertTrue(message, message.contains(android.text.format.DateFormat.getMediumDateFormat(activity)
				.format(new java.util.Date(clip.lastModified()))));
	}

	private boolean tapFinishesOnCompletion() {
		// A row click starts the player with the package's VIEW action, and the boolean extra
		// carries the completion choice.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(activity.getPackageName() + ".action.VIEW", view.getAction());
		return view.getBooleanExtra("android.intent.extra.finishOnCompletion", false);
	}

	@Test
	public void settingsChoiceDecidesFinishOnCompletionAndSurvivesRestart() throws IOException {
		video(new File(root, "Movies"), "clip.mp4", 10);
		start(1);
		assertFalse(tapFinishesOnCompletion());
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		((RoboMenuItem) menu.findMenuItem(activity.getString(R.string.menu_settings))).click();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		((CheckBoxPreference) settings.findPreference(settings.getString(R.string.pref_playback_comp_action_key))).setChecked(true);
		assertTrue(tapFinishesOnCompletion());

		// Resets the static value to what a fresh process would hold, so the next start has to
		// read the saved setting.
		PlayerSettings.completionAction = 0; // a new process
		start(1);
		assertTrue(tapFinishesOnCompletion());
	}

	@Test
	public void scanRules() throws IOException {
		assertTrue(FileManager.isVideoFile("a.MP4"));
		assertFalse(FileManager.isVideoFile("a.txt"));
		// A bare extension with no name before it is not a video.
		assertFalse(FileManager.isVideoFile("mp4"));
		// Only the last dot, in the file name, is replaced; a name without an extension gets
		// ".jpg" appended.
		assertEquals("/x/a.b/c.jpg", FileManager.getThumbnailPath("/x/a.b/c.mkv"));
		assertEquals("/x/a.b/c.jpg", FileManager.getThumbnailPath("/x/a.b/c"));
	}
}
