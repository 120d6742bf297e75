/*
 * Called when the user cancels a loading dialog; BaseActivity.showLoading wires it to back.
 */
package com.selnono.orangefun.dialog;

public interface CancelListener {
    void onCancel();
}
