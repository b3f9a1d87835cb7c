/*
 * Every SDKClass takes its request code from one atomic counter that starts at 9000, so plug-ins
 * get distinct codes even across threads.
 */
package com.renvonia.sdk.util;

import java.util.concurrent.atomic.AtomicInteger;

public class SdkConfig {
    public static final String TAG = "RenvoniaSdk";
    private static final int CHANNEL_ID = 0;
    private static final AtomicInteger nextRequestCode = new AtomicInteger(9000);

    /**
     * A new activity request code on each call.
     */
    public static int generateRequestCode() {
        return nextRequestCode.getAndIncrement();
    }

    public static int getChannelId() {
        return CHANNEL_ID;
    }
}
