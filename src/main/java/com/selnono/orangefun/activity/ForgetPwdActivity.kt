/*
 * Reuses the registration screen's layout and input checks, changing only the title and the
 * request it sends. On success the user is sent back to log in, and no session is saved.
 */
package com.selnono.orangefun.activity

import com.selnono.orangefun.net.ApiService
import com.selnono.orangefun.net.model.request.LoginRequest

/**
 * 找回密码: sets a new password with an SMS code, then returns to login.
 */
class ForgetPwdActivity : RegistActivity() {

    override val screenTitle = "找回密码"

    override fun submit(request: LoginRequest) {
        submitRequest(ApiService.resetPassword(request)) {
            showToast("密码已重置，请重新登录")
            finish()
        }
    }
}
