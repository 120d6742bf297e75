/*
 * Takes the typed feedback, sends it with the owning activity as the request's host and reports
 * the outcome by toast. The dialog closes only on a successful reply, so after a refusal or a
 * network failure the typed text stays there for another try.
 */
package com.selnono.orangefun.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.selnono.orangefun.R;
import com.selnono.orangefun.activity.BaseActivity;
import com.selnono.orangefun.net.ApiService;
import com.selnono.orangefun.net.NetUtils;
import com.selnono.orangefun.net.model.request.FeedbackRequest;
import com.selnono.orangefun.net.model.response.BaseResponse;
import com.selnono.orangefun.net.observer.LoadingResponseObserver;
import com.selnono.orangefun.util.rx.ScheduleTransformer;

/**
 * Sends the user's feedback to the server.
 */
public class FeedbackDialog extends Dialog {
    /**
     * A BaseActivity rather than a plain Context, because the toasts go through its showToast and
     * it hosts the request observer.
     */
    private final BaseActivity activity;

    public FeedbackDialog(BaseActivity activity) {
        super(activity, R.style.CommonDialog);
        this.activity = activity;
        setContentView(R.layout.dialog_feedback);
        findViewById(R.id.btn_send).setOnClickListener(v -> send());
    }

    private void send() {
        String content = ((EditText) findViewById(R.id.et_feedback)).getText().toString().trim();
        // Empty or spaces-only input is refused before any request is made.
        if (TextUtils.isEmpty(content)) {
            activity.showToast("请输入反馈内容");
            return;
        }
        FeedbackRequest request = new FeedbackRequest();
        request.content = content;
        ApiService.feedback(request).compose(new ScheduleTransformer<>())
                .subscribe(new LoadingResponseObserver<Object>(activity) {
                    @Override
                    public void onResponse(BaseResponse<Object> response) {
                        if (response.isSuccess()) {
                            activity.showToast("感谢您的反馈");
                            dismiss();
                        } else {
                            // A refusal shows the server's message and keeps the dialog open.
                            activity.showToast(response.msg);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        activity.showToast(NetUtils.getErrorMessage(e));
                    }
                });
    }
}
