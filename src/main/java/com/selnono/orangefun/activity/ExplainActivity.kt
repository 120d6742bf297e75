/*
 * Shows a divination passed in the intent: its hexagram name is stacked one character per line,
 * and its description goes into a PlumbTextView. Back navigation opens JinqianguaActivity.
 */
package com.selnono.orangefun.activity

import android.os.Bundle
import android.widget.TextView
import cc.sayaki.widget.PlumbTextView
import com.selnono.orangefun.R
import com.selnono.orangefun.utils.Intents
import com.selnono.orangefun.model.domain.Divination

class ExplainActivity : BaseActivity() {

    companion object {
        const val DIVINATION = "DIVINATION"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableLightStatusBar()
        setContentView(R.layout.activity_explain)
        setupBackButton()
        setTitle(R.string.app_name)
        // The DIVINATION extra is required. Assigning a missing extra to this non-null type throws
        // at runtime.
        val divination: Divination  = intent.getParcelableExtra(DIVINATION)
        val guaTv = findViewById<TextView>(R.id.tv_gua)
        guaTv.setText(dealGua(divination.guaName))
        val descTv = findViewById<PlumbTextView>(R.id.tv_desc)
        descTv.setText(divination.desc)
    }

    /**
     * For "ABC", inserting at index 2 gives "AB\nC" and then at index 1 gives "A\nB\nC". Strings
     * of length 0 or 1 come back unchanged because the loop range is empty.
     */
    private fun dealGua(gua: String): String {
        val sb = StringBuilder(gua)
        for (i in (gua.length-1) downTo 1) { //从字符串尾部开始插入换行，前面的插入位置不受影响，不会产生越界问题
            sb.insert(i, '\n')
        }
        return sb.toString()
    }

    override fun back() {
        Intents.startActivity(this, JinqianguaActivity::class.java)
    }
}
