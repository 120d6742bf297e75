/*
 * Wraps every server reply: a success flag read from the JSON key isSuccess, a message, and the
 * typed payload.
 */
package com.selnono.orangefun.net.model.response;

import com.alibaba.fastjson.annotation.JSONField;

public class BaseResponse<T> {
    @JSONField(name = "isSuccess")
    private boolean success;
    public String msg;
    public T data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
