/*
 * Holds one purchased subscription plan. A purchase flow fills it through the setters, and it is
 * stored and read back as JSON. Code outside the JSON sees only the description, product id and
 * period through getters, while the other fields are set here and carried in the serialized form.
 */
package in.belralia.usertimeslotgeofenceattendance.model;

import java.io.Serializable;

/**
 * A bought subscription plan; saved as JSON (Gson, field names) in the company's
 * subscriptionPlanDetail and read back from there.
 */
public class PurchaseDataModel implements Serializable {
    /**
     * Each field name is a key in the stored JSON, so renaming a field means plans saved earlier
     * come back without that value.
     */
    private String orderId;
    private String packageName;
    private String productId;
    /**
     * The purchase time is kept as text rather than a timestamp, in whatever form the caller
     * passes.
     */
    private String purchaseTime;
    private String purchaseToken;
    private String developerPayload;
    /**
     * This flag is a primitive, so a stored plan that lacks the key reads back as false.
     */
    private boolean autoRenewing;
    private String subscriptionPeriod;
    private String descriptionOfSubscription;

    /**
     * The empty constructor lets the JSON reader create an instance first and then fill its
     * fields.
     */
    public PurchaseDataModel() {
    }

    public String getDescriptionOfSubscription() {
        return descriptionOfSubscription;
    }

    public String getProductId() {
        return productId;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public void setDescriptionOfSubscription(String descriptionOfSubscription) {
        this.descriptionOfSubscription = descriptionOfSubscription;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setSubscriptionPeriod(String subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }
}
