/*
 * Serializable record of one user's account fields, so it can be passed as an Intent extra.
 */
package com.android.pay.library;

import java.io.Serializable;

public class UserData implements Serializable {
    public String mobile;
    public String pwd;
    public String uid;
    public String reg_time;
    public String loginip;

    @Override
    public String toString() {
        // pwd is left out here, so logging the object does not print it.
        return "UserData{" +
                "mobile='" + mobile + '\'' +
                ", uid='" + uid + '\'' +
                ", reg_time='" + reg_time + '\'' +
                ", loginip='" + loginip + '\'' +
                '}';
    }
}
