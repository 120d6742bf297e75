/*
 * A DWebView that turns on JavaScript and DOM storage as soon as it is created.
 */
package com.selnono.orangefun.view

import android.content.Context
import wendu.dsbridge.DWebView

/**
 * The web view of the app's pages: JavaScript and DOM storage on.
 */
class WebViewWrapper(context: Context) : DWebView(context) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }
}
