/*
 * Password login screen: the view work goes through viewDelegate, a LoginWithPwdFragmentDelegate,
 * and one listener handles five clickable views. On submit it checks the phone and the password,
 * then sends a password login request through ScheduleTransformer to an anonymous
 * LoadingResponseObserver. That observer's onSubscribe opens a cancelable loading dialog and its
 * onFinish hides it. A successful response saves the user, posts a LoginEvent and finishes the
 * host activity, while a rejected response or a failed request only shows a toast.
 */
package com.selnono.orangefun.fragment

import android.view.View
import com.selnono.orangefun.R
import com.selnono.orangefun.activity.ForgetPwdActivity
import com.selnono.orangefun.activity.RegistActivity
import com.selnono.orangefun.dialog.CancelListener
import com.selnono.orangefun.engine.manager.AnalyticsTracker
import com.selnono.orangefun.engine.manager.UserSessionManager
import com.selnono.orangefun.engine.preference.DefaultPreference
import com.selnono.orangefun.utils.Intents
import com.selnono.orangefun.model.domain.UserInfo
import com.selnono.orangefun.model.event.LoginEvent
import com.selnono.orangefun.net.ApiService
import com.selnono.orangefun.net.NetUtils
import com.selnono.orangefun.net.model.request.LoginRequest
import com.selnono.orangefun.net.model.response.BaseResponse
import com.selnono.orangefun.net.observer.LoadingResponseObserver
import com.selnono.orangefun.router.powerful.WebRouter
import com.selnono.orangefun.third.mvp.presenter.PresenterFragment
import com.selnono.orangefun.util.DensityUtils
import com.selnono.orangefun.util.EventBusHelper
import com.selnono.orangefun.util.rx.ScheduleTransformer
import com.selnono.orangefun.login.LoginWithPwdFragmentDelegate
import io.reactivex.disposables.Disposable

/**
 * 类功能简述:登录界面
 */
class LoginWithPwdFragment : PresenterFragment<LoginWithPwdFragmentDelegate>() {

    companion object {
        fun newInstance(): LoginWithPwdFragment {
            return LoginWithPwdFragment()
        }
    }

    /**
     * The returned class matches the generic parameter, so viewDelegate below is typed as
     * LoginWithPwdFragmentDelegate.
     */
    override fun getDelegateClass(): Class<LoginWithPwdFragmentDelegate> {
        return LoginWithPwdFragmentDelegate::class.java
    }

    override fun bindEvenListener() {
        // One listener serves the five ids passed after it, and the when picks the branch by the
        // clicked view's id.
        viewDelegate.setOnClickListener(
            View.OnClickListener {
                when (it.id) {
                    R.id.btn_submit -> {
                        clickLogin()
                    }
                    R.id.btn_forget -> {
                        // activity!! throws if the fragment is detached when the click arrives.
                        Intents.startActivity(activity!!, ForgetPwdActivity::class.java)
                    }
                    R.id.btn_regist -> {
                        Intents.startActivity(activity!!, RegistActivity::class.java)
                    }
                    R.id.tv_protocol -> {
                        WebRouter.openUrl(activity, "https://static.example/app/protocol.html")
                    }
                    R.id.tv_privacy -> {
                        WebRouter.openUrl(activity, "https://static.example/app/privacy.html")
                    }
                }
            }, R.id.btn_submit, R.id.btn_forget, R.id.btn_regist, R.id.tv_protocol, R.id.tv_privacy
        )
    }

    /**
     * 登录
     */
    private fun clickLogin() {
        // Focus is cleared before the fields are read, and the checks run in order, so a bad phone
        // is reported even when the password is also too short.
        viewDelegate.removeFocus()
        val phone = viewDelegate.getPhone()
        val pwd = viewDelegate.getPassword()
        if (!DensityUtils.isValidPhone(phone)) {
            showToast(R.string.tip_invalid_phone)
            return
        }
        // Only the length is checked: a 7-character password is rejected and one of 8 or more
        // passes.
        if (pwd.length < 8) {
            showToast("请输入8-16位的正确密码")
            return
        }
        val request = LoginRequest()
        request.userLogin = phone
        request.password = pwd
        // The clientId stored in DefaultPreference goes out with the phone and password.
        request.clientId =
            DefaultPreference.getInstance(activity).clientId
        ApiService.passwordLogin(request)
            .compose(ScheduleTransformer())
            .subscribe(object : LoadingResponseObserver<UserInfo?>(this) {
                // Hides the loading dialog that onSubscribe opened.
                override fun onFinish() {
                    hideLoading()
                }

                override fun onResponse(response: BaseResponse<UserInfo?>) {
                    // The submit is tracked with the server's success flag, but only when a
                    // response arrives, so a failed request is not tracked.
                    AnalyticsTracker.track(
                        context,
                        "login",
                        "login_clk_submit",
                        response.isSuccess
                    )
                    if (response.isSuccess) {
                        // The user is saved before the LoginEvent is posted with the same data.
                        // Since activity may be null, finish is skipped if the fragment is already
                        // detached.
                        UserSessionManager.saveUserInfo(activity, response.data)
                        val loginEvent = LoginEvent()
                        loginEvent.userInfo = response.data
                        EventBusHelper.post(loginEvent)
                        activity?.finish()
                    } else {
                        showToast(response.msg)
                    }

                }


                // NetUtils turns the throwable into the toast text.
                override fun onFailure(e: Throwable) {
                    showToast(NetUtils.getErrorMessage(e))
                }

                // super.onSubscribe runs first so the base observer still receives the Disposable.
                // Cancelling the dialog then disposes a request that is still running, and RxJava
                // stops delivering its result.
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    showLoadingWithCancel(object : CancelListener {
                        override fun onCancel() {
                            if (!d.isDisposed) {
                                d.dispose()
                            }
                        }
                    })
                }

            })


    }
}
