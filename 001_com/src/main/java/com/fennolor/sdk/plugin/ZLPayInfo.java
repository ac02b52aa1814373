/*
 * An immutable holder built once per purchase: the constructor takes every field as a string and
 * nothing changes them later. checkPayInfo tests only four of the ten fields, so currency, server,
 * callback URL, role, ext data and old token may be left empty. toString gives a one-line form
 * that lists every field except the old purchase token.
 */
package com.fennolor.sdk.plugin;

import android.text.TextUtils;

/**
 * One purchase as the game asks for it: product, the game's order number, amount, currency,
 * server, the game's callback URL, the user, role, the game's ext data and an old purchase token
 * (when a subscription is replaced).
 */
public class ZLPayInfo {
    private final String product_id;
    private final String orderId;
    private final String amount;
    private final String currency;
    private final String server_id;
    private final String gm_callback_url;
    private final String openid;
    private final String roleId;
    private final String extInfo;
    private final String oldPurchaseToken;

    /**
     * The arguments come in the order the fields are stored; amount and server id arrive as
     * strings already formatted, and any argument may be null.
     */
    public ZLPayInfo(String product_id, String orderId, String amount, String currency, String server_id,
                     String gm_callback_url, String openid, String roleId, String extInfo, String oldPurchaseToken) {
        this.product_id = product_id;
        this.orderId = orderId;
        this.amount = amount;
        this.currency = currency;
        this.server_id = server_id;
        this.gm_callback_url = gm_callback_url;
        this.openid = openid;
        this.roleId = roleId;
        this.extInfo = extInfo;
        this.oldPurchaseToken = oldPurchaseToken;
    }

    /**
     * Product, order number, amount and user must be given.
     */
    public boolean checkPayInfo() {
        // TextUtils.isEmpty treats null and "" alike, so either one fails, while whitespace-only
        // values pass; for example, amount "" returns false even when the other three are set.
        return !TextUtils.isEmpty(product_id) && !TextUtils.isEmpty(orderId)
                && !TextUtils.isEmpty(amount) && !TextUtils.isEmpty(openid);
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getGm_callback_url() {
        return gm_callback_url;
    }

    public String getOpenid() {
        return openid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getOldPurchaseToken() {
        return oldPurchaseToken;
    }

    @Override
    public String toString() {
        // The keys differ from the field names (order_id, callback_url, roleid, ext_info), and
        // null fields print as null.
        return "{product_id=" + product_id + ",order_id=" + orderId + ",amount=" + amount + ",currency=" + currency
                + ",server_id=" + server_id + ",callback_url=" + gm_callback_url + ",openid=" + openid
                + ",roleid=" + roleId + ",ext_info=" + extInfo + "}";
    }
}
