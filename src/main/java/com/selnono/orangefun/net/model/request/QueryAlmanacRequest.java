/*
 * JSON body asking for the almanac of one solar date string.
 */
package com.selnono.orangefun.net.model.request;

public class QueryAlmanacRequest {
    public String solarDate;
}
