/*
 * Treats a checkbox as a form field: its validity is its checked state, and every toggle triggers
 * a recheck.
 */
package com.selnono.orangefun.third.validator;

import android.widget.CheckBox;

/**
 * Valid while the box is checked.
 */
public class CheckBoxValidator implements FormValidator.Field {
    private final CheckBox checkBox;

    public CheckBoxValidator(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public boolean isValid() {
        return checkBox.isChecked();
    }

    @Override
    public void watch(final Runnable onChange) {
        // Replaces any earlier checked-change listener on the box.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onChange.run());
    }
}
