/*
 * Runs the home screen: it loads the product list once per view and loads the almanac and daily
 * luck for the current day. Taps go to the chart editor, the login screen or web report pages.
 * Almanac and luck queries run each time the fragment becomes visible, but almanacDay and luckDay
 * make each run at most once per calendar day, unless a RefreshBaziEvent forces a new luck query.
 * EventBus events keep the luck panel in step with chart edits and logout. A modified chart is
 * also bound to the server for a logged-in user.
 */
package com.selnono.orangefun.fragment

import android.os.Bundle
import android.view.View
import com.selnono.orangefun.R
import com.selnono.orangefun.UApplication
import com.selnono.orangefun.activity.EditBaziActivity
import com.selnono.orangefun.activity.LoginActivity
import com.selnono.orangefun.util.EventBusHelper
import com.selnono.orangefun.util.rx.ScheduleTransformer
import com.selnono.orangefun.utils.Intents
import com.selnono.orangefun.engine.cache.UserRelatedCache
import com.selnono.orangefun.engine.tool.TestGate
import com.selnono.orangefun.login.HomeFragmentDelegate
import com.selnono.orangefun.model.domain.Almanac
import com.selnono.orangefun.model.domain.DailyLuck
import com.selnono.orangefun.model.domain.HomeProducts
import com.selnono.orangefun.model.event.LogoutEvent
import com.selnono.orangefun.model.event.RefreshBaziEvent
import com.selnono.orangefun.model.event.UpdateDailyLuckEvent
import com.selnono.orangefun.net.ApiService
import com.selnono.orangefun.net.observer.LoadingResponseObserver
import com.selnono.orangefun.net.model.request.BindBaziRequest
import com.selnono.orangefun.net.model.request.QueryAlmanacRequest
import com.selnono.orangefun.net.model.request.QueryDailyLuckRequest
import com.selnono.orangefun.net.model.request.QueryHomeProductsRequest
import com.selnono.orangefun.net.model.response.BaseResponse
import com.selnono.orangefun.router.powerful.WebRouter
import com.selnono.orangefun.third.mvp.presenter.PresenterFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import org.greenrobot.eventbus.Subscribe

/**
 * 首页
 *
 */
class HomeFragment : PresenterFragment<HomeFragmentDelegate>() {

    /**
     * Code of the first product whose typeProduct is 100 from queryHomeProducts. It stays null
     * until that response arrives, or if no product matches, and the report clicks refuse to open
     * while it is null.
     */
    private var productCode: String? = null
    /**
     * Day on which each query was last sent. Null means never sent, so the next time the fragment
     * becomes visible the query runs.
     */
    private var almanacDay: Calendar? = null
    private var luckDay: Calendar? = null

    override fun getDelegateClass() = HomeFragmentDelegate::class.java

    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with unregister in onDestroyView, so the @Subscribe handlers below only run while
        // the view and its delegate exist.
        EventBusHelper.register(this)

