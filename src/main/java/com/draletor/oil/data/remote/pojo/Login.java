/*
 * Gson model of the login reply. LoginActivity compares errcode with ResponseDefine.CODE_SUCCESS
 * and shows errmsg in a dialog when they differ.
 */
package com.draletor.oil.data.remote.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The login reply; result carries the access token.
 */
public class Login {

    @SerializedName("errcode")
    @Expose
    private String errcode;
    @SerializedName("errmsg")
    @Expose
    private String errmsg;
    /**
     * Null when the reply has no result key, so read the token only after errcode is checked.
     */
    @SerializedName("result")
    @Expose
    private Result result;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public Result getResult() {
        return result;
    }

    public class Result {

        @SerializedName("accessToken")
        @Expose
        private String accessToken;

        public String getAccessToken() {
            return accessToken;
        }
    }
}
