package com.lorvebex.fantasy.webview.listener;

/**
 * Receives the events that the page sends to the host app.
 */
public interface OnCallbackEventListener {
    /**
     * The event text arrives as the page sent it, e.g. "recharge". A close event finishes the page
     * instead of arriving here.
     */
    void resultEvent(String event);
}
