package com.zaltedor.yxsvideoplayer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import com.zaltedor.storage.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps the video table in step with the video files on the storage roots. Scans and imports run
 * one at a time on a background worker.
 */
public final class FileManager {
	/**
	 * These are compared with the lowercased text after the last dot, so entries must stay
	 * lowercase.
	 */
	private static final String[] VIDEO_EXTENSIONS = {
			"3gp", "asf", "avi", "flv", "m2ts", "m4v", "mkv", "mov", "mp4", "mpeg", "mpg", "mts", "ts", "webm", "wmv"
	};

	private static final FileManager instance = new FileManager();
	/**
	 * Created by the first submit under the class lock and shared by every task after that.
	 */
	private static volatile ExecutorService worker;
	/** Scans and imports that are queued or running. */
	private final AtomicInteger busy = new AtomicInteger();

	public static FileManager getInstance() {
		return instance;
	}

	/** Whether the background worker is up. */
	public static boolean isRunning() {
		return worker != null;
	}

	/** Whether a scan or an import is in progress. */
	public boolean isLocked() {
		return busy.get() > 0;
	}

	/**
	 * The player's native engine is not part of this build: playback hands on to the platform's
	 * MediaPlayer, so there is nothing to load.
	 */
	public static boolean loadNativeLibraries(Context context) {
		return true;
	}

