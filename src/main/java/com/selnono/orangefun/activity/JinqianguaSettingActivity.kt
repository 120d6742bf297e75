/*
 * Settings screen for the 金钱卦 feature. It shows a switch bound to DefaultPreference.shakeEnabled,
 * plus rows that open the feedback and contact dialogs. The switch takes the stored value first,
 * and each later toggle writes straight back to the preference singleton.
 */
package com.selnono.orangefun.activity

import android.os.Bundle
import android.view.View
import com.selnono.orangefun.R
import com.selnono.orangefun.dialog.ConnectDialog
import com.selnono.orangefun.dialog.FeedbackDialog
import com.selnono.orangefun.engine.preference.DefaultPreference
import com.suke.widget.SwitchButton

class JinqianguaSettingActivity : BaseActivity() {
    private lateinit var sbShake: SwitchButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableLightStatusBar()
        setContentView(R.layout.activity_jinqiangua_setting)
        setupBackButton()
        setTitle(R.string.app_name)

        sbShake = findViewById(R.id.sb_shake)

        initView()
    }

    private fun initView() {
        // 摇一摇开关

        val preference = DefaultPreference.getInstance()
        // The stored value is applied before the listener is attached on the next line, so loading
        // it does not write it back.
        sbShake.isChecked = preference.shakeEnabled
        sbShake.setOnCheckedChangeListener(ShakeCheckedListener)

        findViewById<View>(R.id.layout_feedback)
                .setOnClickListener { FeedbackDialog(baseActivity).show() }
        findViewById<View>(R.id.layout_connect)
                .setOnClickListener { ConnectDialog(baseActivity).show() }
    }

    /**
     * A stateless singleton that fetches the preference instance on every change, so it holds no
     * reference to this activity.
     */
    private object ShakeCheckedListener : SwitchButton.OnCheckedChangeListener {
        override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
            val preference = DefaultPreference.getInstance()
            preference.shakeEnabled = isChecked
        }
    }
}
