/*
 * Basic account fields; register is a long and havePassword a flag.
 */
package com.selnono.orangefun.model.domain;

public class UserBaseInfo {
    public String userLogin;
    public String userName;
    public boolean havePassword;
    public String headUrl;
    public long register;
}
