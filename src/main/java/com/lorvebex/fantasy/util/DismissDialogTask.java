/*
 * Dismisses the shared UpdateUtil dialog, if one is set, and clears the field so later runs do
 * nothing.
 */
package com.lorvebex.fantasy.util;

final class DismissDialogTask implements Runnable {
    @Override
    public void run() {
        if (UpdateUtil.dialog != null) {
            UpdateUtil.dialog.dismiss();
            UpdateUtil.dialog = null;
        }
    }
}
