/*
 * Shared JSON body for code login, password login, register and password reset.
 */
package com.selnono.orangefun.net.model.request;

public class LoginRequest {
    public String userLogin;
    public String verifyCode;
    public String password;
    public String clientId;
}
