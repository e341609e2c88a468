/*
 * Models a configuration reply that Gson decodes into an error code and message plus a Result. The
 * Result carries the newest version, the APK download location, a force-upgrade flag, an auth URL,
 * a server status and a free-form data value. Nothing here compares versions or acts on the flag;
 * callers read the values through getResult(). Unlike CompanyInfo, neither class is Serializable.
 */
package com.draletor.oil.data.remote.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Config {

    /**
     * errcode is a String here. Gson's String adapter also accepts a JSON number, so 0 arrives as
     * the text "0" and must be compared with "0".equals(errcode).
     */
    @SerializedName("errcode")
    @Expose
    private String errcode;

    /**
     * No args constructor for use in serialization
     *
     */
    public Config() {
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

    @SerializedName("errmsg")
    @Expose
    private String errmsg;
    @SerializedName("result")
    @Expose
    private Config.Result result;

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
     *
     * @return
     *     The result
     */
    public Config.Result getResult() {
        return result;
    }

    /**
     *
     * @param result
     *     The result
     */
    public void setResult(Result result) {
        this.result = result;
    }


    /**
     * Result is an inner class, so building one outside decoding needs an enclosing Config, as in
     * config.new Result().
     */
    public class Result {

        /**
         * latestVersion and isForceUpgrade are primitives, so a missing key leaves them 0 instead
         * of null. A reply without isForceUpgrade therefore reads the same as one that sends 0.
         */
        @SerializedName("latestVersion")
        @Expose
        private long latestVersion;
        @SerializedName("apkDownloadPath")
        @Expose
        private String apkDownloadPath;
        @SerializedName("isForceUpgrade")
        @Expose
        private int isForceUpgrade;
        /**
         * Because data is typed Object, Gson picks the Java type from the JSON shape: an object
         * becomes a Map, an array a List, and any number a Double (5 reads back as 5.0). Callers
         * must cast to match.
         */
        @SerializedName("data")
        @Expose
        private Object data;
        @SerializedName("authUrl")
        @Expose
        private String authUrl;
        @SerializedName("serverStatus")
        @Expose
        private String serverStatus;

        public String getServerStatus() {
            return serverStatus;
        }

        public void setServerStatus(String serverStatus) {
            this.serverStatus = serverStatus;
        }

        public String getAuthUrl() {
            return authUrl;
        }

        public void setAuthUrl(String authUrl) {
            this.authUrl = authUrl;
        }

        public long getLatestVersion() {
            return latestVersion;
        }

        public void setLatestVersion(long latestVersion) {
            this.latestVersion = latestVersion;
        }

        public String getApkDownloadPath() {
            return apkDownloadPath;
        }

        public void setApkDownloadPath(String apkDownloadPath) {
            this.apkDownloadPath = apkDownloadPath;
        }

        public int getIsForceUpgrade() {
            return isForceUpgrade;
        }

        public void setIsForceUpgrade(int isForceUpgrade) {
            this.isForceUpgrade = isForceUpgrade;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }


    }

}
