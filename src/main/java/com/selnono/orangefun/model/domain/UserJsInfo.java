/*
 * Subset of UserInfo exposed as JSON, where oidUserNo becomes userId.
 */
package com.selnono.orangefun.model.domain;

import com.alibaba.fastjson.JSON;

public class UserJsInfo {
    public String userLogin;
    public String userId;
    public String token;

    public UserJsInfo(UserInfo userInfo) {
        this.userLogin = userInfo.userLogin;
        this.userId = userInfo.oidUserNo;
        this.token = userInfo.token;
    }

    @Override
    public String toString() {
        // Returns the fastjson JSON form of the public fields.
        return JSON.toJSONString(this);
    }
}
