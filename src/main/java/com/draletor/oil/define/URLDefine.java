/*
 * Server endpoint strings. CONFIG_URL, GET_AREA_URL and REPORT_CRASH_LOG are complete http URLs on
 * one fixed host. Every other constant is a relative path with no scheme or host, so it is only a
 * usable address once joined to some base URL.
 */
package com.draletor.oil.define;

public class URLDefine {

    public static final String CONFIG_URL = "http://auth.oilapp.example/user/app/p/oc";
    public static final String GET_AREA_URL = "http://auth.oilapp.example/user/app/getArea";
    /**
     * Relative, like the oilCompany paths below, even though it sits among the absolute URLs.
     */
    public static final String GET_UPDATE_INFO_URL = "app/common/getAppUpdateInfo";
    public static final String REPORT_CRASH_LOG = "http://auth.oilapp.example/user/app/message";

    public static final String LOGIN_URL = "app/oilCompany/login";
    public static final String GET_COMPANY_INFO_URL = "app/oilCompany/getOilCompanyInfo";
    public static final String GET_COMPANY_OIL_SURVEY = "app/oilCompany/getOilCompanySurvey";
    public static final String GET_PENDING_TASK_COUNT = "app/oilCompany/getPendingTaskCount";
    public static final String GET_PENDING_TASK_LIST = "app/oilCompany/getPendingTaskList";
    public static final String GET_SEND_OIL_RECORD = "app/oilCompany/getSendOilRecord";
    public static final String COUNT_SEND_OIL_TASK_PRICE = "app/oilCompany/countSendOilTaskPrice";
    public static final String CONFIRM_SEND_OIL_TASK = "app/oilCompany/confirmSendOilTask";
    public static final String GET_CASH_FLOW = "app/oilCompany/getCashFlow";
    public static final String CHANGE_PWD = "app/oilCompany/changePwd";

}
