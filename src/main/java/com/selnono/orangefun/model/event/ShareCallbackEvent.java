/*
 * Reports how a share ended as one of three fixed outcomes, set once.
 */
package com.selnono.orangefun.model.event;

public class ShareCallbackEvent {
    public enum Type {
        SUCC, ERROR, CANCEL
    }

    public final Type type;

    public ShareCallbackEvent(Type type) {
        this.type = type;
    }
}
