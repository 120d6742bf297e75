/*
 * Account settings screen. It shows the app version, checks for an update on demand, opens
 * password change, and logs out after confirmation. Update checking relies on two fields.
 * vUpgradeInfo caches a found update so later taps open UpgradeActivity directly.
 * versionDisposable marks a request in flight so repeated taps start no second request. Logout
 * clears the session through UserSessionManager and then posts LogoutEvent on the event bus.
 */
package com.selnono.orangefun.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.selnono.orangefun.AppConstants
import com.selnono.orangefun.R
import com.selnono.orangefun.util.EventBusHelper
import com.selnono.orangefun.util.rx.ScheduleTransformer
import com.selnono.orangefun.dialog.HomeAlertDialog
import com.selnono.orangefun.engine.manager.UserSessionManager
import com.selnono.orangefun.model.domain.UpgradeInfo
import com.selnono.orangefun.model.event.LogoutEvent
import com.selnono.orangefun.net.ApiService
import com.selnono.orangefun.net.model.response.BaseResponse
import com.selnono.orangefun.net.observer.DownloadObserver
import com.selnono.orangefun.utils.Intents
import io.reactivex.disposables.Disposable

class SettingActivity : BaseActivity() {
    private lateinit var tvNewVersion: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableLightStatusBar()
        setContentView(R.layout.activity_setting)
        setupBackButton()
        setTitleText("设置")

        tvNewVersion = findViewById(R.id.tv_new_version)

        val tvVersion = findViewById<TextView>(R.id.tv_version)
        // Renders as, for example, "v1.2.0(12)" from the version name and code.
        tvVersion.text = "v${AppConstants.VERSION_NAME}(${AppConstants.VERSION_CODE})"

        findViewById<View>(R.id.layout_check_version).setOnClickListener {
            checkUpdate()
        }

        findViewById<View>(R.id.layout_modify_pwd).setOnClickListener {
            // 修改密码
            Intents.startActivity(this@SettingActivity, ModifyPwdActivity::class.java)
        }

        // 退出登录
        findViewById<View>(R.id.btn_logout).setOnClickListener { logout() }
    }

    /**
     * Set only when a check reports an update and never cleared, so after that every tap opens the
     * upgrade screen.
     */
    private var vUpgradeInfo: UpgradeInfo? = null

    /**
     * Non-null only while a check is running, and cleared on completion or error so a later tap
     * can check again.
     */
    private var versionDisposable: Disposable? = null

    /**
     * There are three cases: a cached update opens UpgradeActivity, no running request starts a
     * check, and otherwise the tap is ignored.
     */
    fun checkUpdate() {
        if (vUpgradeInfo != null) {
            startActivity(UpgradeActivity.createIntent(baseActivity, vUpgradeInfo!!))
        } else if (versionDisposable == null) {
            tvNewVersion.text = "正在检查..."
            ApiService.checkUpdate()
                    .compose(ScheduleTransformer())
                    .subscribe(object : DownloadObserver<BaseResponse<UpgradeInfo>>(baseActivity) {
                        // The disposable serves as the in-flight marker and is also passed to
                        // addDisposable.
                        override fun onSubscribe(d: Disposable) {
                            versionDisposable = d
                            addDisposable(d)
                        }

                        override fun onNext(upgradeInfoBaseResponse: BaseResponse<UpgradeInfo>) {
                            // isSuccess is tested first, so data is read only on a successful
                            // response. An update counts only when iosFlagUpdate equals "1", and a
                            // failed response also shows the up-to-date text.
                            if (upgradeInfoBaseResponse.isSuccess && "1" == upgradeInfoBaseResponse.data.iosFlagUpdate) {
                                tvNewVersion.text = "有版本更新"
                                vUpgradeInfo = upgradeInfoBaseResponse.data
                            } else
                                tvNewVersion.text = "已是最新版本"
                        }

                        override fun onComplete() {
                            versionDisposable = null
                        }

                        // The superclass handles the error first. Then the marker is cleared and
                        // the status text is blanked so the user can retry.
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            versionDisposable = null
                            tvNewVersion.text = ""
                        }
                    })
        }
    }

    private fun logout() {
        HomeAlertDialog(baseActivity)
                .setTitleText("确认退出当前账号")
                .setConfirmListener(object : HomeAlertDialog.OnButtonClickListener {
                    override fun onButtonClick(dialog: HomeAlertDialog) {
                        // The session is cleared before LogoutEvent is posted.
                        UserSessionManager.logout(this@SettingActivity.baseActivity)

                        EventBusHelper.post(LogoutEvent())
                    }
                })
                .show()
    }
}
