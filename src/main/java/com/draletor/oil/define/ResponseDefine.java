/*
 * String response codes, one for success, one for an invalid token.
 */
package com.draletor.oil.define;

public class ResponseDefine {
    public static final String CODE_SUCCESS = "0";
    public static final String CODE_INVALID_TOKEN = "3002";
}
