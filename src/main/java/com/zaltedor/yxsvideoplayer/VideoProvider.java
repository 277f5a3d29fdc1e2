/*
 * Exposes one SQLite table through a ContentProvider. A UriMatcher sorts each Uri into either the
 * whole table or one row by numeric id. where and args turn an item Uri into an extra "_id = ?"
 * clause with the id as its first argument, so query, update and delete share one path to the
 * database. The SQLiteOpenHelper made in onCreate is the state every call shares. Each insert that
 * gets an id, and each update or delete that touches a row, notifies observers of the table's Uri,
 * which is also the notification Uri set on every query cursor.
 */
package com.zaltedor.yxsvideoplayer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Serves the video table at MediaContract.VideoContract.VideoMedia.getCurrentVideoUri(), one row a
 * video file found on the storage.
 */
public class VideoProvider extends ContentProvider {
	private static final String TABLE = "video";
	private static final int VIDEOS = 1;
	private static final int VIDEO_ID = 2;
	/**
	 * Shared by all instances and filled once in the static block; "#" matches only a numeric
	 * segment, so ".../video/abc" is NO_MATCH and makes where throw.
	 */
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI(MediaContract.AUTHORITY, TABLE, VIDEOS);
		matcher.addURI(MediaContract.AUTHORITY, TABLE + "/#", VIDEO_ID);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "videos.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// _data is UNIQUE, so inserting a second row with a path already present fails and
				// insert below returns null.
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
						+ " _data TEXT UNIQUE, duration TEXT, thumbnail BLOB, excluded INTEGER NOT NULL DEFAULT 0,"
						+ " videoholder TEXT, _size INTEGER, datetaken INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		// Returning true reports a successful load; no database is opened here, only on the first
		// getReadableDatabase or getWritableDatabase call.
		return true;
	}

	/** The selection for uri: an item Uri adds "_id = ?" to the given selection. */
	private static String where(Uri uri, String selection) {
		// Example: item Uri ".../video/7" with selection "excluded = 0" gives "_id = ? AND
		// (excluded = 0)"; the parentheses keep an OR in the caller's selection from escaping the
		// id test.
		switch (matcher.match(uri)) {
		case VIDEOS:
			return selection;
		case VIDEO_ID:
			return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
		default:
			throw new IllegalArgumentException("Unknown Uri " + uri);
		}
	}

	/** The arguments for where(uri, selection): an item Uri's id comes first. */
	private static String[] args(Uri uri, String[] selectionArgs) {
		// The id goes first because "_id = ?" is the first placeholder in where's clause:
		// ".../video/7" with {"0"} gives {"7", "0"}, and null arguments give {"7"}.
		if (matcher.match(uri) != VIDEO_ID) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		args[0] = uri.getLastPathSegment();
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, n);
		}
		return args;
	}

	private void notifyChange() {
		Context context = getContext();
		// Always the table Uri, even after a change made through an item Uri, so every cursor from
		// query hears of it.
		context.getContentResolver().notifyChange(MediaContract.VideoContract.VideoMedia.getCurrentVideoUri(), null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// An unknown Uri throws IllegalArgumentException from where.
		Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection), args(uri, selectionArgs),
				null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), MediaContract.VideoContract.VideoMedia.getCurrentVideoUri());
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		where(uri, null);
		return "video/*";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		where(uri, null);
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure, such as a duplicate _data; nothing is
		// notified then.
		if (id < 0) {
			return null;
		}
		notifyChange();
		return ContentUris.withAppendedId(MediaContract.VideoContract.VideoMedia.getCurrentVideoUri(), id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(TABLE, where(uri, selection), args(uri, selectionArgs));
		// Nothing matched means nothing changed, so observers are not made to reload.
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
		if (count > 0) {
			notifyChange();
		}
		return count;
	}
}
