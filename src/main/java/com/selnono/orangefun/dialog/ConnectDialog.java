/*
 * Shows a fixed contact text in a dialog that the close button dismisses.
 */
package com.selnono.orangefun.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.selnono.orangefun.R;

/**
 * How to reach customer service.
 */
public class ConnectDialog extends Dialog {
    /**
     * Two lines separated by a newline; change this text to change what the dialog shows.
     */
    private static final String CONTACT = "客服邮箱：service@orangefun.example\n服务时间：工作日 9:00-18:00";

    public ConnectDialog(Activity activity) {
        super(activity, R.style.CommonDialog);
        setContentView(R.layout.dialog_connect);
        ((TextView) findViewById(R.id.tv_connect)).setText(CONTACT);
        findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
    }
}
