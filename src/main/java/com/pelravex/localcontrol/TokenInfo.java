/*
 * Holds one token string in a public field, nothing else.
 */
package com.pelravex.localcontrol;

class TokenInfo {
    public String token;
}
