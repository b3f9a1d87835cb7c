// Part of the Facebook SDK stand-in (the Facebook SDK can't be had here): what a screen is
// handed, as Intent extras.
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareModel {
    final Bundle extras = new Bundle();

    public Bundle getExtras() {
        return extras;
    }
}
