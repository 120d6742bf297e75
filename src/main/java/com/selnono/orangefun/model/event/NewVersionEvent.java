/*
 * Holds the outcome of an update check in one final flag set at construction.
 */
package com.selnono.orangefun.model.event;

/**
 * Posted (sticky) after each update check; checked is false when the check failed.
 */
public class NewVersionEvent {
    public final boolean checked;

    public NewVersionEvent(boolean checked) {
        this.checked = checked;
    }
}
