package com.zaltedor.yxsvideoplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.u;
import android.support.v4.app.v;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaltedor.common.R;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A list fragment displaying available videos.
 */
public class VideoListFragmentBase extends u implements v.a {

    static final String TAG = "b";

    private static final String[] PROJECTION = new String[]{
            "_id",
            "title",
            "_data",
            "duration",
            "thumbnail",
            "excluded"
    };

    /**
     * The cursor adapter that connects data repository with list.
     */
    android.support.v4.e.d adapter;

    /**
     * Filter SQL string used to refine the query.
     */
    String filter = "";

    /**
     * Handler used to refresh the list.
     */
    final Handler handler = new Handler();
    // The lock poll that a loader result posts; the next result removes it.
    Runnable lockPoll;

    @Override
    public void c(Bundle icicle) {
        super.c(icicle);
        // This bitmap is decoded once and shared by every row whose video has no thumbnail blob.
        final Bitmap default_video = BitmapFactory.decodeResource(
                i().getResources(), R.drawable.default_video);

        // give some text to display if there is no data
        a(j().getString(R.string.empty_message));

        // enable the options menu
        if (!M) {
            M = true;
            if (B != null
                    && t
                    && !I) {
                B.d();
            }
        }

        // inflate layout for each entry
        adapter = new android.support.v4.e.d(i(),
                R.layout.video_list_item,
                new String[]{
                        "_id",
                        "title",
                        "duration"
                },
                new int[]{
                        R.id.thumbnail,
                        R.id.file_name,
                        R.id.total_duration
                }) {

            // This runs once per bound row and issues one provider query each time.
            @Override // reads the database for each item
            public final void a(ImageView imageView,
                                       final String id) {
                // Did we find the thumbnail for this item?
                boolean done = false;

                final ContentResolver contentResolver = VideoListFragmentBase.this.i().getContentResolver();

                // The item URI is the current video URI plus "/" and the row id. For example, id
                // "42" appends "/42".
                final Uri videoUri = Uri.parse(MediaContract.VideoContract.VideoMedia.getCurrentVideoUri()
                        + "/"
                        + id);

                final Cursor cursor = contentResolver.query(videoUri,
                        new String[]{"thumbnail"},
                        null,
                        null,                // args for where
                        null);                // sort

                if (cursor != null) {
                    final int n = cursor.getCount();
                    final int columnIndex = cursor.getColumnIndex("thumbnail");
                    // Both a row and a "thumbnail" column are required. Otherwise the default
                    // image is used.
                    if (n > 0 && columnIndex >= 0) {
                        cursor.moveToFirst(); // position cursor at first row
                        // Get the field values
                        final byte[] mThumbnailData = cursor.getBlob(columnIndex);
                        // A null blob leaves done false, so the row falls back to the default
                        // image.
                        if (mThumbnailData != null) {
                            final Bitmap bitmap = BitmapFactory.decodeByteArray(
                                    mThumbnailData, 0, mThumbnailData.length);
                            imageView.setImageBitmap(bitmap);
                            done = true;
                        }
                    }
                    cursor.close();
                }
                if (!done) {
                    // If not found, initialize data from default image
                    imageView.setImageBitmap(default_video);
                }
            }
        };
        // set the adapter as source for the list view
        a(adapter);

        // activate progress bar
        super.a(false, true);

        m().a(this);

        // register for context menu
        c().setOnCreateContextMenuListener(this);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        i().getMenuInflater().inflate(R.menu.list_floating_menu, menu);

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // When the title cannot be read, the menu is shown without a header.
        final String title = queryColumn(info.id, "title");
        if (title != null) {
            menu.setHeaderTitle(title);
        }
    }

    /**
     * Every runnable still queued on the handler, meaning the lock and share polls, is removed
     * before the superclass call, so none runs afterwards.
     */
    @Override
    public final void f() {
        // cancel Runnables if any
        handler.removeCallbacksAndMessages(null);

        super.f();
    }

