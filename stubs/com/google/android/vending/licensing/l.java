// Stand-in for the licensing library's ServerManagedPolicy (shrunk name): only keeps what it is given.
package com.google.android.vending.licensing;

import android.content.Context;

public class l {
    final Context context;
    final a obfuscator;

    public l(Context context, a obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }
}
