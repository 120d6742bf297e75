/*
 * Shows download progress as text and as a bar, and back cannot close it. The install button
 * appears once a listener is set.
 */
package com.selnono.orangefun.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnono.orangefun.R;

/**
 * Shows a forced update's download in KB, then an install button once the file is there.
 */
public class UpdateProgressDialog extends Dialog {
    private final TextView progressText;
    private final ProgressBar progressBar;
    private final View installButton;

    public UpdateProgressDialog(Activity activity) {
        super(activity, R.style.CommonDialog);
        setContentView(R.layout.dialog_update_progress);
        progressText = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.pb_progress);
        installButton = findViewById(R.id.btn_install);
        setCancelable(false);
    }

    /**
     * For 512 of 2048 KB the text reads "512/2048KB" and the bar is a quarter full; the longs are
     * cast to int for the bar.
     */
    public void setProgress(long currentKb, long totalKb) {
        progressText.setText(currentKb + "/" + totalKb + "KB");
        progressBar.setMax((int) totalKb);
        progressBar.setProgress((int) currentKb);
    }

    /**
     * The button is made visible here, so it only appears once a click handler exists.
     */
    public void setOnInstallClickListener(View.OnClickListener listener) {
        installButton.setOnClickListener(listener);
        installButton.setVisibility(View.VISIBLE);
    }
}
