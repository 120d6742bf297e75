/*
 * Casts a hexagram of six lines by tossing three simulated coins per line, on a tap or, when
 * shaking is enabled in settings, on a shake of the phone. Each line's value is kept in lines and
 * shown as a row above the earlier ones. After the sixth line, the type from the intent and the
 * six values go to the server. The reading then opens in ExplainActivity and this screen closes.
 * The accelerometer is only listened to between onResume and onPause.
 */
package com.selnono.orangefun.activity

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.selnono.orangefun.R
import com.selnono.orangefun.engine.preference.DefaultPreference
import com.selnono.orangefun.model.domain.Divination
import com.selnono.orangefun.net.ApiService
import com.selnono.orangefun.net.model.request.DivinationRequest
import java.util.Random

/**
 * 金钱卦 casting: six lines of three coins each, by a tap or a shake, then the reading.
 */
class StartActivity : BaseActivity(), SensorEventListener {
    /**
     * Line values from bottom to top, each from 6 to 9.
     */
    private val lines = ArrayList<Int>()
    private val random = Random()
    private var type = 0
    private var shakeEnabled = false
    private var lastShakeTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableLightStatusBar()
        setContentView(R.layout.activity_start)
        setupBackButton()
        setTitle(R.string.app_name)

        // An unknown or missing type shows an empty label.
        type = intent.getIntExtra("TYPE", 0)
        shakeEnabled = DefaultPreference.getInstance(this).shakeEnabled
        findViewById<TextView>(R.id.tv_type).text = TYPE_NAMES[type] ?: ""
        findViewById<TextView>(R.id.tv_tip).text = if (shakeEnabled) "默念所问之事，点击掷币或摇动手机，共六次" else "默念所问之事，点击掷币，共六次"
        findViewById<View>(R.id.btn_cast).setOnClickListener { cast() }
    }

    override fun onResume() {
        super.onResume()
        if (shakeEnabled) {
            val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI)
        }
    }

    override fun onPause() {
        (getSystemService(Context.SENSOR_SERVICE) as SensorManager).unregisterListener(this)
        super.onPause()
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        val now = SystemClock.elapsedRealtime()
        // The length of the acceleration vector includes gravity, about 9.8 at rest, so only a
        // hard shake passes 1.8 g (about 17.65). Values 12, 10 and 9 give about 18.03 and cast,
        // but only if the last shake cast was more than a second ago.
        if (Math.sqrt((x * x + y * y + z * z).toDouble()) > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL) {
            lastShakeTime = now
            cast()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    /**
     * Tosses three coins (3 for heads, 2 for tails) for the next line; once six lines are cast, asks
     * for the reading (again, after a failure).
     */
    private fun cast() {
        if (lines.size < 6) {
            // Each coin is 3 or 2, so a line sums to between 6 and 9 and picks LINE_SHAPES[line -
            // 6]: coins 3, 2 and 2 give 7, shown as 少阳.
            val coins = IntArray(3) { if (random.nextBoolean()) 3 else 2 }
            val line = coins.sum()
            lines.add(line)
            val lineView = TextView(this)
            lineView.textSize = 16f
            lineView.text = "${LINE_NAMES[lines.size - 1]}  ${coins.joinToString(" ") { if (it == 3) "字" else "背" }}  ${LINE_SHAPES[line - 6]}"
            // The first line is the bottom one.
            findViewById<LinearLayout>(R.id.layout_lines).addView(lineView, 0)
        }
        // Not an else, so the sixth cast sends the request in the same call.
        if (lines.size == 6) {
            explain()
        }
    }

    private fun explain() {
        val request = DivinationRequest()
        request.type = type
        // The list itself is sent, in cast order, with the bottom line first.
        request.lines = lines
        submitRequest(ApiService.divination(request)) { divination: Divination? ->
            startActivity(Intent(this, ExplainActivity::class.java).putExtra(ExplainActivity.DIVINATION, divination))
            finish()
        }
    }

    companion object {
        private const val SHAKE_THRESHOLD = SensorManager.GRAVITY_EARTH * 1.8
        private const val SHAKE_INTERVAL = 1000L
        private val TYPE_NAMES = mapOf(1 to "男性感情", 5 to "男性婚姻", 2 to "女性感情", 6 to "女性婚姻",
                13 to "财运", 27 to "财运", 31 to "工作", 30 to "升学")
        private val LINE_NAMES = arrayOf("初爻", "二爻", "三爻", "四爻", "五爻", "上爻")
        private val LINE_SHAPES = arrayOf("老阴 ━━ ━━ ×", "少阳 ━━━━━", "少阴 ━━ ━━", "老阳 ━━━━━ ○")
    }
}
