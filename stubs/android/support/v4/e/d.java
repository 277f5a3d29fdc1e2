// Stand-in for the support library's SimpleCursorAdapter (shrunk name), handing on to
// android.widget.SimpleCursorAdapter.
package android.support.v4.e;

import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

public class d extends SimpleCursorAdapter {
    public d(Context context, int layout, String[] from, int[] to) {
        // No cursor and flags 0, so no content observer; rows come via b.
        super(context, layout, null, from, to, 0);
    }

    @Override
    public void setViewImage(ImageView v, String value) {
        a(v, value);
    }

    public void a(ImageView v, String value) {
        super.setViewImage(v, value);
    }

    public void b(Cursor cursor) {
        swapCursor(cursor);
    }
}
