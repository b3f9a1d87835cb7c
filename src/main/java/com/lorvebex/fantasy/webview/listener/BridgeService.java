package com.lorvebex.fantasy.webview.listener;

/**
 * Marks a service that answers the page's bridge requests.
 */
public interface BridgeService {
}
