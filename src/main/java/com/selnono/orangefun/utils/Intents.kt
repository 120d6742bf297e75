/*
 * Builds an explicit Intent for an activity class, copies the key/value extras into it and starts
 * it from the given context.
 */
package com.selnono.orangefun.utils

import android.content.Context
import android.content.Intent

object Intents {

    /**
     * Starts cls with the given extras (Int or String values).
     */
    fun startActivity(context: Context, cls: Class<*>, vararg extras: Pair<String, Any>) {
        val intent = Intent(context, cls)
        for ((key, value) in extras) {
            // Int values keep their type, and every other value is stored as its string form. A
            // Long 5 therefore arrives as the string "5", and the receiver must read it with
            // getStringExtra.
            when (value) {
                is Int -> intent.putExtra(key, value)
                else -> intent.putExtra(key, value.toString())
            }
        }
        context.startActivity(intent)
    }
}
