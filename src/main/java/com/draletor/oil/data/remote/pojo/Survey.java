/*
 * Holds a decoded summary reply: a Long error code, a message and a Result of six Long figures.
 * The figures pair an oil value and a barrel value for each of three spans, labelled total, month
 * and week. The class only carries the numbers as received. Nothing here sums them, computes
 * ratios or derives the month and week figures from the totals.
 */
package com.draletor.oil.data.remote.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Survey {

    /**
     * errcode is a boxed Long here, while Record and Config use String for the same key, so the
     * check differs by class. Here it is Long.valueOf(0).equals(errcode); there it is
     * "0".equals(errcode). A missing key leaves null.
     */
    @SerializedName("errcode")
    @Expose
    private Long errcode;
    @SerializedName("result")
    @Expose
    private Result result;

    /**
     *
     * @return
     * The errcode
     */
    public Long getErrcode() {
        return errcode;
    }

    /**
     *
     * @param errcode
     * The errcode
     */
    public void setErrcode(Long errcode) {
        this.errcode = errcode;
    }

    /**
     *
     * @return
     * The result
     */
    public Result getResult() {
        return result;
    }

    /**
     *
     * @param result
     * The result
     */
    public void setResult(Result result) {
        this.result = result;
    }

    @SerializedName("errmsg")
    @Expose
    private String errmsg;

    /**
     *
     * @return
     * The errmsg
     */
    public String getErrmsg() {
        return errmsg;
    }

    /**
     *
     * @param errmsg
     * The errmsg
     */
    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    /**
     * All six figures are boxed Longs, so a value the server leaves out reads as null rather than
     * 0. A display that unboxes them or adds them together must check for null first.
     */
    public class Result {
        @SerializedName("totalOilValue")
        @Expose
        private Long totalOilValue;
        @SerializedName("totalBarrelValue")
        @Expose
        private Long totalBarrelValue;
        @SerializedName("monthOilValue")
        @Expose
        private Long monthOilValue;
        @SerializedName("monthBarrelValue")
        @Expose
        private Long monthBarrelValue;
        @SerializedName("weekOilValue")
        @Expose
        private Long weekOilValue;
        @SerializedName("weekBarrelValue")
        @Expose
        private Long weekBarrelValue;

        /**
         * The accessors are in a different order from the fields. Gson works on the fields alone,
         * so this order has no effect on decoding.
         */
        public Long getWeekBarrelValue() {
            return weekBarrelValue;
        }

        public void setWeekBarrelValue(Long weekBarrelValue) {
            this.weekBarrelValue = weekBarrelValue;
        }

        public Long getTotalOilValue() {
            return totalOilValue;
        }

        public void setTotalOilValue(Long totalOilValue) {
            this.totalOilValue = totalOilValue;
        }

        public Long getTotalBarrelValue() {
            return totalBarrelValue;
        }

        public void setTotalBarrelValue(Long totalBarrelValue) {
            this.totalBarrelValue = totalBarrelValue;
        }

        public Long getMonthBarrelValue() {
            return monthBarrelValue;
        }

        public void setMonthBarrelValue(Long monthBarrelValue) {
            this.monthBarrelValue = monthBarrelValue;
        }

        public Long getMonthOilValue() {
            return monthOilValue;
        }

        public void setMonthOilValue(Long monthOilValue) {
            this.monthOilValue = monthOilValue;
        }

        public Long getWeekOilValue() {
            return weekOilValue;
        }

        public void setWeekOilValue(Long weekOilValue) {
            this.weekOilValue = weekOilValue;
        }
    }
}
