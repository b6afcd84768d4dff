/*
 * Body for creating a purchase: a session token, a deal id and a quantity. Outside this package
 * they can be set only through the constructor, since the fields are package-private and there are
 * no setters.
 */
package ch.clientcard.android.service.robospice.data;

import com.google.gson.annotations.Expose;

public class PurchaseCreateData {

    @Expose
    String token;

    @Expose
    String dealId;

    @Expose
    int quantity;

    public PurchaseCreateData(String token, String dealId, int quantity) {
        this.token = token;
        this.dealId = dealId;
        this.quantity = quantity;
    }

    public String getToken() {
        return token;
    }

    public String getDealId() {
        return dealId;
    }

    public int getQuantity() {
        return quantity;
    }
}
