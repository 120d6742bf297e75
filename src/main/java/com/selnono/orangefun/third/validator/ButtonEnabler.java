/*
 * Forwards every validation result to one button's enabled state, so the button mirrors the form
 * each time the form is rechecked.
 */
package com.selnono.orangefun.third.validator;

import android.widget.Button;

/**
 * Enables the button while the form is valid.
 */
public class ButtonEnabler implements FormValidator.StateChangedListener {
    private final Button button;

    public ButtonEnabler(Button button) {
        this.button = button;
    }

    @Override
    public void onStateChanged(boolean valid) {
        button.setEnabled(valid);
    }
}
