package com.pelravex.localcontrol;

/**
 * The data part of the login answer: the user's openid and the token sent with later requests.
 */
class LoginResponceData {
    private String openid;
    private String jwt_token;

    public String getOpenid() {
        return openid;
    }

    public String getJwt_token() {
        return jwt_token;
    }
}
