/*
 * Carries an update-check reply: an int error code, a message and a Result with the latest
 * version, a download path and an int force-upgrade flag. Unlike Config.Result, the version here
 * is a String rather than a long, so the caller must parse it before comparing, since "10" sorts
 * before "9" as text.
 */
package com.draletor.oil.data.remote.pojo;

public class UpdateInfo {

    /**
     * errcode is a primitive int, so a reply that omits it reads as 0, indistinguishable from an
     * explicit 0.
     */
    private int errcode;
    private Result result;
    private String errmsg;

    public void setErrcode(int errcode){
        this.errcode = errcode;
    }

    public int getErrcode(){
        return this.errcode;
    }

    public void setResult(Result result){
        this.result = result;
    }

    public Result getResult(){
        return this.result;
    }

    public void setErrmsg(String errmsg){
        this.errmsg = errmsg;
    }

    public String getErrmsg(){
        return this.errmsg;
    }

    public class Result {
        private String latestVersion;
        private String downloadPath;
        /**
         * forceUpgrade is a primitive int, so an absent flag also reads as 0.
         */
        private int forceUpgrade;

        public void setLatestVersion(String latestVersion){
            this.latestVersion = latestVersion;
        }

        public String getLatestVersion(){
            return this.latestVersion;
        }

        public void setDownloadPath(String downloadPath){
            this.downloadPath = downloadPath;
        }

        public String getDownloadPath(){
            return this.downloadPath;
        }

        public void setForceUpgrade(int forceUpgrade){
            this.forceUpgrade = forceUpgrade;
        }

        public int getForceUpgrade(){
            return this.forceUpgrade;
        }

    }
}
