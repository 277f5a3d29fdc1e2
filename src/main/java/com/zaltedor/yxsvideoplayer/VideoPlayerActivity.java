package com.zaltedor.yxsvideoplayer;

import android.os.Bundle;

import com.zaltedor.storage.StoragePaths;

public class VideoPlayerActivity extends android.support.v4.app.i {
	private static final String TAG = "l";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlayerSettings.load(this);
		if (savedInstanceState == null) {
			// The first scan fills the list; without the storage permission it finds nothing
			StoragePaths.checkStoragePermission(this, true);
			FileManager.getInstance().refresh(this);
		}
		// Add the video list fragment if none is shown yet
		android.support.v4.app.m fm = c();
		// Only adds the list on first creation; after a restore the fragment manager already holds
		// it.
		if (fm.a(android.R.id.content) == null) {
			VideoListFragment videoList = new VideoListFragment();
			fm.a().a(videoList).b();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Scan again now that the storage may be read
		FileManager.getInstance().refresh(this);
	}

	public static class VideoListFragment extends VideoListFragmentBase {
        @Override
		public final void c(Bundle savedInstanceState) {
			// Added to the list query so that rows whose videoholder is 'Camera' are excluded.
			filter = " AND videoholder != 'Camera'";
			super.c(savedInstanceState);
		}
	}
}
