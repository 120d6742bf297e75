/*
 * Login screen with two tabs, verification-code login/register and password login. The tabs are
 * fragments in a ViewPager linked to a SlidingTabLayout.
 */
package com.selnono.orangefun.activity

import android.os.Bundle
import android.support.v4.view.ViewPager
import com.selnono.orangefun.R
import com.selnono.orangefun.adapter.TabPagerAdapter
import com.selnono.orangefun.fragment.LoginWithPwdFragment
import com.selnono.orangefun.fragment.LoginWithVcodeFragment
import com.flyco.tablayout.SlidingTabLayout

class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        enableLightStatusBar()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setupBackButton()
        clearTitleElevation()
        setTitleText("登录")

        initContent()
    }

    private fun initContent() {
        val pagerAdapter = TabPagerAdapter(supportFragmentManager)
        // Each fragment is added next to its title, so the two stay in matching order: code login
        // first, then password login.
        pagerAdapter.addFragment(LoginWithVcodeFragment.newInstance())
        pagerAdapter.addTitle("验证码登录/注册")
        pagerAdapter.addFragment(LoginWithPwdFragment.newInstance())
        pagerAdapter.addTitle("密码登录")

        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = pagerAdapter

        val tabLayout = findViewById<SlidingTabLayout>(R.id.tab_layout)
        // The adapter is set on the pager above before this call, because the tab layout builds
        // its tabs from the pager's adapter.
        tabLayout.setViewPager(viewPager)
    }
}
