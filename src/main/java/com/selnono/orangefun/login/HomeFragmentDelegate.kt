/*
 * Fills the home screen from three data sources: almanac data (the first four pillars, the solar
 * date with weekday, and the yi/ji text), a daily luck record (percentage strings shown in a luck
 * view, progress bars and labels) and a product list (one inflated row per product). The mHideInfo
 * flag is shared by the iv_more toggle, refreshAlmanac and setHide, and it decides whether the yi
 * and ji lines are collapsed to one line or fully expanded. initWidget begins in the no-record
 * state by calling refreshDailyLuck(null).
 */
package com.selnono.orangefun.login

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.selnono.orangefun.R
import com.selnono.orangefun.UApplication
import com.selnono.orangefun.activity.LoginActivity
import com.selnono.orangefun.util.DensityUtils
import com.selnono.orangefun.utils.ImageLoader
import com.selnono.orangefun.utils.Intents
import com.selnono.orangefun.engine.cache.UserRelatedCache
import com.selnono.orangefun.engine.tool.TestGate
import com.selnono.orangefun.model.domain.Almanac
import com.selnono.orangefun.model.domain.Bazi
import com.selnono.orangefun.model.domain.DailyLuck
import com.selnono.orangefun.model.domain.HomeProducts
import com.selnono.orangefun.router.powerful.WebRouter
import com.selnono.orangefun.third.mvp.view.AppDelegate
import com.selnono.orangefun.view.HomeLuckView

class HomeFragmentDelegate : AppDelegate() {

    private var mBarBg: View? = null
    private var mTvTitle: TextView? = null
    private var mLightBar = false
    /**
     * True means the yi/ji text is collapsed to one line and iv_more is unselected; false expands
     * both and selects iv_more.
     */
    private var mHideInfo = true

    override fun initWidget() {
        setTitle(rootView)
        mBarBg = get<View>(R.id.layout_title)
        mTvTitle = get<TextView>(R.id.tv_title_title)
        get<ImageView>(R.id.iv_more).setOnClickListener {
            mHideInfo = !mHideInfo
            setHide()
        }
        // A null record shows layout_norecord and hides layout_record until real data is passed
        // in.
        refreshDailyLuck(null)
    }

    private fun setTitle(view: View) {
        val tvTitle = view.findViewById<TextView>(R.id.tv_title_title)
        tvTitle.text = activity.getString(R.string.app_name)
    }

    fun refreshAlmanac(almanac: Almanac) {
        val bazi = StringBuilder()
        // With fewer than four entries the text stays empty; with entries A, B, C, D it becomes
        // "A年 B月 C日 D时", and later entries are ignored.
        if (almanac.zhuList.size >= 4) {
            // 将前4个干支纳入进来
            var idx = 0
            for (e in almanac.zhuList) {
                if (idx >= 4) break
                bazi.append(e)
                when (idx) {
                    0 -> bazi.append("年 ")
                    1 -> bazi.append("月 ")
                    2 -> bazi.append("日 ")
                    3 -> bazi.append("时")
                }
                idx++
            }
        }
        get<TextView>(R.id.tv_bazi).text = bazi.toString()
        val date = almanac.solarDate
        // This expects solarDate to look like "yyyy-mm-dd" followed by optional space-separated
        // text; a date part with fewer than two dashes throws an index error.
        val ymd = date.split(" ")[0].split("-")
        val y = ymd[0]
        val m = ymd[1]
        val d = ymd[2]
        // week is read as 1 to 7 with 1 meaning Monday, so week 7 maps to WEEK[6], which is 星期天;
        // any other value throws.
        val w = WEEK[almanac.week - 1]
        get<TextView>(R.id.tv_date).text = "${y}年${m}月${d}日 $w"

        val tvYi = get<TextView>(R.id.tv_yi)
        val tvJi = get<TextView>(R.id.tv_ji)
        // Each new almanac starts collapsed, whatever the user toggled before.
        mHideInfo = true
        tvYi.text = almanac.yi
        tvJi.text = almanac.ji
        // The check is posted to run after layout, so isAllShown reads the TextView layouts at
        // their collapsed height; iv_more is hidden only when both texts fit.
        rootView.post {
            setHide()
            if (isAllShown(tvYi) && isAllShown(tvJi)) {
                get<ImageView>(R.id.iv_more).visibility = View.GONE
            } else {
                get<ImageView>(R.id.iv_more).visibility = View.VISIBLE
            }
        }
    }

