// Stand-in for the Facebook SDK's Sharer (the Facebook SDK can't be had here).
package com.facebook.share;

public interface Sharer {
    /**
     * Carries no post id, unlike the SDK's Result.
     */
    class Result {
    }
}
