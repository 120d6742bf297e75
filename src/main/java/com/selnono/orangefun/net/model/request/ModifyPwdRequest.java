/*
 * JSON body with the old and new password for a password change.
 */
package com.selnono.orangefun.net.model.request;

public class ModifyPwdRequest {
    public String oldPassword;
    public String newPassword;
}
