/*
 * Holds one day's luck reading as text fields; even number and color are kept as strings.
 */
package com.selnono.orangefun.model.domain;

public class DailyLuck {
    public String number;
    public String health;
    public String color;
    public String qfriend;
    public String work;
    public String money;
    public String summary;
    public String love;
    public String all;
    public String star;
}
