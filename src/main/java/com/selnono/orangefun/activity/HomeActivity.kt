/*
 * Hosts the home and mine tabs and drives the app update flow. Each resume checks for a new
 * version, at most once per eight hours of device uptime, with only one check in flight at a time.
 * The check result is posted as a sticky NewVersionEvent and can open UpgradeActivity, where
 * optional upgrades are throttled through UpgradeNoticeCache. An UpdateBackgroundEvent received
 * over EventBus starts a single APK download whose progress is shown on the UI thread and whose
 * file goes to the delegate for installing. EventBus registration in onCreate is matched by
 * unregistration in onDestroy.
 */
package com.selnono.orangefun.activity

import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import io.reactivex.disposables.Disposable
import com.selnono.orangefun.R
import com.selnono.orangefun.util.DensityUtils
import com.selnono.orangefun.util.EventBusHelper
import com.selnono.orangefun.util.rx.ScheduleTransformer
import com.selnono.orangefun.engine.cache.UpgradeNoticeCache
import com.selnono.orangefun.login.HomeActivityDelegate
import com.selnono.orangefun.model.domain.UpgradeInfo
import com.selnono.orangefun.model.domain.UpgradeNotice
import com.selnono.orangefun.model.event.NewVersionEvent
import com.selnono.orangefun.model.event.UpdateBackgroundEvent
import com.selnono.orangefun.net.ApiService
import com.selnono.orangefun.net.download.DownloadProgressListener
import com.selnono.orangefun.net.download.DownloadTask
import com.selnono.orangefun.net.observer.DownloadObserver
import com.selnono.orangefun.net.model.response.BaseResponse
import com.selnono.orangefun.third.mvp.presenter.PresenterActivity
import org.greenrobot.eventbus.Subscribe
import java.io.File

class HomeActivity : PresenterActivity<HomeActivityDelegate>() {

    override fun getDelegateClass(): Class<HomeActivityDelegate> {
        return HomeActivityDelegate::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusHelper.register(this)
    }

    override fun bindEvenListener() {
        viewDelegate.setOnClickListener(View.OnClickListener {
            when (it.id) {
                R.id.btn_home_btm_home -> {
                    viewDelegate.showHomeTab()
                }
                R.id.btn_home_btm_mine -> {
                    viewDelegate.showMineTab()
                }
            }
        }, R.id.btn_home_btm_home, R.id.btn_home_btm_mine)
    }

    //升级检查，间隔操作8小时，基于开机时间计算
    private var versionCheckTime: Long = 0
    //版本检测间隔，8小时
    private val VERSION_CHECK_INTERVAL = (8 * 60 * 60 * 1000).toLong()
    /**
     * Non-null while a check is subscribed, so a second call returns early. It is cleared on
     * completion or error so later checks can start.
     */
    private var versionDisposable: Disposable? = null
    private var backTime: Long = 0

