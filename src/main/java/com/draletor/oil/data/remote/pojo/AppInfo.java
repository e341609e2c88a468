package com.draletor.oil.data.remote.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The auth host's answer to getArea: result is the account's API base URL.
 */
public class AppInfo {

    @SerializedName("errcode")
    @Expose
    private String errcode;
    @SerializedName("result")
    @Expose
    private String result;

    public String getErrcode() {
        return errcode;
    }

    public String getResult() {
        return result;
    }
}
