/*
 * Keeps a single UpgradeNotice as JSON in the preference store named "Other", reading it back on
 * demand and writing it only when its serialized form differs. getUpgradeNotice turns whatever
 * text is stored into an object. updateUpgradeNotice compares JSON strings, so its Boolean tells
 * callers whether the notice actually changed.
 */
package com.selnono.orangefun.engine.cache

import com.util.json.JsonUtils
import com.selnono.orangefun.UApplication
import com.selnono.orangefun.model.domain.UpgradeNotice
import com.selnono.orangefun.third.storage.PreferenceHelper

object UpgradeNoticeCache {
    private var cacheName = "Other"

    private val UPGRADE_NOTICE_KEY = "UpgradeNotice"

    fun getUpgradeNotice(): UpgradeNotice? {
        val upgradeNoticeRaw = PreferenceHelper.getStore(UApplication.getInstance(), cacheName).getString(UPGRADE_NOTICE_KEY)

        return if (upgradeNoticeRaw == null) null else JsonUtils.fromJson(upgradeNoticeRaw, UpgradeNotice::class.java)
    }

    fun updateUpgradeNotice(data: UpgradeNotice): Boolean {
        val storedNotice = PreferenceHelper.getStore(UApplication.getInstance(), cacheName).getString(UPGRADE_NOTICE_KEY)

        val newNotice = JsonUtils.toJson(data)

        // The comparison is by JSON text. With nothing stored yet, storedNotice is null, so the
        // first update writes the notice and returns true.
        return if (newNotice != storedNotice) {
            //there is a change
            //update to new one
            PreferenceHelper.getStore(UApplication.getInstance(), cacheName).putString(UPGRADE_NOTICE_KEY, newNotice)
            true
        } else {
            false
        }
    }
}
