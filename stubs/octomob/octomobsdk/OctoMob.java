// Stand-in for the OctoMob sign-in, billing and analytics SDK (not available here).
package octomob.octomobsdk;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import octomob.octomobsdk.features.billing.Transaction;
import octomob.octomobsdk.network.request.billing.BillingTransitData;

/**
 * Answers the registered callback at once, with a local account and a billing that answers unpaid
 * until a test calls getPay().setPays(true). Nothing is answered after unRegister.
 */
public class OctoMob {
    private static final String TAG = "OctoMob";
    private static final long USER_ID = 10001L;

    /** The SDK's events, as SDKCallback implements them. */
    public interface OctoMobCallBack {
        void onPayError(int id, Throwable t);

        void onPayReady();

        void onPurchased(String productId, Transaction transaction);

        void onUserAuthFailure(Throwable t);

        void onUserAuthSuccess(long userId, String signedData);

        void onUserLogOut();

        void onServerChanged(String server);

        void onServerChangeError(Throwable t);

        void onLanguageChanged(String language);
    }

    private OctoMobCallBack callBack;
    private boolean pays;
    private final Auth auth = new Auth();
    private final Pay pay = new Pay();
    private final Server server = new Server();
    private final Analytic analytic = new Analytic();

    OctoMob() {
    }

    /** Starts a session: billing answers unpaid again, and billing is ready at once. */
    public void register(FragmentActivity activity, OctoMobCallBack callBack) {
        this.callBack = callBack;
        pays = false;
        Log.i(TAG, "register " + activity);
        callBack.onPayReady();
    }

    public void unRegister() {
        Log.i(TAG, "unRegister");
        callBack = null;
    }

    public void activityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "activityResult " + requestCode + " " + resultCode + " " + data);
    }

    public Auth getAuth() {
        return auth;
    }

    public Pay getPay() {
        return pay;
    }

    public Server getServer() {
        return server;
    }

    public Analytic getAnalytic() {
        return analytic;
    }

    public String getPayablePacks() {
        return "[{\"productId\":\"pack_small\",\"price\":0.99},{\"productId\":\"pack_large\",\"price\":4.99}]";
    }

    public void showActionsMenu() {
        Log.i(TAG, "showActionsMenu");
    }

    /** Sign-in with the local stand-in account. */
    public class Auth {
        public void auth() {
            if (callBack != null) {
                String data = "{\"userId\":" + USER_ID + "}";
                callBack.onUserAuthSuccess(USER_ID, data + "." + Integer.toHexString(data.hashCode()));
            }
        }
    }

    /** Billing: unpaid unless setPays(true). */
    public class Pay {
        /** For tests: whether the next purchases are paid. */
        public void setPays(boolean pays) {
            OctoMob.this.pays = pays;
        }

        public void pay(String productId, BillingTransitData data) {
            if (callBack == null) {
                return;
            }
            if (pays) {
                callBack.onPurchased(productId, new Transaction(productId, data));
            } else {
                callBack.onPayError(3, new Exception("billing unavailable for " + productId));
            }
        }
    }

    /** Game server selection. */
    public class Server {
        public void changeServer(String name) {
            if (callBack == null) {
                return;
            }
            if (name == null || name.trim().isEmpty()) {
                callBack.onServerChangeError(new IllegalArgumentException("blank server name"));
            } else {
                callBack.onServerChanged(name);
            }
        }
    }

    /** Analytics: logs the events it gets. */
    public class Analytic {
        public void pubEvent(String tag, String content) {
            Log.i(TAG, "pubEvent " + tag + " " + content);
        }
    }
}
