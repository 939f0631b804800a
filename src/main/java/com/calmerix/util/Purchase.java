/*
 * Parses one purchase data JSON string in the constructor and keeps the raw text for toString. The
 * getters only return the fields read then.
 */
package com.calmerix.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the billing service reports it in its purchase data JSON.
 */
public class Purchase {

    private final String json;
    private final String sku;
    private final String token;
    private final String developerPayload;

    public Purchase(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        this.json = json;
        // getString throws JSONException when productId is missing, so a purchase without a SKU is
        // never built.
        this.sku = data.getString("productId");
        // Prefers purchaseToken, falls back to token, and gives the empty string when both are
        // missing.
        this.token = data.optString("purchaseToken", data.optString("token"));
        this.developerPayload = data.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase: " + json;
    }
}
