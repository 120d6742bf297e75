/*
 * Collects field checks and state listeners. After execute it rechecks every field on each change
 * and tells every listener the combined result, even when that result hasn't changed.
 */
package com.selnono.orangefun.third.validator;

import java.util.ArrayList;
import java.util.List;

/**
 * A form is valid once all its fieldCount fields are added and each is valid; the listeners hear
 * every change of that state after execute().
 */
public class FormValidator {
    public interface Field {
        boolean isValid();

        void watch(Runnable onChange);
    }

    public interface StateChangedListener {
        void onStateChanged(boolean valid);
    }

    private final int fieldCount;
    private final List<Field> fields = new ArrayList<>();
    private final List<StateChangedListener> listeners = new ArrayList<>();

    public FormValidator(int fieldCount) {
        this.fieldCount = fieldCount;
    }

    public void addStateChangedListener(StateChangedListener listener) {
        listeners.add(listener);
    }

    public void addFieldValidator(Field field) {
        fields.add(field);
    }

    /**
     * Fields added after this call are still checked but not watched, so their changes trigger no
     * recheck.
     */
    public void execute() {
        for (Field field : fields) {
            field.watch(this::validate);
        }
        validate();
    }

    private void validate() {
        // A field count short of fieldCount keeps the form invalid; for example, FormValidator(3)
        // with two valid fields reports false.
        boolean valid = fields.size() == fieldCount;
        for (Field field : fields) {
            valid &= field.isValid();
        }
        for (StateChangedListener listener : listeners) {
            listener.onStateChanged(valid);
        }
    }
}