	public static boolean isVideoFile(String name) {
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return false;
		}
		String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
		for (String known : VIDEO_EXTENSIONS) {
			if (known.equals(extension)) {
				return true;
			}
		}
		return false;
	}

	/** The video's path with its extension replaced by ".jpg". */
	public static String getThumbnailPath(String path) {
		int dot = path.lastIndexOf('.');
		// A dot only starts the extension when it comes after the last '/'. So "/a.b/c" gives
		// "/a.b/c.jpg" and "/d/v.mp4" gives "/d/v.jpg".
		return (dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + ".jpg";
	}

	/** The folder under a storage root that imported videos go to. */
	public static String getTargetPath(String root) {
		return new File(root, getTargetName(root)).getPath();
	}

	/**
	 * The folder name is the same whatever the root.
	 */
	public static String getTargetName(String root) {
		return Environment.DIRECTORY_MOVIES;
	}

	private void submit(Runnable task) {
		// Counted before queueing, so isLocked is true from this call until the task ends, even if
		// the task throws.
		busy.incrementAndGet();
		// The class lock makes two first calls create one executor. Being single-threaded, it runs
		// tasks one at a time in the order submitted.
		synchronized (FileManager.class) {
			if (worker == null) {
				worker = Executors.newSingleThreadExecutor();
			}
		}
		worker.execute(() -> {
			try {
				task.run();
			} finally {
				busy.decrementAndGet();
			}
		});
	}

	/** Scans the storage roots: new video files are added, rows whose file is gone are deleted. */
	public void refresh(Context context) {
		// The application context, so the queued task holds no activity.
		final Context appContext = context.getApplicationContext();
		submit(() -> scan(appContext));
	}

	private void scan(Context context) {
		// Without permission nothing is scanned, deleted or inserted.
		if (!StoragePaths.hasStoragePermission(context)) {
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		Uri table = MediaContract.VideoContract.VideoMedia.getCurrentVideoUri();
		Set<String> known = new HashSet<>();
		Cursor cursor = resolver.query(table, new String[]{"_data"}, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows whose file is gone are deleted as they are read. The rest seed known so
				// they are not inserted again.
				if (new File(path).exists()) {
					known.add(path);
				} else {
					resolver.delete(table, "_data = ?", new String[]{path});
				}
			}
			cursor.close();
		}
		List<File> found = new ArrayList<>();
		for (String root : StoragePaths.getStoragePaths(context)) {
			collect(new File(root), found);
		}
		for (File file : found) {
			// add is false for a path already in the table or found twice, so each path is
			// inserted once.
			if (known.add(file.getPath())) {
				resolver.insert(table, describe(context, file));
			}
		}
	}

	private static void collect(File dir, List<File> found) {
		File[] files = dir.listFiles();
		// listFiles gives null for an unreadable folder or a non-folder, which is then skipped.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Hidden files and folders are skipped, along with everything under them.
			if (file.getName().startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				collect(file, found);
			} else if (isVideoFile(file.getName())) {
				found.add(file);
			}
		}
	}

	/** The row of a video file; its thumbnail is made from a frame when there is none yet. */
	private static ContentValues describe(Context context, File file) {
		String name = file.getName();
		ContentValues values = new ContentValues();
		values.put("title", name.substring(0, name.lastIndexOf('.')));
		values.put("_data", file.getPath());
		values.put("_size", file.length());
		values.put("datetaken", file.lastModified());
		values.put("videoholder", file.getParentFile().getName());
		File thumbnail = new File(getThumbnailPath(file.getPath()));
		// Stays 0 when the duration cannot be read.
		long duration = 0;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getPath());
			String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (length != null) {
				duration = Long.parseLong(length);
			}
			// An existing thumbnail is kept; only a missing one is made from a frame.
			if (!thumbnail.exists()) {
				Bitmap frame = retriever.getFrameAtTime();
				if (frame != null) {
					try (OutputStream os = new FileOutputStream(thumbnail)) {
						frame.compress(Bitmap.CompressFormat.JPEG, 85, os);
					}
				}
			}
		} catch (Exception e) {
			// not a playable video, or no frame could be written: the row keeps what is known
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				// nothing held
			}
		}
		// Stored as the text from formatTime rather than as milliseconds.
		values.put("duration", VideoPlayerHelper.formatTime(context, (int) duration));
		if (thumbnail.exists()) {
			// read gives null when the file cannot be read, and the thumbnail is then put as null.
			values.put("thumbnail", read(thumbnail));
		}
		return values;
	}

	private static byte[] read(File file) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream is = new FileInputStream(file)) {
			copy(is, bytes);
		} catch (IOException e) {
			return null;
		}
		return bytes.toByteArray();
	}

	private static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[32768];
		int bytesRead;
		// Stops at end of stream, where read returns -1.
		while ((bytesRead = is.read(buffer)) > 0) {
			os.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Copies (or, with copy false, moves) the video at path into targetPath, unless it is already
	 * there, and adds its row to the table at uri.
	 */
	public void importVideo(Context context, final Uri uri, final String path, final String targetPath,
			final String targetName, final boolean copy) {
		final Context appContext = context.getApplicationContext();
		submit(() -> {
			File source = new File(path);
			File target = new File(targetPath, source.getName());
			try {
				// Compared by canonical path, so a file already in the target folder, reached by
				// another path, is not copied onto itself.
				if (!target.getCanonicalPath().equals(source.getCanonicalPath())) {
					target.getParentFile().mkdirs();
					// A move is tried as a rename first. If that fails, for instance across
					// storage volumes, the file is copied and the source stays in place.
					if (copy || !source.renameTo(target)) {
						try (InputStream is = new FileInputStream(source); OutputStream os = new FileOutputStream(target)) {
							copy(is, os);
						}
					}
				}
			} catch (IOException e) {
				// When the copy fails, no row is added.
				return;
			}
			ContentResolver resolver = appContext.getContentResolver();
			Cursor cursor = resolver.query(uri, new String[]{"_id"}, "_data = ?", new String[]{target.getPath()}, null);
			// If a row already points at target, nothing is inserted.
			boolean exists = cursor != null && cursor.getCount() > 0;
			if (cursor != null) {
				cursor.close();
			}
			if (!exists) {
				ContentValues values = describe(appContext, target);
				// Replaces the parent folder name that describe put with the given targetName.
				values.put("videoholder", targetName);
				resolver.insert(uri, values);
			}
		});
	}
}
