/*
 * String constants: two storage key names and a service phone number.
 */
package com.draletor.oil.define;

public class KeyDefine {

    public static final String BASE_URL = "kBaseURL";
    public static final String SERVICE_PHONE = "02800000000";

    public static final String CACHE_COMPANY_INFO = "cache_company_info";

}
