/*
 * Holds one Google Play purchase request and, after the flow ends, its result message. The request
 * fields are set only through the constructor. The three message fields have setters and are
 * filled in afterwards by the code running the purchase.
 */
package com.zalmemex.googlepay;

/**
 * One Google Play purchase request (product, bill id as obfuscated account id, order id as
 * obfuscated profile id) and, once it ends, its result code, message and code type.
 */
public class GooglePayInfo {
    /**
     * Every String field starts as "", so the getters of an object built with the no-argument
     * constructor never return null.
     */
    private String productId = "";
    private String obfuscatedAccountId = "";
    private String obfuscatedProfileId = "";
    private boolean offerPersonalized;
    private String oldPurchaseToken = "";
    private String msgCode = "";
    private String msgInfo = "";
    private String msgCodeType = "";

    /**
     * Leaves every request field empty and offerPersonalized false.
     */
    public GooglePayInfo() {
    }

    /**
     * The arguments are stored as given; passing null replaces the "" default with null.
     */
    public GooglePayInfo(String productId, String obfuscatedAccountId, String obfuscatedProfileId,
                         boolean offerPersonalized, String oldPurchaseToken) {
        this.productId = productId;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
        this.offerPersonalized = offerPersonalized;
        this.oldPurchaseToken = oldPurchaseToken;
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

    public boolean isOfferPersonalized() {
        return offerPersonalized;
    }

    public String getOldPurchaseToken() {
        return oldPurchaseToken;
    }

    public String getMsgCode() {
        return msgCode;
    }

    /**
     * Only the result fields can change after construction; the request fields stay as the
     * constructor set them.
     */
    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }

    public String getMsgCodeType() {
        return msgCodeType;
    }

    public void setMsgCodeType(String msgCodeType) {
        this.msgCodeType = msgCodeType;
    }
}
