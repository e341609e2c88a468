package com.draletor.oil.data.remote.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The auth host's answer to a crash report.
 */
public class MessageResult {

    @SerializedName("errcode")
    @Expose
    private int errcode;

    public int getErrcode() {
        return errcode;
    }
}
