/*
 * Pairs a DailyLuck with a flag, both final and set at construction, so a subscriber can tell a
 * new luck for an unchanged bazi from one caused by a changed bazi.
 */
package com.selnono.orangefun.model.event;

import com.selnono.orangefun.model.domain.DailyLuck;

/**
 * A new daily luck for the saved bazi; isModified tells that the bazi itself changed.
 */
public class UpdateDailyLuckEvent {
    public final DailyLuck dailyLuck;
    public final boolean isModified;

    public UpdateDailyLuckEvent(DailyLuck dailyLuck, boolean isModified) {
        this.dailyLuck = dailyLuck;
        this.isModified = isModified;
    }
}
