/*
 * JSON body naming the login that the SMS code is sent for.
 */
package com.selnono.orangefun.net.model.request;

public class GetVCodeRequest {
    public String userLogin;
}
