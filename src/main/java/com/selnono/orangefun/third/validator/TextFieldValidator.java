/*
 * Treats a text view as a form field that is valid when it holds anything besides whitespace: "  "
 * is invalid and " 1 " is valid. The form is rechecked after each edit.
 */
package com.selnono.orangefun.third.validator;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Valid while the field holds text.
 */
public class TextFieldValidator implements FormValidator.Field {
    private final TextView textView;

    public TextFieldValidator(TextView textView) {
        this.textView = textView;
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(textView.getText().toString().trim());
    }

    @Override
    public void watch(final Runnable onChange) {
        // Adds a watcher rather than replacing one, so calling watch twice rechecks twice per
        // edit.
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onChange.run();
            }
        });
    }
}
