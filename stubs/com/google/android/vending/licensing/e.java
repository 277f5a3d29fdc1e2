// Stand-in for the licensing library's LicenseCheckerCallback (shrunk name).
package com.google.android.vending.licensing;

public interface e {
    /** Allow. */
    void a();

    /** Don't allow, with the response code. */
    void a(int reason);

    /** Application error, with the error code. */
    void b(int errorCode);
}
