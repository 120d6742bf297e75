/*
 * JSON body for binding a bazi: name, sex and birth time, all as strings.
 */
package com.selnono.orangefun.net.model.request;

public class BindBaziRequest {
    public String name;
    public String sex;
    public String birthTime;
}
