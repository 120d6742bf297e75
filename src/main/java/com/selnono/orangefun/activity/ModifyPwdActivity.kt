/*
 * Reads the old and new password, checks them and sends the change; on success it shows a toast
 * and closes.
 */
package com.selnono.orangefun.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.selnono.orangefun.R
import com.selnono.orangefun.net.ApiService
import com.selnono.orangefun.net.model.request.ModifyPwdRequest

/**
 * 修改密码 for the logged-in user; the server checks the old password.
 */
class ModifyPwdActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableLightStatusBar()
        setContentView(R.layout.activity_modify_pwd)
        setupBackButton()
        setTitleText("修改密码")
        findViewById<View>(R.id.btn_submit).setOnClickListener { submit() }
    }

    /**
     * The checks run in order and stop at the first failure: first an empty old password, then a
     * new one under 8 characters, so "abc1234" (7) is refused. Unlike the registration screen, the
     * text is not trimmed.
     */
    private fun submit() {
        val request = ModifyPwdRequest()
        request.oldPassword = findViewById<TextView>(R.id.et_old_pwd).text.toString()
        request.newPassword = findViewById<TextView>(R.id.et_new_pwd).text.toString()
        if (TextUtils.isEmpty(request.oldPassword)) {
            showToast("请输入原密码")
            return
        }
        if (request.newPassword.length < 8) {
            showToast("请输入8-16位的正确密码")
            return
        }
        submitRequest(ApiService.modifyPassword(request)) {
            showToast("密码修改成功")
            finish()
        }
    }
}
