package com.lorvebex.fantasy.webview.listener;

import com.lorvebex.fantasy.webview.bridge.BridgeRequest;

import java.util.Map;

/**
 * Receives the reply to a bridge request, as built by BaseWebService.buildResponse.
 */
public interface RequestListener {
    /**
     * result holds resultCd (0 or -1) and result, the reply as JSON text.
     */
    void onResult(BridgeRequest request, Map result);
}