        queryHomeProducts()
    }

    override fun onDestroyView() {
        EventBusHelper.unregister(this)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        //避免重复查询
        if (!isHidden) {
            tryQueryAlmanacToday()
            tryQueryLuckToday()
        }
    }

    /**
     * Switching between hidden and shown does not call onResume, so visibility is re-checked here.
     * The same-day guards stop both paths from querying twice on one day.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            tryQueryAlmanacToday()
            tryQueryLuckToday()
        }
    }

    override fun bindEvenListener() {
        viewDelegate.setOnClickListener(View.OnClickListener {
            when (it.id) {
                R.id.layout_edit,
                R.id.btn_edit,
                R.id.tv_edit -> {
                    Intents.startActivity(activity!!, EditBaziActivity::class.java)
                }
                R.id.tv_content,
                R.id.btn_full -> {
                    if (productCode == null) {
                        showToast("产品错误，请关闭app重新进入")
                        return@OnClickListener
                    }

                    // During the test window a login is required first. Logged-in test users get a
                    // separate report page. Everyone else, and every user outside the window,
                    // falls through to the standard report with the same CP value.
                    if (TestGate.isInTestTime) {
                        if (UApplication.getInstance().getUserInfo() == null) {
                            Intents.startActivity(activity!!, LoginActivity::class.java)
                            return@OnClickListener
                        }
                        if (TestGate.isTestUser) {
                            WebRouter.open(activity, "https://webapp.fortune.example/fortune/await_all/all?CP=$productCode")
                            return@OnClickListener
                        }
                    }

                    WebRouter.open(activity, "https://webapp.fortune.example/fortune/all_report?CP=$productCode")
                }
                R.id.iv_service -> {
                    WebRouter.open(activity,
                            "https://webchat.7moor.com/wapchat.html?accessId=YOUR_7MOOR_ACCESS_ID&fromUrl=橙子运势&urlTitle=橙子运势")
                }
            }
        }, R.id.layout_edit, R.id.btn_edit, R.id.tv_edit, R.id.tv_content, R.id.btn_full, R.id.iv_service)
    }

    /**
     * Always shows the event's luck data. The cached chart is sent to the server through bindBazi
     * only when isModified is set.
     */
    @Subscribe
    fun onUpdateDailyLuckEvent(event: UpdateDailyLuckEvent) {
        viewDelegate.refreshDailyLuck(event.dailyLuck)
        if (event.isModified) {
            bindBazi()
        }
    }

    @Subscribe
    fun onLogoutEvent(event: LogoutEvent) {
        viewDelegate.refreshDailyLuck(null)
    }

    /**
     * Calls queryLuckToday directly, skipping the same-day check, so a changed chart is re-queried
     * at once and luckDay is reset to now.
     */
    @Subscribe
    fun onRefreshBaziEvent(event: RefreshBaziEvent) {
        queryLuckToday()
    }

    private fun tryQueryAlmanacToday() {
        if (almanacDay != null && isSameDay(almanacDay!!, Calendar.getInstance())) {
            return
        }

        // The day is recorded before the request goes out. Any later call on the same day returns
        // early, whatever this response turns out to be.
        almanacDay = Calendar.getInstance()
        ApiService.queryAlmanac(QueryAlmanacRequest().apply {
            solarDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(almanacDay!!.time)
        }).compose(ScheduleTransformer())
                .subscribe(object : LoadingResponseObserver<Almanac>(this@HomeFragment) {
                    override fun onResponse(response: BaseResponse<Almanac>) {
                        if (response.isSuccess()) {
                            viewDelegate.refreshAlmanac(response.data)
                        }
                    }
                })
    }

    private fun tryQueryLuckToday() {
        if (luckDay != null && isSameDay(luckDay!!, Calendar.getInstance())) {
            return
        }

        queryLuckToday()
    }

    private fun queryLuckToday() {
        // With no cached chart nothing is sent and luckDay stays as it was, so the next time the
        // fragment becomes visible it tries again.
        val bazi = UserRelatedCache.getBazi() ?: return

        luckDay = Calendar.getInstance()
        ApiService.queryDailyLuck(QueryDailyLuckRequest().apply {
            // Only month and day of the birth string are sent. For example, "1990-05-20 08:30"
            // becomes "1990-05-20" and then month "05" and day "20". birth must be non-null and
            // have at least three dash-separated parts.
            val date = bazi.birth!!.split(" ")[0].split("-")
            month = date[1]
            day = date[2]
        }).compose(ScheduleTransformer())
                .subscribe(object : LoadingResponseObserver<DailyLuck>(this@HomeFragment) {
                    override fun onResponse(response: BaseResponse<DailyLuck>) {
                        if (response.isSuccess()) {
                            viewDelegate.refreshDailyLuck(response.data)
                        }
                    }
                })
    }

    private fun queryHomeProducts() {
        ApiService.queryHomeProducts(QueryHomeProductsRequest())
                .compose(ScheduleTransformer())
                .subscribe(object : LoadingResponseObserver<HomeProducts>(this@HomeFragment) {
                    override fun onResponse(response: BaseResponse<HomeProducts>) {
                        if (response.isSuccess()) {
                            // break keeps the first match. refreshProducts still receives the
                            // whole list even when nothing matches and productCode stays null.
                            for (product in response.data.productList) {
                                if (product.typeProduct == 100) {
                                    productCode = product.codeProduct
                                    break
                                }
                            }

                            viewDelegate.refreshProducts(response.data)
                        }
                    }
                })
    }

    private fun bindBazi() {
        // Needs both a logged-in user and a cached chart. Otherwise it returns silently, and the
        // server response is ignored.
        if (UApplication.getInstance().getUserInfo() == null) {
            return
        }

        val bazi = UserRelatedCache.getBazi() ?: return

        ApiService.bindBazi(BindBaziRequest().apply {
            name = bazi.name
            sex = bazi.sex
            birthTime = bazi.birth
        }).compose(ScheduleTransformer())
                .subscribe(object : LoadingResponseObserver<Any>(this@HomeFragment) {
                    override fun onResponse(response: BaseResponse<Any>) {

                    }
                })
    }

    /**
     * Compares year and day of year, ignoring time. For example, 23:59 and 00:01 of the next day
     * differ in DAY_OF_YEAR, and Dec 31 against Jan 1 differ in YEAR, so both count as different
     * days.
     */
    private fun isSameDay(cal1: Calendar, cal2: Calendar): Boolean {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
    }
}
