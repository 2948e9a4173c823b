package br.com.pelranix.nuvemjornaleiro.bill_v3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase returned by the billing service: INAPP_PURCHASE_DATA (JSON) with its
 * INAPP_DATA_SIGNATURE. Built by IabHelper only after the signature has been verified.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mDeveloperPayload;

    Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mDeveloperPayload = o.optString("developerPayload");
    }

    /** The payload sent with getBuyIntent, as the store returned it. */
    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "Purchase: " + mOriginalJson;
    }
}
