/*
 * Builds the view half of the log-in-by-code screen: it inflates the layout, reads the phone and
 * code fields, runs the code button's countdown and ties the submit button to a form validator.
 * initWidget calls setupValidation once. From then on the submit button is enabled only while both
 * fields hold non-blank text and the agreement box is checked.
 */
package com.selnono.orangefun.login

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.selnono.orangefun.R
import com.selnono.orangefun.third.validator.ButtonEnabler
import com.selnono.orangefun.third.validator.CheckBoxValidator
import com.selnono.orangefun.third.validator.FormValidator
import com.selnono.orangefun.third.validator.TextFieldValidator
import com.selnono.orangefun.third.mvp.view.AppDelegate
import com.selnono.orangefun.view.CountDownTextView

class LoginWithVcodeFragmentDelegate : AppDelegate() {

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_login_with_vcode
    }

    override fun initWidget() {
        // Focus goes to a plain view first so that neither input field holds focus when the screen
        // opens.
        val focus = this.get<View>(R.id.v_focus)
        focus.requestFocus()
        // set up validation
        setupValidation()
    }

    /**
     * Returns the raw field text, untrimmed. The validator trims only when judging validity, so a
     * phone number with spaces around it passes validation and comes back here as typed.
     */
    fun getPhone(): String {
        return this.get<TextView>(R.id.et_phone).text.toString()
    }

    fun getVcode(): String {
        return this.get<TextView>(R.id.et_vcode).text.toString()
    }

    /**
     * Clears the old code, puts the cursor back in its field and restarts the code button
     * countdown at 60.
     */
    fun resetVcode() {
        this.get<TextView>(R.id.et_vcode).text = ""
        this.get<TextView>(R.id.et_vcode).requestFocus()
        this.get<CountDownTextView>(R.id.btn_vcode).start(60)
    }

    /**
     * Ends the countdown that resetVcode started on the same button.
     */
    fun stopVcodeCountDown() {
        this.get<CountDownTextView>(R.id.btn_vcode).reset()
    }

    /**
     * Makes the same move as the first step of initWidget, taking focus off both input fields.
     */
    fun removeFocus() {
        val focus = this.get<View>(R.id.v_focus)
        focus.requestFocus()
    }

    // Enables the submit button only when phone, code and agreement checkbox are valid
    private fun setupValidation() {
        // The 3 matches the three field validators added below.
        val validator = FormValidator(3)
        validator.addStateChangedListener(ButtonEnabler(this.get<Button>(R.id.btn_submit)))
        validator.addFieldValidator(TextFieldValidator(this.get<TextView>(R.id.et_phone)))
        validator.addFieldValidator(TextFieldValidator(this.get<TextView>(R.id.et_vcode)))
        validator.addFieldValidator(CheckBoxValidator(this.get<CheckBox>(R.id.cb_agree)))
        // Runs only after the listener and all three validators are registered, so the submit
        // button's first state reflects every field.
        validator.execute()
    }
}
