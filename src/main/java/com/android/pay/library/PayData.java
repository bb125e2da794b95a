package com.android.pay.library;

import java.io.Serializable;

/**
 * An order as the SDK server returns it; passed to PayWayActivity as the "payData" extra.
 * amount is in fen (hundredths of a yuan).
 */
public class PayData implements Serializable {
    public String orderid;
    public double amount;
    public String appid;
    public String uid;
    public String body;
    public String paytime;
}
