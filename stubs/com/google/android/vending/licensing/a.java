// Stand-in for the licensing library's AESObfuscator (shrunk name): only keeps what it is given.
package com.google.android.vending.licensing;

public class a {
    final byte[] salt;
    final String packageName;
    final String deviceId;

    public a(byte[] salt, String packageName, String deviceId) {
        this.salt = salt;
        this.packageName = packageName;
        this.deviceId = deviceId;
    }
}
