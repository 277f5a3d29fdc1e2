// Stand-in for the support library's ActivityCompat/ContextCompat permission calls (shrunk name),
// handing on to the framework's runtime permission methods.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class a {
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void a(Activity activity, String[] permissions) {
        // The request code is always 0 here; ActivityCompat.requestPermissions takes one.
        activity.requestPermissions(permissions, 0);
    }
}
