/*
 * Routes a URL to a screen. open strips the router options after the marker and may divert a
 * logged-out user to login. It then opens the native screen for the one known route, or else a
 * WebActivity with the title options. openUrl skips option parsing and the login check.
 */
package com.selnono.orangefun.router.powerful

import android.content.Context
import android.text.TextUtils
import com.selnono.orangefun.UApplication
import com.selnono.orangefun.activity.JinqianguaActivity
import com.selnono.orangefun.activity.LoginActivity
import com.selnono.orangefun.activity.WebActivity
import com.selnono.orangefun.utils.Intents

/**
 * Opens a page of the app. Router options follow "#Q#" in the URL, joined by '&':
 * login=true (a logged-out user goes to login instead), title=... and notitle=true.
 */
object WebRouter {
    private const val OPTIONS_MARK = "#Q#"
    const val ROUTE_JINQIANGUA = "orangefun://jinqiangua"

    fun open(context: Context?, url: String?) {
        if (context == null || TextUtils.isEmpty(url)) return
        val mark = url!!.indexOf(OPTIONS_MARK)
        val page = if (mark < 0) url else url.substring(0, mark)
        val options = HashMap<String, String>()
        if (mark >= 0) {
            // For example, "page#Q#login=true&title=Hi" gives the page "page" with options
            // login=true and title=Hi. An option without '=' maps to an empty string, and a later
            // duplicate key wins.
            for (option in url.substring(mark + OPTIONS_MARK.length).split("&")) {
                val pair = option.split("=", limit = 2)
                options[pair[0]] = if (pair.size > 1) pair[1] else ""
            }
        }
        if (options["login"] == "true" && UApplication.getInstance().userInfo == null) {
            Intents.startActivity(context, LoginActivity::class.java)
            return
        }
        if (openNative(context, page)) return
        // notitle defaults to the string "false", while title may be null.
        context.startActivity(WebActivity.createIntent(context, page, options["title"], options["notitle"] ?: "false"))
    }

    fun openUrl(context: Context?, url: String?) {
        if (context == null || TextUtils.isEmpty(url)) return
        if (openNative(context, url!!)) return
        context.startActivity(WebActivity.createIntent(context, url, null))
    }

    private fun openNative(context: Context, url: String): Boolean {
        if (url != ROUTE_JINQIANGUA) return false
        Intents.startActivity(context, JinqianguaActivity::class.java)
        return true
    }
}
