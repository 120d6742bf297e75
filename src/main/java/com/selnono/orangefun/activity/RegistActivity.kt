/*
 * Registration screen that other account screens extend: subclasses override screenTitle and
 * submit, and keep the layout, the SMS button and the input checks. A tap on the code button
 * checks the phone, starts a 60-second countdown and asks for the SMS, and the countdown is reset
 * if that fails. A tap on submit builds a LoginRequest, checks it and passes it to submit.
 * submitRequest, below, is the shared way these screens send a request behind the loading dialog.
 */
package com.selnono.orangefun.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.selnono.orangefun.R
import com.selnono.orangefun.dialog.CancelListener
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
import com.selnono.orangefun.util.DensityUtils
import com.selnono.orangefun.util.EventBusHelper
import com.selnono.orangefun.util.rx.ScheduleTransformer
import com.selnono.orangefun.view.CountDownTextView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * 注册: phone, SMS code and password; a registered user is logged in.
 */
open class RegistActivity : BaseActivity() {

    /**
     * Read once in onCreate for the title bar.
     */
    protected open val screenTitle = "注册"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableLightStatusBar()
        setContentView(R.layout.activity_regist)
        setupBackButton()
        setTitleText(screenTitle)
        findViewById<View>(R.id.btn_vcode).setOnClickListener { sendSms() }
        findViewById<View>(R.id.btn_submit).setOnClickListener { clickSubmit() }
    }

    /**
     * Surrounding spaces are removed, so a stray space doesn't fail the phone or length checks.
     */
    private fun text(id: Int) = findViewById<TextView>(id).text.toString().trim()

    private fun sendSms() {
        val phone = text(R.id.et_phone)
        if (!DensityUtils.isValidPhone(phone)) {
            showToast(R.string.tip_invalid_phone)
            return
        }
        val vcodeButton = findViewById<CountDownTextView>(R.id.btn_vcode)
        // The countdown starts before the request is sent; each failure path below calls reset so
        // the user can ask again.
        vcodeButton.start(60)
        ApiService.sendSms(GetVCodeRequest().apply { userLogin = phone })
                .compose(ScheduleTransformer())
                .subscribe(object : LoadingResponseObserver<Any?>(this) {
                    override fun onResponse(response: BaseResponse<Any?>) {
                        if (!response.isSuccess) {
                            vcodeButton.reset()
                            showToast(response.msg)
                        }
                    }

                    override fun onFailure(e: Throwable) {
                        vcodeButton.reset()
                        showToast(NetUtils.getErrorMessage(e))
                    }
                })
    }

    private fun clickSubmit() {
        val request = LoginRequest()
        request.userLogin = text(R.id.et_phone)
        request.verifyCode = text(R.id.et_vcode)
        request.password = text(R.id.et_pwd)
        // The first read of clientId creates and stores the id.
        request.clientId = DefaultPreference.getInstance(this).clientId
        // Only the first failing check is shown: the phone, then a code of exactly 6 characters,
        // then a password of at least 8.
        if (!DensityUtils.isValidPhone(request.userLogin)) {
            showToast(R.string.tip_invalid_phone)
        } else if (request.verifyCode.length != 6) {
            showToast(R.string.tip_invalid_verify_code)
        } else if (request.password.length < 8) {
            showToast("请输入8-16位的正确密码")
        } else {
            submit(request)
        }
    }

    protected open fun submit(request: LoginRequest) {
        // A new account is stored as the session, and a LoginEvent tells other screens about the
        // login before this one closes.
        submitRequest(ApiService.register(request)) { userInfo: UserInfo? ->
            UserSessionManager.saveUserInfo(this, userInfo)
            val loginEvent = LoginEvent()
            loginEvent.userInfo = userInfo
            EventBusHelper.post(loginEvent)
            finish()
        }
    }
}

/**
 * Sends an account request behind the loading dialog (cancelling it disposes the request) and
 * shows the server's refusal or the network failure.
 */
fun <T> BaseActivity.submitRequest(request: Observable<BaseResponse<T>>, onSuccess: (T?) -> Unit) {
    request.compose(ScheduleTransformer())
            .subscribe(object : LoadingResponseObserver<T>(this) {
                // super runs first, then the dialog appears; cancelling it with back disposes this
                // request, so no response is delivered after that.
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    showLoading(object : CancelListener {
                        override fun onCancel() {
                            d.dispose()
                        }
                    })
                }

                // The loading dialog shown in onSubscribe is dismissed here.
                override fun onFinish() {
                    dismissLoading()
                }

                override fun onResponse(response: BaseResponse<T>) {
                    if (response.isSuccess) {
                        // data may be null, which is why every caller's block takes T?.
                        onSuccess(response.data)
                    } else {
                        showToast(response.msg)
                    }
                }

                override fun onFailure(e: Throwable) {
                    showToast(NetUtils.getErrorMessage(e))
                }
            })
}
