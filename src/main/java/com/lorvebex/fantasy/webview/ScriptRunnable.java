/*
 * Loads the script into the WebView of the dispatcher's host when run, reading the builder's text
 * at that moment.
 */
package com.lorvebex.fantasy.webview;

class ScriptRunnable implements Runnable {
    final JsCallbackDispatcher owner;
    final StringBuilder script;
    ScriptRunnable(JsCallbackDispatcher owner, StringBuilder script) {
        this.owner = owner;
        this.script = script;
    }

    @Override
    public void run() {
        this.owner.host.webView.loadUrl(script.toString());
    }
}
