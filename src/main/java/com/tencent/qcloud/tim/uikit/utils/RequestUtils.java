package com.tencent.qcloud.tim.uikit.utils;

import android.util.Base64;

import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RequestUtils {

    /**
     * 使用HMAC算法签名，返回Base64字符串
     * @param content 待签名内容
     * @param privateKey 签名密钥
     * @param algorithm Mac算法名
     * @return 签名
     * @throws Exception
     */
    public static String sign(String content, String privateKey,String algorithm) throws Exception {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(privateKey.getBytes("UTF-8"), mac.getAlgorithm()));
        // Base64.DEFAULT wraps long output with line breaks, so newlines are stripped to keep the
        // signature on one line.
        return Base64.encodeToString(mac.doFinal(content.getBytes("UTF-8")), Base64.DEFAULT).replace("\n", "");
    }

    /**
     * 生成待加签字符串
     * @param method 请求方式 GET/POST
     * @param host 请求域名
     * @param params 请求参数 ，参数名不要大小写转化
     * @return 待加签字符串
     */
    public static String getStringToSign(String method, String host, TreeMap<String, Object> params) {
        StringBuilder stringToSign = new StringBuilder();
        stringToSign.append(method).append(host).append("/?");

        // TreeMap iterates keys in sorted order, so the signed string is stable regardless of
        // insertion order; a null value throws NullPointerException.
        for (String k : params.keySet()) {
            stringToSign.append(k).append("=").append(params.get(k).toString()).append("&");
        }
        String signStr = stringToSign.toString();
        // Drops the trailing "&"; with empty params it drops the "?" instead, leaving method +
        // host + "/".
        signStr = signStr.substring(0, signStr.length() - 1);
        return signStr;
    }
}
