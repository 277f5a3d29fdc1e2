/*
 * Works as a manual launcher rather than a check, and asserts nothing, so it passes whatever the
 * list shows. It grants storage permission and copies any directory tree named by the videos
 * property into the first storage path. It then starts VideoPlayerActivity and waits with
 * VideoListTest.await, each wait capped at about 10 s of real time. After that it prints every
 * row, or the empty message, and writes a PNG of the window.
 */
package com.zaltedor.yxsvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltedor.common.R;
import com.zaltedor.storage.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Starts the app in its host, Robolectric, as a user would: the videos of the folder given by
 * -Dvideos=DIR are copied into the storage, the list is printed and a screenshot is saved to
 * target/launch.png. Run only by name: mvn -q test -Dtest=Launch -Dvideos=DIR
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		String videos = System.getProperty("videos");
		if (videos != null) {
			Path from = Paths.get(videos);
			Path to = Paths.get(StoragePaths.getStoragePaths(app)[0]);
			try (Stream<Path> files = Files.walk(from)) {
				// Files.walk yields the start directory first, mapped onto to itself, so each
				// target directory exists before files are copied into it; a file already present
				// at the target makes Files.copy throw FileAlreadyExistsException.
				for (Path file : (Iterable<Path>) files::iterator) {
					Path target = to.resolve(from.relativize(file).toString());
					if (Files.isDirectory(file)) {
						Files.createDirectories(target);
					} else {
						Files.copy(file, target);
					}
				}
			}
		}
		VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
		ListView list = ((VideoListFragmentBase) activity.getFragmentManager().findFragmentById(android.R.id.content)).c();
		// Waits until the file manager is no longer locked and the list's container is on screen.
		VideoListTest.await(() -> !FileManager.getInstance().isLocked() && ((View) list.getParent()).isShown());
		// Measured in wall-clock time; await keeps running the looper meanwhile.
		long settled = System.currentTimeMillis() + 1000; // the loader's last reload
		VideoListTest.await(() -> System.currentTimeMillis() > settled);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh through the adapter instead of being read from the
			// ListView's children.
			View row = list.getAdapter().getView(i, null, list);
			System.out.println(((TextView) row.findViewById(R.id.file_name)).getText() + "  "
					+ ((TextView) row.findViewById(R.id.total_duration)).getText());
		}
		if (list.getAdapter().isEmpty()) {
			System.out.println(((TextView) list.getEmptyView()).getText());
		}
		View decor = activity.getWindow().getDecorView();
		// Uses the decor view's size after setup; a zero width or height makes createBitmap throw.
		Bitmap screenshot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screenshot));
		new File("target").mkdirs();
		try (FileOutputStream os = new FileOutputStream("target/launch.png")) {
			// PNG is lossless, so the quality argument has no effect.
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("screenshot: target/launch.png");
	}
}
