/*
 * A confirm dialog set up by chained calls, setTitleText and then setConfirmListener. Cancel only
 * closes it; confirm calls the listener, if one is set, and then closes.
 */
package com.selnono.orangefun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.selnono.orangefun.R;

/**
 * Asks the user to confirm: a title, cancel and confirm.
 */
public class HomeAlertDialog extends Dialog {
    public interface OnButtonClickListener {
        void onButtonClick(HomeAlertDialog dialog);
    }

    private OnButtonClickListener confirmListener;

    public HomeAlertDialog(Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_alert);
        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            if (confirmListener != null) {
                // The listener gets this dialog and runs before dismiss.
                confirmListener.onButtonClick(this);
            }
            dismiss();
        });
    }

    /**
     * Both setters return this so they can be chained after the constructor.
     */
    public HomeAlertDialog setTitleText(String title) {
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        return this;
    }

    public HomeAlertDialog setConfirmListener(OnButtonClickListener listener) {
        confirmListener = listener;
        return this;
    }
}
