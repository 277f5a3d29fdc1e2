// Stand-in for the support library's CursorLoader (shrunk name), handing on to android.content.CursorLoader.
package android.support.v4.a;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

public class d extends CursorLoader implements e<Cursor> {
    public d(Context context, Uri uri, String[] projection, String selection, String sortOrder) {
        // Selection arguments are always null here; the support CursorLoader takes them.
        super(context, uri, projection, selection, null, sortOrder);
    }
}
