// Stand-in for the support library's FragmentManager (shrunk name), handing on to
// android.app.FragmentManager.
package android.support.v4.app;

import android.app.Fragment;
import android.app.FragmentManager;

public class m {
    final FragmentManager manager;

    m(FragmentManager manager) {
        this.manager = manager;
    }

    public Fragment a(int id) {
        return manager.findFragmentById(id);
    }

    public Fragment a(String tag) {
        return manager.findFragmentByTag(tag);
    }

    public q a() {
        return new q(manager.beginTransaction());
    }
}