    /**
     * Utility general-purpose method to Query a column for a given id.
     *
     * @param id     video id
     * @param column column name
     * @return value of the requested column
     */
    private String queryColumn(final long id, final String column) {
        final Uri uri = ContentUris.withAppendedId(MediaContract.VideoContract.VideoMedia.getCurrentVideoUri(), id);
        final ContentResolver contentResolver = i().getContentResolver();
        String value = null;
        final Cursor cursor = contentResolver.query(uri,
                PROJECTION,
                null,
                null,                // args for where
                null);                // sort
        // The result is null when there is no row, or when the column is not in PROJECTION.
        // Callers may only ask for PROJECTION columns.
        if (cursor != null && cursor.getColumnCount() > 0) {
            // try to move cursor to first row
            if (cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndex(column);
                if (columnIndex >= 0) {
                    value = cursor.getString(columnIndex);
                }
            }
            cursor.close();
        }
        return value;
    }

    @Override
    public final void a(final ListView l, final int position, final long id) {
        final String packageName = i().getPackageName();

        // The action is the package name plus ".action.VIEW". Only an activity declaring that
        // exact action will receive the video.
        final Intent intent = new Intent(packageName + ".action.VIEW");

        intent.setDataAndType(
                ContentUris.withAppendedId(
                        MediaContract.VideoContract.VideoMedia.getCurrentVideoUri(),
                        id),
                "video/*");

        // The player is asked to finish at the end of playback only when completionAction is 1.
        intent.putExtra("android.intent.extra.finishOnCompletion",
                PlayerSettings.completionAction == 1);

        // Starting the player requires B. Without it the call fails loudly instead of being
        // ignored.
        if (B == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        B.a(this, intent, 0);
    }

    /**
     * Swaps in the loaded cursor. If it is empty while the file manager is still locked,
     * checks again every second before showing the list or the empty message.
     */
    @Override
    public final void a(final Object result) {
        // The result is assumed to be a Cursor. It is handed to the adapter before any waiting
        // starts.
        final Cursor c = (Cursor) result;
        // Swap the new cursor in.
        adapter.b(c);

        // This removes the lock poll of the previous result, so a new result restarts the wait
        // instead of stacking a second poller. A pending share poll from the context menu stays.
        handler.removeCallbacks(lockPoll); // cancel the currently enqueued lock poll if any

        // An empty result while the file manager is still locked is not shown yet. The runnable
        // checks again every second and only updates the display once the lock is released, so a
        // list still being filled does not flash the empty message.
        if (c.getCount() == 0 && FileManager.getInstance().isLocked()) {
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (FileManager.getInstance().isLocked()) {
                        // The runnable posts itself again, so it keeps polling for as long as the
                        // lock stays held. There is no retry limit. Only removing it from the
                        // handler stops it.
                        handler.postDelayed(this, 1000/*delay*/);
                    } else if (l()) {
                        a(true, true);
                    } else {
                        a(true, false);
                    }
                }
            };
            // don't show the empty list right away as the file manager is still busy
            lockPoll = r;
            handler.postDelayed(r, 1000/*delay*/);
            return;
        }
        if (l()) {
            super.a(true, true);
            return;
        }
        super.a(true, false);
    }

    @Override
    public final android.support.v4.a.e<Cursor> a_() {
        final Uri baseUri = MediaContract.VideoContract.VideoMedia.getCurrentVideoUri();

        // Now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        final StringBuilder where = new StringBuilder("title")
                .append(" != ''")
                .append(filter)
                .append(" AND ")
                .append("excluded").append(" == 0");

        // The selection is "title != ''" + filter + " AND excluded == 0". The filter is pasted in
        // verbatim, so a non-empty filter must begin with its own connective, such as " AND ...".
        // With the default empty filter the result is "title != '' AND excluded == 0". Excluded
        // videos and videos with an empty title never reach the list.
        return new android.support.v4.a.d(
                i(), baseUri,
                PROJECTION,
                where.toString(),
                "title" + " COLLATE UNICODE");
    }

    @Override
    public final void b_() {
        // The last cursor is about to be closed; make sure we are no longer using it.
        adapter.b((Cursor) null);
    }

    public static final class ExcludeFileDialog extends android.support.v4.app.g {

        private long mediaId = 0;

        @Override
        public final void a(final Bundle inState) {
            super.a(inState);
            final Bundle args = p;
            // The id is read under the same "keymediaid" key the context menu writes. A missing
            // key yields 0.
            mediaId = args.getLong("keymediaid");
        }

        @Override
        public final Dialog c() {
            return new AlertDialog.Builder(i())
                    .setTitle(R.string.exclude_file_dialog_title)
                    .setMessage(R.string.exclude_file_dialog_msg)
                    .setPositiveButton(R.string.ok_msg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Click on 'ok'.
                            // Write to database.
                            final ContentResolver contentResolver = i().getContentResolver();

                            final Uri uri = ContentUris.withAppendedId(MediaContract.VideoContract.VideoMedia.getCurrentVideoUri(), mediaId);
                            final Cursor cursor = contentResolver.query(uri,
                                    new String[]{"excluded"},
                                    null,
                                    null,                // args for where
                                    null);                // sort
                            if (cursor != null) {
                                final int n = cursor.getCount();
                                // only update a video that is still in the repository
                                if (n > 0 && cursor.moveToFirst()) {
                                    final ContentValues values = new ContentValues();
                                    values.put("excluded", 1);
                                    contentResolver.update(uri, values, null, null);
                                }
                                cursor.close();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel_msg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // nothing to do
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(final DialogInterface dialog) {
                            // nothing to do
                        }
                    })
                    .create();
        }

        @Override
        public final void onCancel(final DialogInterface dialog) {
        }
    }

    public static final class PropertiesDialog extends android.support.v4.app.g {

        @Override
        public final void onCancel(final DialogInterface dialog) {
        }

        @Override
        public final Dialog c() {
            // use the Builder class for convenient dialog construction
            return new AlertDialog.Builder(i())
                    .setTitle(p.getString("keytitle"))
                    .setMessage(p.getString("keymessage"))
                    .setPositiveButton(R.string.ok_msg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            // Nothing to save back
                        }
                    })
                    .create();
        }
    }

    private void shareVideo(final long id) {
        // Only a video whose "_data" path can be read is shared. Otherwise nothing happens.
        final String path = queryColumn(id, "_data");
        if (path != null) {
            // send the thumbnail along with the video when there is one
            final ArrayList<Uri> uris = new ArrayList<>();
            uris.add(Uri.fromFile(new File(path)));
            // The thumbnail is attached only if a path is returned for it and that file exists.
            // The video alone is still shared otherwise.
            final String thumbName = FileManager.getThumbnailPath(path);
            if (thumbName != null) {
                final File thumbFile = new File(thumbName);
                if (thumbFile.exists()) {
                    uris.add(Uri.fromFile(thumbFile));
                }
            } // else no thumbnail
            final Intent intent = new Intent();
            // ACTION_SEND_MULTIPLE is used because the stream list may hold one or two files.
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.setType("video/*");
            a(Intent.createChooser(intent,
                    j().getText(R.string.share_chooser_title)));
        }
    }

    @Override
    public final void a(final Menu menu) {
        final MenuItem refreshItem = menu.add(R.string.menu_refresh);
        refreshItem.setIcon(R.drawable.ic_menu_refresh);
        android.support.v4.d.c.a(refreshItem);
        refreshItem.setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        // Refresh hands the rescan to the file manager. A later result then
                        // reaches the list through the loader callbacks above.
                        FileManager.getInstance().refresh(i() /*context*/);
                        return true;
                    }
                });
        final MenuItem settingsItem = menu.add(R.string.menu_settings);
        settingsItem.setIcon(android.R.drawable.ic_menu_preferences);
        android.support.v4.d.c.a(settingsItem);
        settingsItem.setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        final Intent settingsActivity = new Intent(i(), SettingsActivity.class);
                        a(settingsActivity);
                        return true;
                    }
                });
    }

    @Override
    public final boolean a(final MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // handle item selection
        final int itemId = item.getItemId();
        if (itemId == R.id.menu_item_exclude) {
            final android.support.v4.app.g dialog = new ExcludeFileDialog();
            // Supply the file id as an argument:
            final Bundle args = new Bundle();
            // The row id is passed through the arguments Bundle so the dialog can read it back
            // from p.
            args.putLong("keymediaid", info.id);
            dialog.e(args);
            dialog.b(true);
            dialog.a(i().c(), "dialogexcludefile");
            return true;
        }
        if (itemId == R.id.menu_item_share) {
            // Share the video once the file manager is running
            if (!FileManager.isRunning()) {
                // the file manager is not running yet: wait for it
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (FileManager.isRunning()) {
                            // deactivate progress bar
                            a(true, true);
                            shareVideo(info.id);
                        } else {
                            // activate progress bar
                            a(false, true);
                            handler.postDelayed(this, 1000/*delay*/);
                        }
                    }
                };
                handler.postDelayed(r, 1000/*delay*/);
            } else {
                shareVideo(info.id);
            }
            return true;
        }
        if (itemId == R.id.menu_item_details) {
            final long id = info.id;
            final ContentResolver contentResolver = i().getContentResolver();
            // Query values in the database
            final Cursor mCursor = contentResolver.query(ContentUris.withAppendedId(MediaContract.VideoContract.VideoMedia.getCurrentVideoUri(), id),
                    new String[]{
                            "title",
                            "_data",
                            "_size",
                            "datetaken"
                    },
                    null,
                    null,                // args for where
                    null);                // sort

            if (mCursor != null) {
                // try to move cursor to first row
                if (mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws if the provider lacks one of these columns. The
                    // catch then swallows it and no dialog appears.
                    try {
                        final int columnIndexOrThrowTitle = mCursor
                                .getColumnIndexOrThrow("title");
                        final int columnIndexOrThrowData = mCursor
                                .getColumnIndexOrThrow("_data");
                        final int columnIndexOrThrowSize = mCursor
                                .getColumnIndexOrThrow("_size");
                        final int columnIndexOrThrowDT = mCursor
                                .getColumnIndexOrThrow("datetaken");
                        final String title = mCursor.getString(columnIndexOrThrowTitle);
                        final String location = mCursor.getString(columnIndexOrThrowData);
                        final long size = mCursor.getLong(columnIndexOrThrowSize);
                        // datetaken is read as milliseconds since the epoch, which is what
                        // Date(long) expects.
                        final long datetaken = mCursor.getLong(columnIndexOrThrowDT);

                        // Grouping follows the default locale, so a size of 1344367 prints as
                        // "1,344,367" in a US locale.
                        final NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
                        // e.g. US locale => 1,344,367 bytes, whereas FR locale=> 1 344 367 bytes
                        final java.text.DateFormat ddf = android.text.format.DateFormat.getMediumDateFormat(i());
                        final String hhmmssFormat = "h:mm:ss a";
                        final String format24h = "H:mm:ss";
                        // The pattern follows the device's 12/24-hour setting. For example, the
                        // same moment prints as "3:05:09 PM" with "h:mm:ss a" and as "15:05:09"
                        // with "H:mm:ss".
                        final java.text.DateFormat timeFormat = new SimpleDateFormat(
                                android.text.format.DateFormat.is24HourFormat(i())
                                        ? format24h
                                        : hhmmssFormat);
                        final StringBuilder sb = new StringBuilder(ddf.format(new Date(datetaken)))
                                .append(' ')
                                .append(timeFormat.format(new Date(datetaken)));
                        final String dateTime = sb.toString();

                        final Bundle args = new Bundle();
                        args.putString("keytitle", title);
                        // The message resource must take three string arguments in this order:
                        // path, grouped size, date and time.
                        args.putString("keymessage",
                                String.format(a(R.string.show_details_dialog_msg),
                                        /*filename*/location,
                                        formatter.format(size),
                                        dateTime)
                        );

                        final android.support.v4.app.g dialog = new PropertiesDialog();
                        dialog.e(args);
                        dialog.b(true);
                        dialog.a(i().c(), "dialogshowproperty");
                    } catch (final Exception e) {
                        // the database is broken: no details are shown
                    }
                }
                // The close sits outside the try, so the cursor is released even when building the
                // details fails.
                mCursor.close();
            }
            return true;
        }
        return super.a(item);
    }
}
