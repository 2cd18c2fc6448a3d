// Stand-in for the OctoMob SDK's completed purchase (not available here).
package octomob.octomobsdk.features.billing;

import octomob.octomobsdk.network.request.billing.BillingTransitData;

/**
 * A purchase built from the transit data the game handed to pay().
 */
public class Transaction {
    private final String productId;
    private final BillingTransitData data;

    public Transaction(String productId, BillingTransitData data) {
        this.productId = productId;
        this.data = data;
    }

    @Override
    public String toString() {
        return "Transaction{product=" + productId + ", order=" + data.get("orderId")
                + ", amount=" + data.get("amount") + ", transitData=" + data + "}";
    }
}
