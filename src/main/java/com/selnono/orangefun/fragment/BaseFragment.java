/*
 * Base for app fragments that tracks RxJava subscriptions, a loading dialog, permission results
 * and analytics page events. Disposables added through DisposableHost are cleared in onDestroy
 * together with the loading dialog, so subclasses should register work that must stop with the
 * fragment. PermissionUtil turns permission results into a message, and subclasses can override
 * showPermissionMessage and onPermissionDenied. Each lifecycle and visibility callback forwards to
 * SensorsDataAutoTrackHelper after calling super.
 */
package com.selnono.orangefun.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import com.selnono.orangefun.R;
import com.selnono.orangefun.dialog.CancelListener;
import com.selnono.orangefun.net.disposable.DisposableHost;
import com.selnono.orangefun.util.AppInitializer;
import com.selnono.orangefun.util.PermissionUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public abstract class BaseFragment extends Fragment implements DisposableHost {
    protected static final int REQUEST_CODE = 428;
    private Dialog loadingDialog;
    /**
     * Only clear() is called on it, never dispose(), so it keeps accepting disposables after each
     * clear.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();


    @Override
    public void addDisposable(Disposable disposable) {
        // Already disposed items are skipped, so the set holds only live work.
        if (disposable != null && !disposable.isDisposed()) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * CompositeDisposable.remove also disposes the item it removes.
     */
    public void removeDisposable(Disposable disposable) {
        if (disposable != null) {
            compositeDisposable.remove(disposable);
        }
    }

    public void clearDisposables() {
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.clear();
        }
    }

    @Override
    public void onDestroy() {
        // Clears subscriptions and the dialog before the superclass tears the fragment down.
        clearDisposables();
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissionList, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissionList, grantResults);
        // When getDeniedMessage returns null, onPermissionDenied(requestCode) is called instead of
        // showing the message dialog.
        String errorMsg = PermissionUtil.getDeniedMessage(permissionList, grantResults);
        if (errorMsg != null) {
            showPermissionMessage(requestCode, errorMsg);
        } else {
            onPermissionDenied(requestCode);
        }
    }

    /**
     * 显示错误消息
     *
     * @param code    请求码
     * @param message 错误信息
     */
    public void showPermissionMessage(int code, String message) {
        // The default ignores code and passes null as the third argument.
        PermissionUtil.showPermissionDialog(getActivity(), message, null);
    }

    /**
     * Empty hook; subclasses override it to react by request code.
     */
    public void onPermissionDenied(int code) {

    }

    /**
     * The dialog can't be dismissed by back or by an outside touch.
     */
    public synchronized void showLoading() {
        showLoadingWithCancel(null);
    }

    public synchronized void showLoadingWithCancel(final CancelListener listener) {
        // Does nothing while isAdded() is false.
        if (!isAdded()) return;
        // A new dialog is built only when none is showing, so repeated calls reuse the visible
        // one.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new Dialog(getActivity(), R.style.LoadingDialog);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        // With a listener, back cancels the dialog and calls listener.onCancel. Outside touches
        // still do not cancel it.
        if (listener != null) {
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    listener.onCancel();
                }
            });
        }

        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Reset to null even when nothing was showing, so the next call builds a fresh dialog.
        loadingDialog = null;
    }

    public void showToast(int resId) {
        AppInitializer.showToast(getActivity(), resId);
    }

    public void showToast(String message) {
        AppInitializer.showToast(getActivity(), message);
    }

    public void setLightStatusBar(boolean isLightMode) {
        // Runs only on API 23 and later. Both modes lay content out under the status bar. Light
        // mode adds dark status bar icons; otherwise LAYOUT_STABLE is used in their place.
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = getActivity().getWindow().getDecorView();
            int vis = isLightMode ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | vis);

        }
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
