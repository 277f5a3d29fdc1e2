// Stand-in for the support library's FragmentActivity (shrunk name), handing on to android.app.Activity.
package android.support.v4.app;

import android.app.Activity;

public class i extends Activity {
    public m c() {
        // Each call wraps the framework manager anew; getSupportFragmentManager returns one
        // instance.
        return new m(getFragmentManager());
    }
}
