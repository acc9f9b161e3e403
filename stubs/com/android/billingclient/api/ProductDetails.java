// Stand-in for Play Billing's ProductDetails: a store product read from Play's JSON form; only a caller (a test) creates one.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Equality is identity here, since equals is not overridden, whereas the real class compares the
 * JSON text; so the contains check in BillingClient's launchBillingFlow matches only the very
 * instance that was added.
 */
public final class ProductDetails {
    private final JSONObject json;
    private final List<SubscriptionOfferDetails> offers;

    public ProductDetails(String jsonString) throws JSONException {
        json = new JSONObject(jsonString);
        if (json.optString("productId").isEmpty()) throw new IllegalArgumentException("Product id cannot be empty.");
        if (json.optString("type").isEmpty()) throw new IllegalArgumentException("Product type cannot be empty.");
        JSONArray array = json.optJSONArray("subscriptionOfferDetails");
        if (array == null) {
            offers = null;
        } else {
            offers = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) offers.add(new SubscriptionOfferDetails(array.getJSONObject(i)));
        }
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("type");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getDescription() {
        return json.optString("description");
    }

    /** Null for a product that has no subscription offers. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(JSONObject json) throws JSONException {
            offerToken = json.optString("offerIdToken");
            pricingPhases = new PricingPhases(json.optJSONArray("pricingPhases"));
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list = new ArrayList<>();

        PricingPhases(JSONArray array) throws JSONException {
            for (int i = 0; array != null && i < array.length(); i++) list.add(new PricingPhase(array.getJSONObject(i)));
        }

        public List<PricingPhase> getPricingPhaseList() {
            return list;
        }
    }

    public static final class PricingPhase {
        private final JSONObject json;

        PricingPhase(JSONObject json) {
            this.json = json;
        }

        public String getFormattedPrice() {
            return json.optString("formattedPrice");
        }

        public String getBillingPeriod() {
            return json.optString("billingPeriod");
        }
    }
}
