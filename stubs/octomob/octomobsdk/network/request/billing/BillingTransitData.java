// Stand-in for the OctoMob SDK's purchase payload (not available here).
package octomob.octomobsdk.network.request.billing;

import java.util.HashMap;

/**
 * The game's values for one purchase, carried to the Transaction.
 */
public class BillingTransitData {
    private final HashMap<String, Object> values;

    public BillingTransitData(HashMap<String, Object> values) {
        this.values = values;
    }

    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
