/*
 * Logged-in user fields that updateUser merges from a newer copy.
 */
package com.selnono.orangefun.model.domain;

public class UserInfo {
    public String oidUserNo;
    public String token;
    public String userLogin;
    public String nickName;
    public String headImage;
    public String memberId;

    /**
     * Copies each non-null field of userInfo that differs from the current one, and returns true
     * if any changed; a null field never clears an existing value. Example: with token changing
     * from a to b and every other field null, only token changes and the result is true. userInfo
     * itself must not be null.
     */
    public boolean updateUser(UserInfo userInfo) {
        boolean hasUpdate = false;
        if (userInfo.oidUserNo != null && !userInfo.oidUserNo.equals(oidUserNo)) {
            oidUserNo = userInfo.oidUserNo;
            hasUpdate = true;
        }
        if (userInfo.token != null && !userInfo.token.equals(token)) {
            token = userInfo.token;
            hasUpdate = true;
        }
        if (userInfo.userLogin != null && !userInfo.userLogin.equals(userLogin)) {
            userLogin = userInfo.userLogin;
            hasUpdate = true;
        }
        if (userInfo.nickName != null && !userInfo.nickName.equals(nickName)) {
            nickName = userInfo.nickName;
            hasUpdate = true;
        }
        if (userInfo.headImage != null && !userInfo.headImage.equals(headImage)) {
            headImage = userInfo.headImage;
            hasUpdate = true;
        }
        if (userInfo.memberId != null && !userInfo.memberId.equals(memberId)) {
            memberId = userInfo.memberId;
            hasUpdate = true;
        }
        return hasUpdate;
    }

}
