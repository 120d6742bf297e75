package com.selnono.orangefun.activity

import android.os.Bundle
import com.selnono.orangefun.R
import com.selnono.orangefun.utils.Intents
import java.util.Timer
import java.util.TimerTask

class LoadingActivity : BaseActivity() {
    private val timer = Timer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)

        // After one second, open HomeActivity and finish() so that Back does not return to the
        // loading screen.
        timer.schedule(object : TimerTask() {
            override fun run() {
                Intents.startActivity(this@LoadingActivity, HomeActivity::class.java)
                finish()
            }
        }, 1000)
    }

    override fun onDestroy() {
        // Ends the timer's thread, and its task if the screen was left before it ran.
        timer.cancel()
        super.onDestroy()
    }
}
