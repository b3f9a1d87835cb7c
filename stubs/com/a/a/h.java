// Stand-in for a virtual-APK detection library's listener (the library can't be had here).
package com.a.a;

public interface h {
    /** Called when the app is found running inside another app's container. */
    void findSuspect();
}
