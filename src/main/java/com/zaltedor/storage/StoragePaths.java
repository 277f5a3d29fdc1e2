/*
 * Finds readable storage root directories on the device and checks the external-storage read
 * permission. getStoragePaths first gathers roots from the paths returned by c.a(context) on
 * KitKat and later. If none are found, it falls back to the primary external storage path. Only
 * when exactly one root is known does it add entries taken from a fixed list of environment
 * variables. Every candidate passes through addUniqueDirectory, which drops missing, unreadable or
 * already-listed directories.
 */
package com.zaltedor.storage;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.a.c;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public class StoragePaths {
	private final static String tag = "a";
	private final static String storageEnvNames[] = {
			"EXTERNAL_STORAGE_ALL", "EXTERNAL_STORAGE2", "EXTERNAL_STORAGE_SD", "EXTERNAL_STORAGE_USB", "EXTERNAL_ALT_STORAGE",
			"EXTERNAL_SD_STORAGE", "EXTERNAL_REMOVABLE_SDCARD", "EXTERNAL_USB_STORAGE", "SECONDARY_STORAGE",
			"SECOND_VOLUME_STORAGE", "THIRD_VOLUME_STORAGE"
	};

	/**
	 * Falls back to the EXTERNAL_STORAGE variable when the directory is null or the call throws,
	 * so the result may be null when both are absent.
	 */
	private static String getPrimaryStoragePath() {
		String path = null;
		try {
			File externalStorageDirectory = Environment.getExternalStorageDirectory();
			if (externalStorageDirectory != null) {
				path = externalStorageDirectory.getAbsolutePath();
			}
		} catch (Exception exception) {
			// A failure here is swallowed; the EXTERNAL_STORAGE variable is tried instead.
		}
		if (path == null) {
			path = System.getenv("EXTERNAL_STORAGE");
		}
		return path;
	}

	/**
	 * Adds path as given, not canonicalised, so a symlink to a directory that is already listed is
	 * skipped. A path whose canonicalisation fails is dropped.
	 */
	private static void addUniqueDirectory(ArrayList<String> list, String path) {
		File f = new File(path);
		if (f.exists() && f.isDirectory() && f.canRead()) {
			String canonicalPath = null;
			try {
				canonicalPath = f.getCanonicalPath();
			} catch (Exception exception) {
			}
			if (canonicalPath == null) {
				return;
			}
			for (int i = 0; i < list.size(); i++) {
				String listedPath = list.get(i);
				String otherCanonicalPath = null;
				try {
					otherCanonicalPath = new File(listedPath).getCanonicalPath();
				} catch (Exception exception) {
				}
				// A listed entry that cannot be canonicalised never counts as a duplicate.
				if (otherCanonicalPath != null && otherCanonicalPath.compareTo(canonicalPath) == 0) {
					return;
				}
			}

			list.add(path);
		}
	}

	/**
	 * Below Jelly Bean this always returns true. Otherwise it returns false whenever the check is
	 * not PERMISSION_GRANTED, even after issuing a request. The cast requires context to be an
	 * Activity when requestIfMissing is true.
	 */
	public static boolean checkStoragePermission(Context context, boolean requestIfMissing) {
		boolean granted = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (android.support.v4.app.a.a(context, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
				if (requestIfMissing) {
					android.support.v4.app.a.a((Activity)context, new String[]{
							"android.permission.READ_EXTERNAL_STORAGE"
					});
				}
				granted = false;
			}
		}
		return granted;
	}

	public static String[] getStoragePaths(Context context) {
		ArrayList<String> list = new ArrayList<String>();
		String primaryPath = getPrimaryStoragePath();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			for (File f : c.a(context)) {
				if (f != null) {
					// Cut the app-specific part off to get the volume root
					addUniqueDirectory(list, f.getPath().split("/Android")[0]);
				}
			}
		}
		// An empty or null primary path is never added.
		if (list.size() == 0 && !TextUtils.isEmpty(primaryPath)) {
			addUniqueDirectory(list, primaryPath);
		}
		// With zero or several roots the variables are skipped. The size is tested once, so this
		// loop may add many entries.
		if (list.size() == 1) {
			for (String envName : storageEnvNames) {
				String envValue = System.getenv(envName);
				if (TextUtils.isEmpty(envValue)) {
					continue;
				}
				// A colon-separated value such as "/a:/b:/c" adds each of "/a", "/b" and "/c"; a value
				// without a colon is one part.
				for (String part : envValue.split(":")) {
					addUniqueDirectory(list, part);
				}
			}

		}
		String paths[] = new String[list.size()];
		list.toArray(paths);
		list.clear();
		return paths;
	}

	public static boolean hasStoragePermission(Context context) {
		return checkStoragePermission(context, false);
	}
}
