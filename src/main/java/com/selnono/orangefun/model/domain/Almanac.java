/*
 * Holds solar and lunar dates with related text fields, a leap-month flag, a week number and a
 * list of strings.
 */
package com.selnono.orangefun.model.domain;

import java.util.ArrayList;

public class Almanac {
    public boolean leapMonth;
    public ArrayList<String> zhuList;
    public int week;
    public String solarDate;
    public String lunarDate;
    public String ji;
    public String yi;
}
