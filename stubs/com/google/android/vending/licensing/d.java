// Stand-in for the licensing library's LicenseChecker (shrunk name). There is no licence server
// here: every check is refused with NOT_LICENSED (561).
package com.google.android.vending.licensing;

import android.content.Context;

public class d {
    private static final int NOT_LICENSED = 561;

    public d(Context context, l policy, String key) {
    }

    public void a(e callback) {
        callback.a(NOT_LICENSED);
    }

    public void a() {
    }
}
