// Stand-in for the support library's MenuItemCompat (shrunk name), handing on to MenuItem.setShowAsAction.
package android.support.v4.d;

import android.view.MenuItem;

public class c {
    public static void a(MenuItem item) {
        // Always SHOW_AS_ACTION_IF_ROOM; MenuItemCompat.setShowAsAction takes the value.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }
}
