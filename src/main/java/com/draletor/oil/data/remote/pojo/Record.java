/*
 * Holds a decoded list of delivery tasks: an error code and message beside a result array, where
 * each entry is one task. Each task carries the collection center, the company, the driver,
 * counts, weights, quality percentages, price, state and several time stamps. Every Result field
 * maps one-to-one onto a JSON key through @SerializedName and is passed through unchanged. The
 * list starts out empty, so a Record built in code returns an empty list from getResult() until
 * setResult replaces it.
 */
package com.draletor.oil.data.remote.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Record {

    @SerializedName("errcode")
    @Expose
    private String errcode;
    /**
     * This initializer runs when Gson builds the object through the no-args constructor, so a
     * reply without a result key keeps this empty list. An explicit JSON null still overwrites it
     * with null, so callers that iterate should handle both an empty list and null.
     */
    @SerializedName("result")
    @Expose
    private List<Result> result = new ArrayList<>();

    /**
     * No args constructor for use in serialization
     *
     */
    public Record() {
    }

    /**
     *
     * @return
     *     The errcode
     */
    public String getErrcode() {
        return errcode;
    }

    /**
     *
     * @param errcode
     *     The errcode
     */
    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    /**
     *
     * @return
     *     The result
     */
    public List<Result> getResult() {
        // Returns the live list, not a copy: adding or removing entries through it changes this
        // Record.
        return result;
    }

    /**
     *
     * @param result
     *     The result
     */
    public void setResult(List<Result> result) {
        // Keeps the caller's list by reference, so later changes to that list show up through
        // getResult().
        this.result = result;
    }

    @SerializedName("errmsg")
    @Expose
    private String errmsg;

    /**
     *
     * @return
     *     The errmsg
     */
    public String getErrmsg() {
        return errmsg;
    }

    /**
     *
     * @param errmsg
     *     The errmsg
     */
    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }


    /**
     * One task entry. Every field is boxed, so any key the server omits reads back as null, and
     * unboxing such a value into a primitive throws NullPointerException.
     */
    public class Result implements Serializable {

        @SerializedName("taskID")
        @Expose
        private Long taskID;
        @SerializedName("gatherCenterID")
        @Expose
        private Long gatherCenterID;
        @SerializedName("gatherCenterName")
        @Expose
        private String gatherCenterName;
        @SerializedName("oilCompanyID")
        @Expose
        private Long oilCompanyID;
        @SerializedName("oilCompanyName")
        @Expose
        private String oilCompanyName;
        @SerializedName("sendOilCount")
        @Expose
        private Long sendOilCount;
        /**
         * The three weight fields hold the raw number from the JSON, in grams. Their getters and
         * setters pass it on unchanged.
         */
        @SerializedName("sendOilWeight")
        @Expose
        private Long sendOilWeight;
        /**
         * The time stamps are the raw strings from the JSON; no parsing or time zone handling
         * happens here. Callers that order or compare tasks by time must parse them first.
         */
        @SerializedName("createTimeStamp")
        @Expose
        private String createTimeStamp;
        @SerializedName("confirmTimeStamp")
        @Expose
        private String confirmTimeStamp;
        @SerializedName("driverName")
        @Expose
        private String driverName;
        @SerializedName("driverPhone")
        @Expose
        private String driverPhone;
        @SerializedName("emptyBarrelCount")
        @Expose
        private Long emptyBarrelCount;
        @SerializedName("weighedWeight")
        @Expose
        private Long weighedWeight;
        /**
         * waterPct and acidPct are Integers, so a fractional value such as 12.5 cannot be stored
         * and makes Gson decoding fail. A whole number such as 12 passes through as it is.
         */
        @SerializedName("waterPct")
        @Expose
        private Integer waterPct;
        @SerializedName("acidPct")
        @Expose
        private Integer acidPct;
        @SerializedName("pricingWeight")
        @Expose
        private Long pricingWeight;
        @SerializedName("receiptUrl")
        @Expose
        private String receiptUrl;
        @SerializedName("estimateArriveTimeStamp")
        @Expose
        private String estimateArriveTimeStamp;
        /**
         * currentState is the raw number from the JSON; this class defines no names or range for
         * its values.
         */
        @SerializedName("currentState")
        @Expose
        private Integer currentState;
        @SerializedName("updateTimeStamp")
        @Expose
        private String updateTimeStamp;
        /**
         * totalPrice is an Integer, unlike the Long price in TaskPrice.Result. A value above
         * 2147483647 does not fit and makes decoding fail.
         */
        @SerializedName("totalPrice")
        @Expose
        private Integer totalPrice;

        public Long getTaskID() {
            return taskID;
        }

        public void setTaskID(Long taskID) {
            this.taskID = taskID;
        }

        public Long getGatherCenterID() {
            return gatherCenterID;
        }

        public void setGatherCenterID(Long gatherCenterID) {
            this.gatherCenterID = gatherCenterID;
        }

        public String getGatherCenterName() {
            return gatherCenterName;
        }

        public void setGatherCenterName(String gatherCenterName) {
            this.gatherCenterName = gatherCenterName;
        }

        public Long getOilCompanyID() {
            return oilCompanyID;
        }

        public void setOilCompanyID(Long oilCompanyID) {
            this.oilCompanyID = oilCompanyID;
        }

        public String getOilCompanyName() {
            return oilCompanyName;
        }

        public void setOilCompanyName(String oilCompanyName) {
            this.oilCompanyName = oilCompanyName;
        }

        public Long getSendOilCount() {
            return sendOilCount;
        }

        public void setSendOilCount(Long sendOilCount) {
            this.sendOilCount = sendOilCount;
        }

        public Long getSendOilWeight() {
            return sendOilWeight;
        }

        public void setSendOilWeight(Long sendOilWeight) {
            this.sendOilWeight = sendOilWeight;
        }

        public String getCreateTimeStamp() {
            return createTimeStamp;
        }

        public void setCreateTimeStamp(String createTimeStamp) {
            this.createTimeStamp = createTimeStamp;
        }

        public String getConfirmTimeStamp() {
            return confirmTimeStamp;
        }

        public void setConfirmTimeStamp(String confirmTimeStamp) {
            this.confirmTimeStamp = confirmTimeStamp;
        }

        public String getDriverName() {
            return driverName;
        }

        public void setDriverName(String driverName) {
            this.driverName = driverName;
        }

        public String getDriverPhone() {
            return driverPhone;
        }

        public void setDriverPhone(String driverPhone) {
            this.driverPhone = driverPhone;
        }

        public Long getEmptyBarrelCount() {
            return emptyBarrelCount;
        }

        public void setEmptyBarrelCount(Long emptyBarrelCount) {
            this.emptyBarrelCount = emptyBarrelCount;
        }

        public Long getWeighedWeight() {
            return weighedWeight;
        }

        public void setWeighedWeight(Long weighedWeight) {
            this.weighedWeight = weighedWeight;
        }

        public Integer getWaterPct() {
            return waterPct;
        }

        public void setWaterPct(Integer waterPct) {
            this.waterPct = waterPct;
        }

        public Integer getAcidPct() {
            return acidPct;
        }

        public void setAcidPct(Integer acidPct) {
            this.acidPct = acidPct;
        }

        public Long getPricingWeight() {
            return pricingWeight;
        }

        public void setPricingWeight(Long pricingWeight) {
            this.pricingWeight = pricingWeight;
        }

        public String getReceiptUrl() {
            return receiptUrl;
        }

        public void setReceiptUrl(String receiptUrl) {
            this.receiptUrl = receiptUrl;
        }

        public String getEstimateArriveTimeStamp() {
            return estimateArriveTimeStamp;
        }

        public void setEstimateArriveTimeStamp(String estimateArriveTimeStamp) {
            this.estimateArriveTimeStamp = estimateArriveTimeStamp;
        }

        public Integer getCurrentState() {
            return currentState;
        }

        public void setCurrentState(Integer currentState) {
            this.currentState = currentState;
        }

        public String getUpdateTimeStamp() {
            return updateTimeStamp;
        }

        public void setUpdateTimeStamp(String updateTimeStamp) {
            this.updateTimeStamp = updateTimeStamp;
        }

        public Integer getTotalPrice() {
            return totalPrice;
        }

        public void setTotalPrice(Integer totalPrice) {
            this.totalPrice = totalPrice;
        }
    }

}
