/*
 * Sets FantasyConfig's virtual APK flag to true when findSuspect is called.
 */
package com.lorvebex.fantasy;

import com.a.a.h;

class SuspectListener implements h {
    final FantasySDK sdk;
    SuspectListener(FantasySDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void findSuspect() {
        FantasyConfig.setVirtualApkFlag(true);
    }
}
