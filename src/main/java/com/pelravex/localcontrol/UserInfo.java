/*
 * Login request body; fields default to empty strings, and type defaults to "password".
 */
package com.pelravex.localcontrol;

import java.io.Serializable;

class UserInfo implements Serializable {
    public String username = "";
    public String password = "";
    public String code = "";
    public String mobile = "";
    public String type = "password";
}
