// Stand-in for the support library's FragmentTransaction (shrunk name), handing on to
// android.app.FragmentTransaction.
package android.support.v4.app;

import android.app.Fragment;
import android.app.FragmentTransaction;

public class q {
    final FragmentTransaction transaction;

    q(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public q a(Fragment fragment) {
        // Always adds into android.R.id.content; FragmentTransaction.add takes a container id or a
        // tag.
        transaction.add(android.R.id.content, fragment);
        return this;
    }

    public int b() {
        return transaction.commit();
    }
}
