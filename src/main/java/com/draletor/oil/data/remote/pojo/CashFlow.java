/*
 * Gson model of the cash-flow reply. The envelope carries errcode and errmsg as strings, and
 * result holds the rows. Each row is an inner Result with boxed number fields.
 */
package com.draletor.oil.data.remote.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of cash-flow rows. Amounts and balances are in fen, time in epoch milliseconds.
 */
public class CashFlow {

    @SerializedName("errcode")
    @Expose
    private String errcode;
    @SerializedName("errmsg")
    @Expose
    private String errmsg;
    /**
     * Starts as an empty list, so getResult is not null when the reply has no result key at all.
     */
    @SerializedName("result")
    @Expose
    private List<Result> result = new ArrayList<>();

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<Result> getResult() {
        return result;
    }

    /**
     * One cash-flow row. Each boxed field is null when its key is missing from the row, so callers
     * must check before unboxing.
     */
    public class Result {

        /**
         * In fen, so 12345 here means 123.45 yuan, and a balance of 250000 means 2500.00 yuan.
         */
        @SerializedName("transactionAmount")
        @Expose
        private Long transactionAmount;
        @SerializedName("ID")
        @Expose
        private Long ID;
        /**
         * 2 is a delivery received; anything else a top-up.
         */
        @SerializedName("type")
        @Expose
        private Integer type;
        @SerializedName("balance")
        @Expose
        private Long balance;
        @SerializedName("time")
        @Expose
        private Long time;

        public Long getTransactionAmount() {
            return transactionAmount;
        }

        public Long getID() {
            return ID;
        }

        public Integer getType() {
            return type;
        }

        public Long getBalance() {
            return balance;
        }

        public Long getTime() {
            return time;
        }
    }
}
