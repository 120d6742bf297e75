/*
 * JSON body naming the month and day, as strings, for a daily luck query.
 */
package com.selnono.orangefun.net.model.request;

public class QueryDailyLuckRequest {
    public String month;
    public String day;
}
