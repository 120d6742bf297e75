/*
 * Verification-code login screen: the view work goes through viewDelegate, a
 * LoginWithVcodeFragmentDelegate, and one listener handles four clickable views. Sending a code
 * and logging in are two separate requests, each run through ScheduleTransformer to an anonymous
 * LoadingResponseObserver. The code request resets the delegate's code state before it is sent,
 * and it stops the countdown on a rejection or a failure. Login requires a valid phone and a
 * six-character code and shows a cancelable loading dialog while it runs. A successful login saves
 * the user, posts a LoginEvent and finishes the host activity.
 */
package com.selnono.orangefun.fragment

import android.view.View
import com.selnono.orangefun.R
import com.selnono.orangefun.dialog.CancelListener
import com.selnono.orangefun.engine.manager.AnalyticsTracker
import com.selnono.orangefun.engine.manager.UserSessionManager
import com.selnono.orangefun.engine.preference.DefaultPreference
import com.selnono.orangefun.model.domain.UserInfo
import com.selnono.orangefun.model.event.LoginEvent
import com.selnono.orangefun.net.ApiService
import com.selnono.orangefun.net.NetUtils
import com.selnono.orangefun.net.model.request.GetVCodeRequest
import com.selnono.orangefun.net.model.request.LoginRequest
import com.selnono.orangefun.net.model.response.BaseResponse
import com.selnono.orangefun.net.observer.LoadingResponseObserver
import com.selnono.orangefun.router.powerful.WebRouter
import com.selnono.orangefun.third.mvp.presenter.PresenterFragment
import com.selnono.orangefun.util.DensityUtils
import com.selnono.orangefun.util.EventBusHelper
import com.selnono.orangefun.util.rx.ScheduleTransformer
import com.selnono.orangefun.login.LoginWithVcodeFragmentDelegate
import io.reactivex.disposables.Disposable

/**
 * 类功能简述:登录界面
 */
class LoginWithVcodeFragment : PresenterFragment<LoginWithVcodeFragmentDelegate>() {

    companion object {
        fun newInstance(): LoginWithVcodeFragment {
            return LoginWithVcodeFragment()
        }
    }

    override fun getDelegateClass(): Class<LoginWithVcodeFragmentDelegate> {
        return LoginWithVcodeFragmentDelegate::class.java
    }

    override fun bindEvenListener() {
        // The when picks the branch by the clicked view's id, and only the four ids passed after
        // the listener are registered.
        viewDelegate.setOnClickListener(
            View.OnClickListener {
                when (it.id) {
                    R.id.btn_vcode -> {
                        clickVerifyCode()
                    }
                    R.id.btn_submit -> {
                        clickLogin()
                    }
                    R.id.tv_protocol -> {
                        WebRouter.openUrl(activity, "https://static.example/app/protocol.html")
                    }
                    R.id.tv_privacy -> {
                        WebRouter.openUrl(activity, "https://static.example/app/privacy.html")
                    }
                }
            }, R.id.btn_vcode, R.id.btn_submit, R.id.tv_protocol, R.id.tv_privacy
        )
    }

    /**
     * 发送验证码
     */
    private fun clickVerifyCode() {
        viewDelegate.removeFocus()
        // The tap is tracked before getVerifyCode validates the phone, so a tap with an invalid
        // phone is still counted.
        AnalyticsTracker.track(
            context,
            "login",
            "login_clk_sendvcode"
        )
        getVerifyCode()
    }

    /**
     * 获取验证码
     */
    private fun getVerifyCode() {
        // An invalid phone returns early, before resetVcode, so the code state is left untouched.
        val phone = viewDelegate.getPhone()
        if (!DensityUtils.isValidPhone(phone)) {
            showToast(R.string.tip_invalid_phone)
            return
        }
        // resetVcode runs only after the phone passes the check and before the request goes out. A
        // rejection or an error later calls stopVcodeCountDown to undo it.
        viewDelegate.resetVcode()
        val request = GetVCodeRequest()
        request.userLogin = phone
        ApiService.sendSms(request)
            .compose(ScheduleTransformer())
            .subscribe(object : LoadingResponseObserver<Any?>(this) {

                override fun onResponse(response: BaseResponse<Any?>) {
                    // A successful response needs no action here, and only a rejection stops the
                    // countdown and shows the server message.
                    if (!response.isSuccess) {
                        viewDelegate.stopVcodeCountDown()
                        showToast(response.msg)
                    }
                }


                // Like a rejected response, a failed request stops the countdown.
                override fun onFailure(e: Throwable) {
                    viewDelegate.stopVcodeCountDown()
                    showToast(NetUtils.getErrorMessage(e))
                }


            })
    }

    /**
     * 登录
     */
    private fun clickLogin() {
        // Focus is cleared first, and the phone is checked before the code, so a bad phone wins
        // when both fields are wrong.
        viewDelegate.removeFocus()
        val phone = viewDelegate.getPhone()
        val vcode = viewDelegate.getVcode()
        if (!DensityUtils.isValidPhone(phone)) {
            showToast(R.string.tip_invalid_phone)
            return
        }
        // Only the length is checked: 5 or 7 characters both show the invalid-code toast and
        // exactly 6 passes.
        if (vcode.length != 6) {
            showToast(R.string.tip_invalid_verify_code)
            return
        }
        val request = LoginRequest()
        request.userLogin = phone
        request.verifyCode = vcode
        // The verification code replaces the password field used by password login, and clientId
        // comes from DefaultPreference as before.
        request.clientId =
            DefaultPreference.getInstance(activity).clientId
        ApiService.verifyLogin(request)
            .compose(ScheduleTransformer())
            .subscribe(object : LoadingResponseObserver<UserInfo?>(this) {
                // Hides the loading dialog opened in onSubscribe.
                override fun onFinish() {
                    hideLoading()
                }

                override fun onResponse(response: BaseResponse<UserInfo?>) {
                    // The submit is tracked with the server's success flag only when a response
                    // arrives.
                    AnalyticsTracker.track(
                        context,
                        "login",
                        "login_clk_submit",
                        response.isSuccess
                    )
                    if (response.isSuccess) {
                        // The user is saved, then the same data is posted in a LoginEvent, then
                        // the host activity is finished if it is still attached.
                        UserSessionManager.saveUserInfo(activity, response.data)
                        val loginEvent = LoginEvent()
                        loginEvent.userInfo = response.data
                        EventBusHelper.post(loginEvent)
                        activity?.finish()
                    } else {
                        showToast(response.msg)
                    }

                }


                // NetUtils turns the throwable into the toast text, and no tracking happens on
                // this path.
                override fun onFailure(e: Throwable) {
                    showToast(NetUtils.getErrorMessage(e))
                }

                // super.onSubscribe is kept first so the base observer gets the Disposable.
                // Cancelling the dialog disposes the login request only if it has not already
                // finished.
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
