/*
 * Builds the main screen's two tabs once and switches between them by hiding one and showing the
 * other, keeping the bottom buttons' selected state in step. It also passes a background update's
 * progress, finished file and failure to an ApkUpdateNotifier that it creates when the download
 * starts.
 */
package com.selnono.orangefun.login

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import com.selnono.orangefun.R
import com.selnono.orangefun.engine.update.ApkUpdateNotifier
import com.selnono.orangefun.fragment.HomeFragment
import com.selnono.orangefun.fragment.MineFragment
import com.selnono.orangefun.third.mvp.view.AppDelegate
import com.selnono.orangefun.util.AppInitializer
import java.io.File

/**
 * The main screen: the home and mine tabs, and the background update's notification.
 */
class HomeActivityDelegate : AppDelegate() {
    private lateinit var homeFragment: Fragment
    private lateinit var mineFragment: Fragment
    private var updateNotifier: ApkUpdateNotifier? = null

    override fun getRootLayoutId(): Int = R.layout.activity_home

    /**
     * Both fragments are added once, with mine hidden; the tab methods need this to have run first
     * because the fragments are lateinit.
     */
    override fun initWidget() {
        val fragmentManager = (activity as FragmentActivity).supportFragmentManager
        homeFragment = HomeFragment.newInstance()
        mineFragment = MineFragment.newInstance()
        fragmentManager.beginTransaction()
                .add(R.id.layout_container, homeFragment)
                .add(R.id.layout_container, mineFragment)
                .hide(mineFragment)
                .commit()
        // Home starts selected to match the visible fragment.
        get<View>(R.id.btn_home_btm_home).isSelected = true
    }

    fun showHomeTab() = showTab(homeFragment, mineFragment, R.id.btn_home_btm_home, R.id.btn_home_btm_mine)

    fun showMineTab() = showTab(mineFragment, homeFragment, R.id.btn_home_btm_mine, R.id.btn_home_btm_home)

    /**
     * Hiding the other tab rather than replacing it lets HomeFragment hear onHiddenChanged.
     */
    private fun showTab(shown: Fragment, hidden: Fragment, selectedId: Int, otherId: Int) {
        (activity as FragmentActivity).supportFragmentManager.beginTransaction()
                .hide(hidden)
                .show(shown)
                .commit()
        // The pressed button is selected and the other cleared, so exactly one shows as chosen.
        get<View>(selectedId).isSelected = true
        get<View>(otherId).isSelected = false
    }

    fun showDownloading() {
        // A new notifier is made per download; the calls below do nothing until this has run.
        updateNotifier = ApkUpdateNotifier(activity)
        updateNotifier!!.show()
    }

    fun updateDownloadProgress(progress: Long, total: Long) {
        updateNotifier?.updateProgress(progress, total)
    }

    fun installApk(file: File) {
        updateNotifier?.onDownloadFinished(file)
    }

    fun showDownloadError() {
        // The toast is shown even when no notifier exists.
        updateNotifier?.onDownloadFailed()
        AppInitializer.showToast(activity, "更新遇到问题，请稍后再试")
    }
}
