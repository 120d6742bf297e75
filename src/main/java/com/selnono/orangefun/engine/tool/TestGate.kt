/*
 * Exposes two yes/no checks: whether the current clock is still before a fixed cutoff moment, and
 * whether the application's current user has one fixed login.
 */
package com.selnono.orangefun.engine.tool

import com.selnono.orangefun.UApplication
import java.text.SimpleDateFormat

object TestGate {

    val isInTestTime: Boolean
        get() {
            try{
                // No time zone is set, so the cutoff is read in the device's default zone.
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val endDate = format.parse("2019-08-30 00:00:00")

                val currentTimestamp = System.currentTimeMillis()

                return currentTimestamp < endDate.time
            }catch (e:Exception){
               // A parse failure closes the gate.
               return false
            }
        }

    val isTestUser: Boolean
        get() {
            // Without user info the check is false.
            if(UApplication.getInstance().userInfo!=null){
                if(UApplication.getInstance().userInfo.userLogin=="19900000000"){
                    return true
                }
            }
            return false
        }
}
