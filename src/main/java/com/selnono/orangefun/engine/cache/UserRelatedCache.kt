/*
 * Persists UserInfo and Bazi as JSON strings under fixed keys in the user store named
 * "UserRelated". Each getter returns null when its key is absent. Each setter writes the
 * serialized object, or removes the key when given null, so passing null is how one entry is
 * cleared. clearAll wipes the whole store in one call.
 */
package com.selnono.orangefun.engine.cache

import com.selnono.orangefun.UApplication
import com.selnono.orangefun.model.domain.Bazi
import com.selnono.orangefun.model.domain.UserInfo
import com.selnono.orangefun.third.storage.PreferenceHelper

object UserRelatedCache {
    private var cacheName = "UserRelated"

    fun getUserInfo(): UserInfo? {
        val result = PreferenceHelper.getUserStore(UApplication.getInstance(), cacheName).getString("UserInfo")

        return if (result != null) com.util.json.JsonUtils.fromJson(result, UserInfo::class.java) else null
    }

    fun setUserInfo(info: UserInfo?) {
        // Null deletes the key rather than storing anything, so a later getUserInfo returns null.
        if (info != null) {
            val result = com.util.json.JsonUtils.toJson(info)
            PreferenceHelper.getUserStore(UApplication.getInstance(), cacheName).putString("UserInfo", result)
        } else {
            //remove
            PreferenceHelper.getUserStore(UApplication.getInstance(), cacheName).remove("UserInfo")
        }
    }

    fun getBazi(): Bazi? {
        val result = PreferenceHelper.getUserStore(UApplication.getInstance(), cacheName).getString("Bazi")

        return if (result != null) com.util.json.JsonUtils.fromJson(result, Bazi::class.java) else null
    }

    fun setBazi(bazi: Bazi?) {
        // Same rule as setUserInfo: a null bazi removes the key, and getBazi then returns null.
        if (bazi != null) {
            val result = com.util.json.JsonUtils.toJson(bazi)
            PreferenceHelper.getUserStore(UApplication.getInstance(), cacheName).putString("Bazi", result)
        } else {
            //remove
            PreferenceHelper.getUserStore(UApplication.getInstance(), cacheName).remove("Bazi")
        }
    }

    /**
     * Clears every key in this store, including both UserInfo and Bazi.
     */
    fun clearAll(){
        PreferenceHelper.getUserStore(UApplication.getInstance(), cacheName).clear()
    }
}
