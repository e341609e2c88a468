/*
 * String identifiers for two notification events, defined once for shared use.
 */
package com.draletor.oil.define;

public class NotificationDefine {

    public static final String NOTI_PWD_RESET_RE_LOGIN = "nPwdResetReLogin";

    public static final String NOTI_SEND_OIL_TASK_SUCCESS = "nSendOilTaskSuccess";
}
