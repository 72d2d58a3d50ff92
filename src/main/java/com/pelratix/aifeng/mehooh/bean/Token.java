/*
 * Holds three temporary credential strings whose JSON keys are capitalised; Gson's SerializedName
 * maps each key onto its field.
 */
package com.pelratix.aifeng.mehooh.bean;

import com.google.gson.annotations.SerializedName;

/**
 * OSS STS credentials (aliyun/getToken.cs, not enveloped).
 */
public class Token {
    /**
     * Maps the capitalised JSON key onto the lower-camel field, so Gson ignores the field name
     * itself.
     */
    @SerializedName("AccessKeyId")
    private String accessKeyId;
    @SerializedName("AccessKeySecret")
    private String accessKeySecret;
    @SerializedName("SecurityToken")
    private String securityToken;

    public String getAccessKeyId() { return accessKeyId; }

    public String getAccessKeySecret() { return accessKeySecret; }

    public String getSecurityToken() { return securityToken; }
}
