/*
 * Gson model of the pending-delivery count reply. Unlike CashFlow or Login, its errcode is a Long,
 * so compare it as a number and not as a string.
 */
package com.draletor.oil.data.remote.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The number of deliveries waiting for this company. errcode is a Long, as in Survey.
 */
public class PendingTaskCount {

    /**
     * Boxed, so it is null when the reply leaves the key out.
     */
    @SerializedName("errcode")
    @Expose
    private Long errcode;
    @SerializedName("errmsg")
    @Expose
    private String errmsg;
    @SerializedName("result")
    @Expose
    private Result result;

    public Long getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public Result getResult() {
        return result;
    }

    /**
     * Holds the count, which is null when the key is absent; unboxing it unchecked then throws.
     */
    public class Result {

        @SerializedName("count")
        @Expose
        private Long count;

        public Long getCount() {
            return count;
        }
    }
}
