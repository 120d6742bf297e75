/*
 * Gives every screen one base for its title bar (back button, title text, elevation), status bar
 * look, toasts and one reusable loading dialog. Requests are handed in through addDisposable and
 * are all disposed in onDestroy, after the loading dialog is dismissed. The title-bar helpers look
 * views up in the content layout, so they only work after setContentView. Both back paths run
 * through goBack and then back, so a subclass overrides one of these to change how it leaves. A
 * permission result ends either in onPermissionGranted or in a dialog naming what was denied.
 */
package com.selnono.orangefun.activity;

import android.app.Dialog;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.selnono.orangefun.R;
import com.selnono.orangefun.dialog.CancelListener;
import com.selnono.orangefun.net.disposable.DisposableHost;
import com.selnono.orangefun.util.AppInitializer;
import com.selnono.orangefun.util.PermissionUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's screens: the shared title bar, toasts, the loading dialog, permission answers
 * and the requests to dispose when the screen goes.
 */
public class BaseActivity extends FragmentActivity implements DisposableHost {
    /**
     * Holds every request handed in by addDisposable; once onDestroy disposes it, RxJava disposes
     * anything added later at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private Dialog loadingDialog;

    public BaseActivity getBaseActivity() {
        return this;
    }

    public void enableLightStatusBar() {
        setLightStatusBar(true);
    }

    /**
     * setSystemUiVisibility replaces the whole flag set, so false clears every flag, not just the
     * light one; below API 23 nothing changes.
     */
    public void setLightStatusBar(boolean isLightMode) {
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(isLightMode ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
        }
    }

    public void setupBackButton() {
        View back = findViewById(R.id.iv_title_back);
        if (back != null) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(v -> goBack());
        }
    }

    public void setTitleText(String title) {
        TextView titleView = findViewById(R.id.tv_title_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Activity.setTitle(int) also lands here, so a string resource title reaches the title bar
        // too.
        super.setTitle(title);
        setTitleText(title == null ? null : title.toString());
    }

    public void clearTitleElevation() {
        View titleBar = findViewById(R.id.layout_title);
        if (titleBar != null && Build.VERSION.SDK_INT >= 21) {
            titleBar.setElevation(0);
        }
    }

    public void showToast(String message) {
        AppInitializer.showToast(this, message);
    }

    public void showToast(int resId) {
        AppInitializer.showToast(this, resId);
    }

    /**
     * Shows the loading dialog; with a listener, back cancels it and calls the listener.
     */
    public void showLoading(final CancelListener listener) {
        // A finishing screen gets no dialog, so a late request can't show one over it.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.LoadingDialog);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // Both are set on every call because the dialog is reused: otherwise a call with no
        // listener would keep the previous caller's listener and let back cancel it.
        loadingDialog.setCancelable(listener != null);
        loadingDialog.setOnCancelListener(listener == null ? null : dialog -> listener.onCancel());
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void addDisposable(Disposable disposable) {
        // Null and already disposed requests are not kept.
        if (disposable != null && !disposable.isDisposed()) {
            disposables.add(disposable);
        }
    }

    /**
     * The back button of the title bar and the system back both come here.
     */
    public void goBack() {
        back();
    }

    public void back() {
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A null message means nothing in the request was denied.
        String deniedMessage = PermissionUtil.getDeniedMessage(permissions, grantResults);
        if (deniedMessage == null) {
            onPermissionGranted(requestCode);
        } else {
            PermissionUtil.showPermissionDialog(this, deniedMessage, null);
        }
    }

    /**
     * Every permission of the request was granted.
     */
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    protected void onDestroy() {
        // The dialog belongs to this screen's window, so it is dismissed before the screen goes.
        dismissLoading();
        disposables.dispose();
        super.onDestroy();
    }
}
