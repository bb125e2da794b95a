package com.android.pay.library.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrderInfoUtil2_0Test {

    @Test
    public void orderStringCarriesTheParamsAndAnRsa2SignatureOverThemSorted() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String privateKey = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP);
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap("2021000000000001", true);
        assertEquals("RSA2", params.get("sign_type"));

        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
        StringBuilder signed = new StringBuilder();
        String previousKey = "";
        for (String pair : orderParam.split("&")) {
            String[] kv = pair.split("=", 2);
            assertEquals(params.get(kv[0]), URLDecoder.decode(kv[1], "UTF-8"));
            assertTrue(kv[0].compareTo(previousKey) > 0);
            previousKey = kv[0];
            signed.append(signed.length() > 0 ? "&" : "").append(kv[0]).append('=').append(params.get(kv[0]));
        }
        assertEquals(params.size(), orderParam.split("&").length);

        String sign = OrderInfoUtil2_0.getSign(params, privateKey, true);
        assertTrue(sign.startsWith("sign="));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(signed.toString().getBytes("UTF-8"));
        assertTrue(verifier.verify(Base64.decode(URLDecoder.decode(sign.substring(5), "UTF-8"), Base64.DEFAULT)));
        assertEquals("sign=", OrderInfoUtil2_0.getSign(params, "YOUR_RSA2_PRIVATE_KEY", true));
    }
}
