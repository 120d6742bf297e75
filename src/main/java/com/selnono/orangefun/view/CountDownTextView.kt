/*
 * A TextView that disables itself and shows a per-second countdown, then restores its first label
 * and re-enables itself. start begins or restarts the count. A single Runnable reposts itself
 * every second on the view's handler until the count runs out, and reset or detaching cancels it.
 */
package com.selnono.orangefun.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * A code button that counts down the seconds until it can be pressed again.
 */
class CountDownTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    /**
     * The label is captured only on the first start, so a restart in the middle of a count does
     * not save a label like "12s".
     */
    private var originalText: CharSequence? = null
    private var secondsLeft = 0

    private val tick = object : Runnable {
        override fun run() {
            // With start(3), the label reads "3s" at once, "2s" after 1 s and "1s" after 2 s; at 3
            // s the count reaches 0 and reset restores the label.
            if (secondsLeft <= 0) {
                reset()
                return
            }
            text = "${secondsLeft}s"
            secondsLeft--
            postDelayed(this, 1000)
        }
    }

    fun start(seconds: Int) {
        if (originalText == null) originalText = text
        // Any pending tick is removed first, so two reposting chains never run at once.
        removeCallbacks(tick)
        isEnabled = false
        secondsLeft = seconds
        // The first tick runs directly, so the label changes at once instead of after a second.
        tick.run()
    }

    /**
     * Also called by the tick when the count ends, so it must be safe while a tick is running; it
     * removes any pending post first.
     */
    fun reset() {
        removeCallbacks(tick)
        secondsLeft = 0
        if (originalText != null) text = originalText
        isEnabled = true
    }

    override fun onDetachedFromWindow() {
        // Pending ticks are removed so they do not keep firing after the view leaves the window.
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }
}
