/*
 * Sends an event named by the caller, with the page and, when given, whether it succeeded.
 */
package com.selnono.orangefun.engine.manager

import android.content.Context
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/**
 * Hands the app's own events to the analytics SDK.
 */
object AnalyticsTracker {

    fun track(context: Context?, page: String, event: String, success: Boolean? = null) {
        // Without a context, no event is sent.
        if (context == null) return
        val properties = JSONObject()
        properties.put("page", page)
        if (success != null) {
            properties.put("success", success)
        }
        SensorsDataAPI.sharedInstance(context).track(event, properties)
    }
}
