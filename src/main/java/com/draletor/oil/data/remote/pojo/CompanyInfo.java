/*
 * Holds the decoded reply for one oil company: an error code and message, plus a nested Result
 * with the company's account, contact details, credit and balance. Gson matches each field to the
 * JSON key named in its @SerializedName. @Expose only matters if the Gson instance was built to
 * skip fields that lack it. Both classes implement Serializable, and a serialized Result also
 * carries its enclosing CompanyInfo, because Result is an inner class. The accessors only read and
 * write fields and do no checking or conversion.
 */
package com.draletor.oil.data.remote.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CompanyInfo implements Serializable {

    /**
     * errcode is a boxed Long, so a reply without this key leaves it null rather than 0. Comparing
     * it by unboxing, as in errcode == 0, then throws NullPointerException.
     */
    @SerializedName("errcode")
    @Expose
    private Long errcode;
    @SerializedName("result")
    @Expose
    private Result result;

    public Long getErrcode() {
        return errcode;
    }

    public void setErrcode(Long errcode) {
        this.errcode = errcode;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    @SerializedName("errmsg")
    @Expose
    private String errmsg;

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    /**
     * Result is a non-static inner class, so code that builds one by hand needs an enclosing
     * instance, as in info.new Result(). Gson fills it while decoding the result key.
     */
    public class Result implements Serializable {

        /**
         * The ID is an Integer here, while Record.Result keeps oilCompanyID as a Long. As a
         * result, Integer.valueOf(7).equals(Long.valueOf(7)) is false, and matching the two needs
         * an explicit conversion.
         */
        @SerializedName("oilCompanyID")
        @Expose
        private Integer oilCompanyID;
        @SerializedName("oilCompanyAccount")
        @Expose
        private String oilCompanyAccount;
        /**
         * The password text is stored and returned exactly as it arrives; this class does no
         * hashing or masking.
         */
        @SerializedName("oilCompanyPwd")
        @Expose
        private String oilCompanyPwd;
        @SerializedName("oilCompanyName")
        @Expose
        private String oilCompanyName;
        @SerializedName("oilCompanyLogo")
        @Expose
        private String oilCompanyLogo;
        @SerializedName("oilCompanyContact")
        @Expose
        private String oilCompanyContact;
        @SerializedName("oilCompanyPhone")
        @Expose
        private String oilCompanyPhone;
        @SerializedName("oilCompanyEmail")
        @Expose
        private String oilCompanyEmail;
        @SerializedName("oilCompanyAddr")
        @Expose
        private String oilCompanyAddr;
        /**
         * Credit and balance are whole-number Longs. A fractional JSON value such as 10.5 cannot
         * be stored, and Gson decoding fails on it, while 10 or 10.0 pass through.
         */
        @SerializedName("oilCompanyCredit")
        @Expose
        private Long oilCompanyCredit;
        @SerializedName("oilCompanyBalance")
        @Expose
        private Long oilCompanyBalance;

        public Integer getOilCompanyID() {
            return oilCompanyID;
        }

        public void setOilCompanyID(Integer oilCompanyID) {
            this.oilCompanyID = oilCompanyID;
        }

        public String getOilCompanyAccount() {
            return oilCompanyAccount;
        }

        public void setOilCompanyAccount(String oilCompanyAccount) {
            this.oilCompanyAccount = oilCompanyAccount;
        }

        public String getOilCompanyPwd() {
            return oilCompanyPwd;
        }

        public void setOilCompanyPwd(String oilCompanyPwd) {
            this.oilCompanyPwd = oilCompanyPwd;
        }

        public String getOilCompanyName() {
            return oilCompanyName;
        }

        public void setOilCompanyName(String oilCompanyName) {
            this.oilCompanyName = oilCompanyName;
        }

        public String getOilCompanyLogo() {
            return oilCompanyLogo;
        }

        public void setOilCompanyLogo(String oilCompanyLogo) {
            this.oilCompanyLogo = oilCompanyLogo;
        }

        public String getOilCompanyContact() {
            return oilCompanyContact;
        }

        public void setOilCompanyContact(String oilCompanyContact) {
            this.oilCompanyContact = oilCompanyContact;
        }

        public String getOilCompanyPhone() {
            return oilCompanyPhone;
        }

        public void setOilCompanyPhone(String oilCompanyPhone) {
            this.oilCompanyPhone = oilCompanyPhone;
        }

        public String getOilCompanyEmail() {
            return oilCompanyEmail;
        }

        public void setOilCompanyEmail(String oilCompanyEmail) {
            this.oilCompanyEmail = oilCompanyEmail;
        }

        public String getOilCompanyAddr() {
            return oilCompanyAddr;
        }

        public void setOilCompanyAddr(String oilCompanyAddr) {
            this.oilCompanyAddr = oilCompanyAddr;
        }

        public Long getOilCompanyCredit() {
            return oilCompanyCredit;
        }

        public void setOilCompanyCredit(Long oilCompanyCredit) {
            this.oilCompanyCredit = oilCompanyCredit;
        }

        public Long getOilCompanyBalance() {
            return oilCompanyBalance;
        }

        public void setOilCompanyBalance(Long oilCompanyBalance) {
            this.oilCompanyBalance = oilCompanyBalance;
        }

    }

}
