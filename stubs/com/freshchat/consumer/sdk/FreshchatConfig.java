// Stand-in for Freshchat's FreshchatConfig (the Freshchat SDK can't be had here).
package com.freshchat.consumer.sdk;

public class FreshchatConfig {
    final String appId;
    final String appKey;
    boolean cameraCaptureEnabled;
    boolean gallerySelectionEnabled;
    boolean responseExpectationEnabled;

    public FreshchatConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /**
     * These flags are only stored here; unlike the Freshchat SDK, no chat screen reads them.
     */
    public void setCameraCaptureEnabled(boolean enabled) {
        cameraCaptureEnabled = enabled;
    }

    public void setGallerySelectionEnabled(boolean enabled) {
        gallerySelectionEnabled = enabled;
    }

    public void setResponseExpectationEnabled(boolean enabled) {
        responseExpectationEnabled = enabled;
    }
}
