package com.fennolor.sdk.core.param;

/**
 * A purchase as the game orders it: the product, the game's order number, the price, the server and role that buy,
 * the game's extra data (a JSON object, e.g. {"NotifyUrl":"..."}), and the product and purchase token that a
 * subscription change replaces.
 */
public class OrderParams {
    private String productId;
    private String orderNum;
    private int price;
    private int serverId;
    private String roleId;
    private String ext;
    private String oldProductId;
    private String oldPurchaseToken;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getOldProductId() {
        return oldProductId;
    }

    public void setOldProductId(String oldProductId) {
        this.oldProductId = oldProductId;
    }

    public String getOldPurchaseToken() {
        return oldPurchaseToken;
    }

    public void setOldPurchaseToken(String oldPurchaseToken) {
        this.oldPurchaseToken = oldPurchaseToken;
    }
}