    override fun onResume() {
        super.onResume()
        checkUpdateIfNotChecked(false)
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    private fun checkUpdateIfNotChecked(forceCheck: Boolean) {
        // Proceeds when forced, when no check has succeeded yet (0), or when the uptime gap
        // exceeds the interval. For example, a check at 1,000,000 ms of uptime allows the next one
        // only after uptime passes 29,800,000 ms. elapsedRealtime is unaffected by wall clock
        // changes.
        if (!(forceCheck || versionCheckTime == 0L || (SystemClock.elapsedRealtime() - versionCheckTime > VERSION_CHECK_INTERVAL))) {
            return
        }
        if (versionDisposable != null) {
            return
        }
        ApiService.checkUpdate().compose(ScheduleTransformer())
                .subscribe(object : DownloadObserver<Any>(baseActivity) {
                    override fun onNext(response: Any) {
                        handleUpgradeInfo(response as BaseResponse<UpgradeInfo>)
                    }

                    override fun onSubscribe(d: Disposable) {
                        versionDisposable = d
                        addDisposable(d)
                    }

                    override fun onComplete() {
                        versionDisposable = null
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        versionDisposable = null
                    }

                    private fun handleUpgradeInfo(upgradeInfoBaseResponse: BaseResponse<UpgradeInfo>) {
                        // The timestamp is set only when a response arrives. A failed request
                        // leaves it unchanged, so the next resume can retry.
                        versionCheckTime = SystemClock.elapsedRealtime()
                        // Posted sticky so subscribers registering later still receive the latest
                        // result.
                        EventBusHelper.postSticky(NewVersionEvent(upgradeInfoBaseResponse.isSuccess))
                        // An upgrade is offered only for a successful response with iosFlagUpdate
                        // "1". A flagUpdate of "0" takes the throttled optional path, and any
                        // other value opens UpgradeActivity on every check.
                        if (upgradeInfoBaseResponse.isSuccess && upgradeInfoBaseResponse.data.iosFlagUpdate == "1") {
                            //新版本
                            if ("0" == upgradeInfoBaseResponse.data.flagUpdate) {
                                //非强制
                                //新版本升级提醒，每次升级提醒弹框，然后7天后再次提醒，7天内安卓本版本新版本升级提醒不再提醒
                                //解析版本
                                var version: Long = 0
                                // An unparseable verApp leaves version at 0. That never exceeds a
                                // cached version of 0 or more, so then only a missing record or
                                // the seven-day expiry shows the notice.
                                try {
                                    version = java.lang.Long.parseLong(upgradeInfoBaseResponse.data.verApp)
                                } catch (ignored: Exception) {
                                }

                                val currentTime = System.currentTimeMillis()
                                val lastUpgradeNotice = UpgradeNoticeCache.getUpgradeNotice()
                                // Seven days is 604,800,000 ms. A notice shown at time T reappears
                                // after T + 604,800,000 unless the server reports a higher version
                                // first.
                                if (lastUpgradeNotice == null || version > lastUpgradeNotice.version || currentTime > lastUpgradeNotice.showTime + 1000 * 60 * 60 * 24 * 7) {
                                    val upgradeNotice = UpgradeNotice()
                                    upgradeNotice.version = version
                                    // The notice is recorded before UpgradeActivity starts, so the
                                    // throttle holds even if the user dismisses the prompt.
                                    upgradeNotice.showTime = System.currentTimeMillis()
                                    UpgradeNoticeCache.updateUpgradeNotice(upgradeNotice)

                                    val upgradeIntent = UpgradeActivity.createIntent(baseActivity, upgradeInfoBaseResponse.data)
                                    startActivity(upgradeIntent)
                                }
                            } else {
                                val upgradeIntent = UpgradeActivity.createIntent(baseActivity, upgradeInfoBaseResponse.data)
                                startActivity(upgradeIntent)
                            }
                        }
                    }
                })

    }

    /**
     * Guards against overlapping downloads. It is reset after completion, after an error, or when
     * the task key is empty.
     */
    private var downloading: Boolean = false

    @Subscribe
    fun onUpdateBackground(event: UpdateBackgroundEvent) {
        if (downloading) {
            return
        }
        downloading = true
        viewDelegate.showDownloading()
        upgrade(event.url)
    }

    private fun upgrade(pkgUrl: String) {
        val downloadProgressListener = object : DownloadProgressListener {
            override fun onProgress(fraction: Long, total: Long, isDone: Boolean) {
                // Progress may arrive off the main thread, so it is posted to the UI thread and
                // dropped once the activity is finishing.
                baseActivity.runOnUiThread(object : Runnable {
                    override fun run() {
                        if (!baseActivity.isFinishing) {
                            viewDelegate.updateDownloadProgress(fraction, total)
                        }
                    }
                })
            }
        }
        // The file name is fixed, so every download targets the same path in the external cache
        // directory.
        val apkFile = File(baseActivity.externalCacheDir.toString() + File.separator + "update.apk")
        // The download task key comes from DensityUtils.getBaseUrl. An empty key aborts with the
        // error view and clears the flag.
        val taskKey = DensityUtils.getBaseUrl(pkgUrl)
        if (TextUtils.isEmpty(taskKey)) {
            viewDelegate.showDownloadError()
            downloading = false
            return
        }
        DownloadTask(taskKey, downloadProgressListener).download(pkgUrl, apkFile, object : DownloadObserver<Any>(baseActivity) {
            override fun onNext(response: Any) {

            }

            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }

            override fun onComplete() {
                // The APK is handed over for installation only after the download completes, and
                // then the flag is cleared so another UpdateBackgroundEvent can start a download.
                viewDelegate.installApk(apkFile)
                downloading = false
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
                viewDelegate.showDownloadError()
                downloading = false
            }

        })
    }

}
