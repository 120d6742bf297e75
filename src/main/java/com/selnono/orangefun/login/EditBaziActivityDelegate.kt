/*
 * Backs a screen for editing a user's name, sex and birth details. initWidget fills the form from
 * the cached Bazi and parses its birth string into a BirthDate. If no Bazi is cached or parsing
 * fails, it falls back to 1 January 1990, hour 0, solar. The birth field is shared state: setBirth
 * replaces it and refreshes the label, and getBazi reads it together with the name and radio
 * buttons to build a new Bazi.
 */
package com.selnono.orangefun.login

import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.selnono.orangefun.R
import com.selnono.orangefun.dialog.BirthDatePickerDialog
import com.selnono.orangefun.engine.cache.UserRelatedCache
import com.selnono.orangefun.model.domain.Bazi
import com.selnono.orangefun.third.mvp.view.AppDelegate

class EditBaziActivityDelegate : AppDelegate() {
    private var birth: BirthDatePickerDialog.BirthDate? = null
    override fun initWidget() {
        super.initWidget()
        toolbar.show()
        showBackButton()
        setTitle("修改信息")
        val bazi = UserRelatedCache.getBazi()
        if (bazi != null) {
            // Any parse failure, such as a birth string with no space so that birthtext[1] is out
            // of range, is swallowed. It leaves birth null so the default below applies, though
            // the name and sex views may already be filled.
            try {
                val parsedBirth = BirthDatePickerDialog.BirthDate()
                findViewById<EditText>(R.id.et_name).setText(bazi.name)

                // Any sex other than "M" in any case, null included, checks the female button.
                if ("M".equals(bazi.sex, ignoreCase = true)) {
                    findViewById<RadioButton>(R.id.rb_male).setChecked(true)
                } else {
                    findViewById<RadioButton>(R.id.rb_female).setChecked(true)
                }
                // birth is stored as "yyyy-MM-dd HH:mm"
                val birthtext = bazi.birth.split(" ")
                val birthDate = birthtext[0].split("-")
                parsedBirth.year = Integer.parseInt(birthDate[0])
                parsedBirth.month = Integer.parseInt(birthDate[1])
                parsedBirth.day = Integer.parseInt(birthDate[2])

                // Only the hour is kept; the minutes are dropped here.
                val birthTime = birthtext[1].split(":")
                parsedBirth.hour = Integer.parseInt(birthTime[0])
                parsedBirth.solar = bazi.isSolar

                parsedBirth.display = parsedBirth.format()

                birth = parsedBirth
            } catch (e: Exception) {
            }

        }
        // Covers both a missing cached Bazi and a failed parse.
        if (birth == null) {
            birth = BirthDatePickerDialog.BirthDate()
            birth!!.year = 1990
            birth!!.month = 1
            birth!!.day = 1
            birth!!.hour = 0
            birth!!.solar = true
            birth!!.display = birth!!.format()
        }

        findViewById<TextView>(R.id.tv_birth).setText(if (birth != null) birth!!.format() else null)
    }

    fun setBirth(birth: BirthDatePickerDialog.BirthDate) {
        this.birth = birth
        findViewById<TextView>(R.id.tv_birth).setText(if (this.birth != null) this.birth!!.format() else null)
    }

    fun getBirth(): BirthDatePickerDialog.BirthDate? {
        return this.birth
    }

    override fun getRootLayoutId(): Int {
        return R.layout.activity_edit_bazi
    }

    fun getBazi(): Bazi {
        val b = Bazi()
        b.name = (findViewById<EditText>(R.id.et_name).getText().toString())
        var sex: String? = null
        if (findViewById<RadioButton>(R.id.rb_male).isChecked) {
            sex = "M"
        } else if (findViewById<RadioButton>(R.id.rb_female).isChecked) {
            sex = "F"
        }
        b.sex = sex
        b.isSolar = (birth?.solar ?: true)
        // Minutes are always written as 30, so year 1990, month 1, day 1, hour 5 gives "1990-01-01
        // 05:30".
        b.birth=(String.format("%d-%02d-%02d %02d:30",birth?.year,birth?.month,birth?.day, birth?.hour))
        return b
    }
}
