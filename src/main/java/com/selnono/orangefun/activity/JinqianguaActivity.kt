/*
 * Home screen of the 金钱卦 feature. Each tappable view opens StartActivity with a fixed integer, and
 * the "more" view opens JinqianguaSettingActivity. Only these listeners pair each view id with its
 * number, so editing a number changes what StartActivity receives for that tap.
 */
package com.selnono.orangefun.activity

import android.os.Bundle
import android.view.View
import com.selnono.orangefun.R
import com.selnono.orangefun.utils.Intents

/**
 * 金钱卦首页
 */
class JinqianguaActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableLightStatusBar()
        setContentView(R.layout.activity_jinqiangua)

        // 男性感情
        findViewById<View>(R.id.tv_male_emotion)
                .setOnClickListener { toPage(1) }
        // 男性婚姻
        findViewById<View>(R.id.tv_male_marriage)
                .setOnClickListener { toPage(5) }

        // 女性感情
        findViewById<View>(R.id.tv_female_emotion)
                .setOnClickListener { toPage(2) }
        // 女性婚姻
        findViewById<View>(R.id.tv_female_marriage)
                .setOnClickListener { toPage(6) }

        // 财运
        findViewById<View>(R.id.iv_money).setOnClickListener { toPage(13) }
        findViewById<View>(R.id.iv_wealth).setOnClickListener { toPage(27) }

        // 工作和升学
        findViewById<View>(R.id.iv_work).setOnClickListener { toPage(31) }
        findViewById<View>(R.id.iv_levelup).setOnClickListener { toPage(30) }

        findViewById<View>(R.id.iv_more).setOnClickListener { Intents.startActivity(this@JinqianguaActivity, JinqianguaSettingActivity::class.java) }
    }

    /**
     * The type travels as an Int extra under the key "TYPE", so whatever reads it has to use that
     * same key and an Int type.
     */
    private fun toPage(type: Int) {
        Intents.startActivity(this, StartActivity::class.java, "TYPE" to type)
    }
}
