package com.pelravex.localcontrol;

/**
 * Answer to POST user/login: {"data": {"openid": ..., "jwt_token": ...}}.
 */
class LoginResponseInfo {
    private LoginResponceData data;

    public LoginResponceData getData() {
        return data;
    }
}
