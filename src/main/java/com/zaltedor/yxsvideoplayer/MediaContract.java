package com.zaltedor.yxsvideoplayer;

import android.net.Uri;

/**
 * Where the video table is served: VideoProvider answers this Uri, and an item is the Uri plus
 * "/" and its row id.
 */
public final class MediaContract {
	public static final String AUTHORITY = "com.zaltedor.yxsvideoplayer.provider";

	public static final class VideoContract {
		public static final class VideoMedia {
			public static Uri getCurrentVideoUri() {
				// Built on each call: the table is the "video" path under AUTHORITY.
				return Uri.parse("content://" + AUTHORITY + "/video");
			}
		}
	}
}
