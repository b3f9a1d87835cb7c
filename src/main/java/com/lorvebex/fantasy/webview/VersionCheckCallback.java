/*
 * Handles the version-check reply: on HTTP 200 it reads h5_version and, when that is newer than
 * the stored version, asks the host to load it later. Other response codes are ignored.
 */
package com.lorvebex.fantasy.webview;

import com.lorvebex.fantasy.HttpRequest.ResponseCallback;
import com.lorvebex.fantasy.util.UpdateUtil;

import java.net.HttpURLConnection;

class VersionCheckCallback implements ResponseCallback {
    final WebViewHelper host;
    VersionCheckCallback(WebViewHelper host) {
        this.host = host;
    }

    @Override
    public void onResponse(int code, JsonWrapper response) {
        if (code == HttpURLConnection.HTTP_OK) {
            // getString returns null for a missing or empty value.
            String version = response.getString("h5_version");
            //本地化版本比较
            if (UpdateUtil.needsUpdate(version, host.context)) {
                this.host.loadUrlLater(version, this.host.context);
            }
        }
    }
}
