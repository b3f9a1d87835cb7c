package com.lorvebex.fantasy.webview.bridge;

/**
 * Events fired to the page as "EVENT_" + name.
 */
public enum EventType {
    /**
     * The constant names are sent to the page, so renaming one changes the event the page hears.
     */
    INIT,
    FB_TOKEN,
    GG_TOKEN,
    NATIVE_BACK
}
