// Stand-in for the support library's ContextCompat external files dirs call (shrunk name), handing on
// to Context.getExternalFilesDirs.
package android.support.v4.a;

import android.content.Context;

import java.io.File;

public class c {
    public static File[] a(Context context) {
        // The directory type is always null here, unlike ContextCompat.getExternalFilesDirs, which
        // takes one.
        return context.getExternalFilesDirs(null);
    }
}
