/*
 * Settings kept in the store named Default. Each getInstance call wraps that store anew over the
 * application context, so separate instances see the same values. The client id is a random UUID
 * written on its first read and returned from the store after that; shaking is off until set.
 */
package com.selnono.orangefun.engine.preference

import android.content.Context
import com.selnono.orangefun.UApplication
import com.selnono.orangefun.third.storage.PreferenceHelper
import java.util.UUID

/**
 * The app's own settings, kept across restarts.
 */
class DefaultPreference private constructor(context: Context) {
    private val store = PreferenceHelper.getStore(context, "Default")

    /**
     * This install's id, made once and kept.
     */
    val clientId: String
        get() = store.getString(KEY_CLIENT_ID) ?: UUID.randomUUID().toString().also { store.putString(KEY_CLIENT_ID, it) }

    var shakeEnabled: Boolean
        get() = store.getBoolean(KEY_SHAKE, false)
        set(value) = store.putBoolean(KEY_SHAKE, value)

    companion object {
        private const val KEY_CLIENT_ID = "clientId"
        private const val KEY_SHAKE = "shakeEnabled"

        fun getInstance(): DefaultPreference = getInstance(UApplication.getInstance())

        // A null context falls back to the application instance.
        fun getInstance(context: Context?): DefaultPreference =
                DefaultPreference((context ?: UApplication.getInstance()).applicationContext)
    }
}
