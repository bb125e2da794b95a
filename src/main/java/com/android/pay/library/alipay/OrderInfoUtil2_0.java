/*
 * Builds a signed Alipay order string in three separate calls. buildOrderParamMap fills the fixed
 * parameters, buildOrderParam gives the encoded query part, and getSign gives the "sign=" part.
 * Both string calls share join, which sorts the keys, so the signed text and the sent text list
 * the parameters in the same order. The caller joins the two results itself.
 */
package com.android.pay.library.alipay;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds an Alipay app pay order string on the client: the order's parameters, the url-encoded
 * "key=value&..." string, and "sign=" with an RSA2 (SHA256withRSA) or RSA (SHA1withRSA) signature
 * over the parameters sorted by key.
 */
public class OrderInfoUtil2_0 {

    public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2) {
        // Formatted with the device's default time zone; the Locale only affects how the digits
        // and symbols are rendered.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\","
                + "\"total_amount\":\"0.01\",\"subject\":\"1\",\"body\":\"1\",\"out_trade_no\":\""
                + System.currentTimeMillis() + "\"}");
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        // The same rsa2 flag must be passed to getSign, or the declared sign_type will not match
        // the algorithm actually used.
        params.put("sign_type", rsa2 ? "RSA2" : "RSA");
        params.put("timestamp", timestamp);
        params.put("version", "1.0");
        return params;
    }

    public static String buildOrderParam(Map<String, String> map) {
        return join(map, true);
    }

    public static String getSign(Map<String, String> map, String privateKey, boolean rsa2) {
        String sign = "";
        try {
            // The key must be base64 of a PKCS#8 encoded RSA private key; any decode, parse or
            // signing failure lands in the catch below.
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(key);
            // The signature is computed over the unencoded join, while buildOrderParam sends the
            // url-encoded join of the same sorted pairs.
            signature.update(join(map, false).getBytes("UTF-8"));
            sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            // A missing or malformed key leaves the signature empty.
            e.printStackTrace();
        }
        // The base64 signature is url-encoded because its '+', '/' and '=' characters would
        // otherwise break the query string.
        return "sign=" + encode(sign);
    }

    /** "key=value&..." in key order, the values url-encoded or as they are. */
    private static String join(Map<String, String> map, boolean encode) {
        // Sorting a copy of the keys gives a fixed order however the HashMap iterates. For
        // example, {b=2, a=x y} becomes "a=x+y&b=2" encoded and "a=x y&b=2" raw.
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) sb.append('&');
            sb.append(key).append('=').append(encode ? encode(map.get(key)) : map.get(key));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            // URLEncoder encodes a space as '+' and percent-encodes the other reserved characters.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
