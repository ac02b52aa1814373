package com.zalmemex.mipay;

/**
 * One Xiaomi purchase request (product, bill id as obfuscated account id, order id as obfuscated
 * profile id) and, once it fails, its code, message and code type.
 */
public class MiPayInfo {
    private final String productId;
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;
    private String msgCode = "";
    private String msgInfo = "";
    private String msgCodeType = "";

    public MiPayInfo(String productId, String obfuscatedAccountId, String obfuscatedProfileId) {
        this.productId = productId;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getProductId() {
        return productId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public String getMsgCodeType() {
        return msgCodeType;
    }

    public MiPayInfo setMsg(String codeType, String code, String info) {
        this.msgCodeType = codeType;
        this.msgCode = code;
        this.msgInfo = info;
        return this;
    }
}
