/*
 * Gson model of a reply that carries only errcode and errmsg as strings, with nothing else read
 * from it.
 */
package com.draletor.oil.data.remote.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfirmTask {

    @SerializedName("errcode")
    @Expose
    private String errcode;
    @SerializedName("errmsg")
    @Expose
    private String errmsg;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
