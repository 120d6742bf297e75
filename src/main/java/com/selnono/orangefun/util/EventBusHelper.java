/*
 * Thin wrappers over the default EventBus instance, so callers register, post and unregister
 * through one place. Registration is guarded, and a subscriber must be registered here before
 * events posted through these methods reach it.
 */
package com.selnono.orangefun.util;

import org.greenrobot.eventbus.EventBus;

public final class EventBusHelper {
    private EventBusHelper() {
    }

    public static void register(Object subscriber) {
        // EventBus throws if the same subscriber registers twice, so a screen may call this again
        // safely.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void postSticky(Object event) {
        EventBus.getDefault().postSticky(event);
    }
}
