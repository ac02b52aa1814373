// Stand-in for the Flexion billing SDK (not served): a purchase of an item, carrying the developer payload it was bought with.
package com.flexionmobile.sdk.billing;

import org.json.JSONObject;

public class Purchase {
    private final String itemId;
    private final String developerPayload;
    private final String token;
    private final String signature;

    public Purchase(String itemId, String developerPayload, String token, String signature) {
        this.itemId = itemId;
        this.developerPayload = developerPayload;
        this.token = token;
        this.signature = signature;
    }

    public String getItemId() {
        return itemId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getSignature() {
        return signature;
    }

    public String toJson() {
        try {
            return new JSONObject().put("itemId", itemId).put("developerPayload", developerPayload)
                    .put("token", token).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
