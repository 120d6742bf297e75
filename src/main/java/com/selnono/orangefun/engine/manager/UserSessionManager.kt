/*
 * Saves and clears the logged-in user both in the application object and in the user cache.
 */
package com.selnono.orangefun.engine.manager

import android.content.Context
import com.selnono.orangefun.UApplication
import com.selnono.orangefun.engine.cache.UserRelatedCache
import com.selnono.orangefun.model.domain.UserInfo

/**
 * The logged-in user's session, kept in UApplication and in the user store.
 */
object UserSessionManager {

    fun saveUserInfo(context: Context?, userInfo: UserInfo?) {
        // A null user leaves the session as it is.
        if (userInfo == null) return
        val current = UApplication.getInstance().userInfo
        // The same user number merges the new data into the current object, so code holding that
        // object sees the update; a different user, or no current one, is replaced.
        val user = if (current != null && current.oidUserNo == userInfo.oidUserNo) {
            current.updateUser(userInfo)
            current
        } else {
            userInfo
        }
        UApplication.getInstance().userInfo = user
        UserRelatedCache.setUserInfo(user)
    }

    /**
     * Ends the session and clears the user store, the saved bazi with it.
     */
    fun logout(context: Context?) {
        UApplication.getInstance().userInfo = null
        UserRelatedCache.clearAll()
    }
}
