// Stand-in for the support library's fragment host callback (shrunk name), handing on to the
// hosting android.app.Activity.
package android.support.v4.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

public class k {
    final Activity activity;

    k(Activity activity) {
        this.activity = activity;
    }

    public void d() {
        activity.invalidateOptionsMenu();
    }

    public void a(Fragment fragment, Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }
}
