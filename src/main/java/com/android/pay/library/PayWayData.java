/*
 * Holds one pay way's name, app id, merchant id and three key strings, each filled only through
 * its setter. toString is the only method that reads them back.
 */
package com.android.pay.library;

/**
 * One entry of the server's pay way list. toString leaves out the keys.
 */
public class PayWayData {
    private String payname;
    private String appid;
    private String mch_id;
    private String appkey;
    private String public_key;
    private String private_key;

    public void setPayname(String payname) {
        this.payname = payname;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setMch_id(String mch_id) {
        this.mch_id = mch_id;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setPublic_key(String public_key) {
        this.public_key = public_key;
    }

    public void setPrivate_key(String private_key) {
        this.private_key = private_key;
    }

    @Override
    public String toString() {
        // AccountTest checks for the text payname='alipay', so the quoting in this format is
        // relied on.
        return "PayWayData{" +
                "payname='" + payname + '\'' +
                ", appid='" + appid + '\'' +
                ", mch_id='" + mch_id + '\'' +
                '}';
    }
}
