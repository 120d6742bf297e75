/*
 * Shows the release notes with update and later buttons, and back cannot close it.
 */
package com.selnono.orangefun.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.selnono.orangefun.R;

/**
 * Offers a new version: its notes, "update" and, unless the update is forced, "later".
 */
public class UpgradeDialog extends Dialog {
    public UpgradeDialog(Activity activity, String memo, boolean forced) {
        super(activity, R.style.CommonDialog);
        setContentView(R.layout.dialog_upgrade);
        ((TextView) findViewById(R.id.tv_memo)).setText(memo);
        // A forced update hides later, leaving update as the only way out.
        findViewById(R.id.btn_later).setVisibility(forced ? View.GONE : View.VISIBLE);
        setCancelable(false);
    }

    public void setListeners(View.OnClickListener updateListener, View.OnClickListener laterListener) {
        findViewById(R.id.btn_update).setOnClickListener(updateListener);
        // The later listener is set even when its button is hidden.
        findViewById(R.id.btn_later).setOnClickListener(laterListener);
    }
}
