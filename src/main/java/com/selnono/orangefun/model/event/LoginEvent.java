/*
 * Carries the UserInfo of a login in one field that is set directly.
 */
package com.selnono.orangefun.model.event;

import com.selnono.orangefun.model.domain.UserInfo;

public class LoginEvent {
    public UserInfo userInfo;
}
