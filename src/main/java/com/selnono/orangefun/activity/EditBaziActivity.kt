/*
 * Collects a name, sex and birth date through the view delegate, then asks the server for the
 * daily luck of that birth month and day. The click listener either opens a birth date picker or
 * starts the submission. On submission the input is validated, and the bazi is written to
 * UserRelatedCache only when it differs from the cached one. The request then runs behind a
 * cancellable loading dialog. A successful result is posted as an UpdateDailyLuckEvent, together
 * with whether the bazi changed, before the screen closes.
 */
package com.selnono.orangefun.activity

import android.text.TextUtils
import android.view.View
import io.reactivex.disposables.Disposable
import com.selnono.orangefun.R
import com.selnono.orangefun.dialog.BirthDatePickerDialog
import com.selnono.orangefun.dialog.CancelListener
import com.selnono.orangefun.util.EventBusHelper
import com.selnono.orangefun.util.rx.ScheduleTransformer
import com.selnono.orangefun.engine.cache.UserRelatedCache
import com.selnono.orangefun.login.EditBaziActivityDelegate
import com.selnono.orangefun.model.domain.DailyLuck
import com.selnono.orangefun.model.event.UpdateDailyLuckEvent
import com.selnono.orangefun.net.ApiService
import com.selnono.orangefun.net.NetUtils
import com.selnono.orangefun.net.observer.LoadingResponseObserver
import com.selnono.orangefun.net.model.request.QueryDailyLuckRequest
import com.selnono.orangefun.net.model.response.BaseResponse
import com.selnono.orangefun.third.mvp.presenter.PresenterActivity
import java.util.Calendar

class EditBaziActivity : PresenterActivity<EditBaziActivityDelegate>() {
    override fun getDelegateClass(): Class<EditBaziActivityDelegate> {
        return EditBaziActivityDelegate::class.java
    }

    override fun bindEvenListener() {
        viewDelegate.setOnClickListener(
                View.OnClickListener {
                    when (it.id) {
                        R.id.layout_birth -> {
                            val currentTime = Calendar.getInstance()
                            // The picker's year range is relative to today: with current year Y,
                            // it offers years Y-100 through Y+5, preselected with the delegate's
                            // current birth.
                            BirthDatePickerDialog(baseActivity, currentTime.get(Calendar.YEAR) - 100,
                                    currentTime.get(Calendar.YEAR) + 5, viewDelegate.getBirth(),
                                    object : BirthDatePickerDialog.OnBirthDateSelectedListener {
                                        override fun onSelected(birth: BirthDatePickerDialog.BirthDate?) {
                                            // The listener's parameter is nullable, so `!!` throws
                                            // a NullPointerException if the picker ever reports
                                            // null.
                                            viewDelegate.setBirth(birth!!)
                                        }
                                    }).show()
                        }
                        R.id.btn_submit -> {
                            queryDailyLuck()
                        }
                    }
                }, R.id.layout_birth, R.id.btn_submit
        )
    }

    /**
     * Name is checked before sex, and the first failing check shows a toast and returns before the
     * cache or the network is touched.
     */
    fun queryDailyLuck() {
        val bazi = viewDelegate.getBazi()
        val cacheBazi = UserRelatedCache.getBazi()
        if (TextUtils.isEmpty(bazi.name)) {
            showToast("姓名不能为空")
            return
        }
        if (TextUtils.isEmpty(bazi.sex)) {
            showToast("请选择性别")
            return
        }
        // True when nothing is cached yet or when any of name, sex or birth differs from the
        // cached value. The observer below captures it, so the posted event tells subscribers
        // whether the profile changed.
        var baziUpdated = false
        if (cacheBazi == null) {
            baziUpdated = true
        } else {
            if (cacheBazi.name != bazi.name || cacheBazi.sex != bazi.sex || cacheBazi.birth != bazi.birth) {
                baziUpdated = true
            }
        }
        if (baziUpdated) {
            // The cache is written before the request starts, so the new bazi persists even if the
            // request later fails or is cancelled.
            UserRelatedCache.setBazi(bazi)
        }
        val request = QueryDailyLuckRequest()
        // The birth text's first space-separated part is split on hyphens, so "1990-05-17 08:00"
        // yields month "05" and day "17". Only month and day are sent. A null birth, or fewer than
        // two hyphens, throws here.
        val birthStrings = bazi!!.birth!!.split(" ")[0].split("-")
        request.month = birthStrings[1]
        request.day = birthStrings[2]
        ApiService.queryDailyLuck(request).compose(ScheduleTransformer())
                .subscribe(object : LoadingResponseObserver<DailyLuck>(this) {
                    override fun onSubscribe(d: Disposable) {
                        // The base observer's onSubscribe runs first. Cancelling the loading
                        // dialog then disposes this subscription, which stops the request from
                        // delivering a result.
                        super.onSubscribe(d)
                        showLoading(object : CancelListener {
                            override fun onCancel() {
                                if (!d.isDisposed) {
                                    d.dispose()
                                }
                            }
                        })
                    }

                    override fun onFinish() {
                        dismissLoading()
                    }

                    override fun onResponse(response: BaseResponse<DailyLuck>) {
                        if (response.isSuccess) {
                            // The screen finishes only on success. A server-side failure shows the
                            // server's message and keeps the form open for another try.
                            EventBusHelper.post(UpdateDailyLuckEvent(response.data, baziUpdated))
                            finish()
                        } else {
                            showToast(response.msg)
                        }
                    }

                    override fun onFailure(e: Throwable) {
                        showToast(NetUtils.getErrorMessage(e))
                    }

                })
    }
}
