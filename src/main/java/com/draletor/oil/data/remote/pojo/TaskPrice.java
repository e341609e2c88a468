/*
 * Carries a price reply: an error code and message plus a Result holding a single Long price. The
 * fields have no annotations, so a mapper that matches on field names, such as Gson by default,
 * reads the keys errcode, errmsg, result and price. Renaming a field changes which key it reads.
 */
package com.draletor.oil.data.remote.pojo;

public class TaskPrice {
    private String errcode;
    private String errmsg;
    private Result result;

    public void setErrcode(String errcode){
        this.errcode = errcode;
    }

    public String getErrcode(){
        return this.errcode;
    }

    public Result getResult(){
        return this.result;
    }

    public void setResult(Result result){
        this.result = result;
    }

    public void setErrmsg(String errmsg){
        this.errmsg = errmsg;
    }

    public String getErrmsg(){
        return this.errmsg;
    }

    public class Result{
        private Long price;

        public Long getPrice() {
            return price;
        }

        public void setPrice(Long price) {
            this.price = price;
        }
    }

}