    fun refreshDailyLuck(dailyLuck: DailyLuck?) {
        if (dailyLuck == null) {
            get<View>(R.id.layout_norecord).visibility = View.VISIBLE
            get<View>(R.id.layout_record).visibility = View.GONE
            return
        } else {
            get<View>(R.id.layout_norecord).visibility = View.GONE
            get<View>(R.id.layout_record).visibility = View.VISIBLE
        }
        val bazi = UserRelatedCache.getBazi()
        if (bazi != null) {
            get<TextView>(R.id.tv_name).text = bazi.name
            get<TextView>(R.id.tv_birth).text = getBirthFormat(bazi)
        }
        // 计算数值
        var str: String
        // The fields are percent strings: "85%" becomes "85", the luck view gets 0.85 and each bar
        // and label gets 85; a non-integer value such as "85.5" makes toInt throw.
        str = dailyLuck.all.replace("%", "")
        get<HomeLuckView>(R.id.luck_view).setPercent(str.toFloat() / 100.0f)
        str = dailyLuck.money.replace("%", "")
        get<ProgressBar>(R.id.p_wealth).progress = str.toInt()
        get<TextView>(R.id.tv_wealth).text = str
        str = dailyLuck.love.replace("%", "")
        get<ProgressBar>(R.id.p_love).progress = str.toInt()
        get<TextView>(R.id.tv_love).text = str
        str = dailyLuck.work.replace("%", "")
        get<ProgressBar>(R.id.p_work).progress = str.toInt()
        get<TextView>(R.id.tv_work).text = str
        // 描述
        val imageSpan = ImageSpan(activity, R.drawable.ic_home_samury_more)
        val s = SpannableString(dailyLuck.summary + ".")
        s.setSpan(imageSpan, s.length - 1, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        get<TextView>(R.id.tv_content).text = s
    }

    /**
     * For example "1990-05-12 08:30" gives "1990年05月12日08时"; any malformed value is caught and an
     * empty string is returned.
     */
    private fun getBirthFormat(bazi: Bazi): String {
        var birth = ""
        try {
            val parts = bazi.birth.split(" ")
            val ymd = parts[0].split("-")
            birth = ymd[0] + "年" + ymd[1] + "月" + ymd[2] + "日" + parts[1].split(":")[0] + "时"
        } catch (e: Exception) {
        }
        return birth
    }

    private fun setHide() {
        val tvYi = get<TextView>(R.id.tv_yi)
        val tvJi = get<TextView>(R.id.tv_ji)
        val ivMore = get<ImageView>(R.id.iv_more)
        // Collapsed means one line per text, and expanded means no line limit; iv_more's selected
        // state mirrors the choice.
        if (mHideInfo) {
            tvYi.maxLines = 1
            tvJi.maxLines = 1
            ivMore.isSelected = false
        } else {
            tvYi.maxLines = Integer.MAX_VALUE
            tvJi.maxLines = Integer.MAX_VALUE
            ivMore.isSelected = true
        }
    }

    /**
     * 判断一个textview的文字全部显示出来了
     */
    private fun isAllShown(tv: TextView): Boolean {
        // A TextView that has not been laid out yet, or has no lines, counts as fully shown;
        // otherwise only the last line's ellipsis count is checked.
        val layout = tv.layout
        if (layout != null) {
            val lines = layout.lineCount
            if (lines > 0) {
                // The text is ellipsized as it is longer than the view
                if (layout.getEllipsisCount(lines - 1) > 0) {
                    return false
                }
                return true
            }
        }
        return true
    }

    fun refreshProducts(homeProducts: HomeProducts) {
        val layoutProducts = get<LinearLayout>(R.id.layout_products)
        // Old rows are removed first, so repeated calls replace the list, and rows are added in
        // the order of productList.
        layoutProducts.removeAllViews()
        for (product in homeProducts.productList) {
            layoutProducts.addView(generateHomeProductView(layoutProducts, product))
        }
    }

    private fun generateHomeProductView(rootView: ViewGroup, homeProduct: HomeProducts.HomeProduct): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_home_mod, rootView, false)
        ImageLoader.loadWithCorner(activity, homeProduct.imageIndex, view.findViewById(R.id.iv_image), 3)
        // The label image is loaded only for a non-empty URL; otherwise iv_label keeps whatever
        // its layout gives it.
        if (!TextUtils.isEmpty(homeProduct.lableIndex)) {
            ImageLoader.load(activity, homeProduct.lableIndex, view.findViewById<ImageView>(R.id.iv_label))
        }
        view.findViewById<TextView>(R.id.tv_title).text = homeProduct.titleIndex
        view.findViewById<TextView>(R.id.tv_heat).text = homeProduct.heat.toString() + "人查看"
        view.findViewById<TextView>(R.id.tv_subtitle).text = homeProduct.subTitleIndex
        view.setOnClickListener {
            // During the test period, a tap without a logged-in user opens LoginActivity instead
            // of the product URL.
            if (TestGate.isInTestTime && UApplication.getInstance().userInfo == null) {
                Intents.startActivity(activity, LoginActivity::class.java)
                return@setOnClickListener
            }
            WebRouter.openUrl(activity, homeProduct.appUrlRedirect)

        }
        return view
    }

    /**
     * Maps a scroll offset to an opacity from 0 to 1 over 80dp; if 80dp is 240px, scrollY 120
     * gives 0.5, negative values give 0 and anything past 240 gives 1.
     */
    private fun calTransPercent(scrollY: Int): Float {
        val fade = DensityUtils.dp2px(activity, 80.0f)
        if (scrollY < 0) return 0.0f
        return if (scrollY > fade) 1.0f else 1.0f * scrollY / fade
    }

    override fun getRootLayoutId(): Int = R.layout.fragment_home

    companion object {
        /**
         * Index 0 is Monday, matching the week - 1 lookup in refreshAlmanac.
         */
        val WEEK = arrayOf("星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天")
        val LUNA_MONTH = arrayOf("正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月")
    }
}
