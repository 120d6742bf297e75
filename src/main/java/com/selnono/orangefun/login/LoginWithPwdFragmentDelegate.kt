/*
 * Drives a phone-and-password login form. initWidget moves focus to a placeholder view, registers
 * validators that switch the submit button on or off, and links the eye checkbox to password
 * masking. Callers read the entered values through getPhone and getPassword and can call
 * removeFocus to send focus back to the placeholder view.
 */
package com.selnono.orangefun.login

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.selnono.orangefun.R
import com.selnono.orangefun.third.validator.ButtonEnabler
import com.selnono.orangefun.third.validator.CheckBoxValidator
import com.selnono.orangefun.third.validator.FormValidator
import com.selnono.orangefun.third.validator.TextFieldValidator
import com.selnono.orangefun.third.mvp.view.AppDelegate

class LoginWithPwdFragmentDelegate : AppDelegate() {

    override fun initWidget() {
        // Focus goes to the placeholder view v_focus so that neither input field is focused when
        // the form opens.
        get<View>(R.id.v_focus).requestFocus()
        setupValidation()
        // 眼睛开关
        get<CheckBox>(R.id.cb_pwd).setOnCheckedChangeListener { buttonView, isChecked ->
            val etPwd = get<EditText>(R.id.et_pwd)
            if (isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                etPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                etPwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
    }

    fun getPhone(): String {
        return get<TextView>(R.id.et_phone).text.toString()
    }

    fun getPassword(): String {
        return get<TextView>(R.id.et_pwd).text.toString()
    }

    fun removeFocus() {
        get<View>(R.id.v_focus).requestFocus()
    }

    private fun setupValidation() {
        // The argument 3 equals the number of field validators added below: phone, password and
        // the agreement checkbox.
        val formValidator = FormValidator(3)
        formValidator.addStateChangedListener(ButtonEnabler(get<Button>(R.id.btn_submit)))
        formValidator.addFieldValidator(TextFieldValidator(get<TextView>(R.id.et_phone)))
        formValidator.addFieldValidator(TextFieldValidator(get<TextView>(R.id.et_pwd)))
        formValidator.addFieldValidator(CheckBoxValidator(get<CheckBox>(R.id.cb_agree)))
        // This runs only after the button listener and all three validators are registered.
        formValidator.execute()
    }

    override fun getRootLayoutId(): Int = R.layout.fragment_login_with_pwd
}
