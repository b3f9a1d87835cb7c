/*
 * Concrete bridge service that has only the behaviour of BaseWebService.
 */
package com.lorvebex.fantasy.webview;

import android.content.Context;

public class DefaultWebService extends BaseWebService {
    public DefaultWebService(Context context) {
        super(context);
    }
}
