package com.zensatra.statistics.sdk.repackage.woo.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zensatra.statistics.hihonor.cloudservice.oaid.OaidCallback;
import com.zensatra.statistics.hihonor.cloudservice.oaid.OaidService;

/**
 * Reads the OAID from the device's OAID service (the Honor ID service) over Binder.
 */
public final class DeviceID {
    private static final String ACTION = "com.hihonor.id.HnOaIdService";
    private static final String PACKAGE = "com.hihonor.id";

    private DeviceID() {
    }

    /**
     * Binds to the device's OAID service and registers a callback for the OAID. The getter is
     * called once: with the OAID, or with an error when the service can't be bound, binds with no
     * binder, disconnects, answers a failure code or throws RemoteException. After the answer the
     * callback is unregistered and the service unbound.
     */
    public static void getOAID(Context context, IGetter getter) {
        Lookup lookup = new Lookup(context, getter);
        boolean bound;
        try {
            bound = context.bindService(new Intent(ACTION).setPackage(PACKAGE), lookup, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            lookup.answer(null, new IllegalStateException("OAID service not available"));
        }
    }

    /**
     * One lookup: the service connection and the callback registered with the service.
     */
    private static final class Lookup implements ServiceConnection {
        private final Context context;
        private final IGetter getter;
        private OaidService service;
        private boolean answered;

        private final OaidCallback.Stub callback = new OaidCallback.Stub() {
            @Override
            public void onResult(int code, String oaid) {
                if (code == OaidCallback.CODE_OK) {
                    answer(oaid, null);
                } else {
                    answer(null, new IllegalStateException("OAID service failure code " + code));
                }
            }
        };

        Lookup(Context context, IGetter getter) {
            this.context = context;
            this.getter = getter;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder == null) {
                onNullBinding(name);
                return;
            }
            synchronized (this) {
                service = new OaidService.OaidServiceStub.OaidServiceProxy(binder);
            }
            try {
                service.register(callback);
            } catch (RemoteException e) {
                answer(null, e);
            }
        }

        @Override
        public void onNullBinding(ComponentName name) {
            answer(null, new IllegalStateException("OAID service bound with no binder"));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            answer(null, new IllegalStateException("OAID service disconnected"));
        }

        /**
         * Hands the first answer to the getter after unregistering and unbinding; later ones are
         * dropped.
         */
        void answer(String oaid, Exception error) {
            OaidService registered;
            synchronized (this) {
                if (answered) {
                    return;
                }
                answered = true;
                registered = service;
            }
            if (registered != null) {
                try {
                    registered.unregister(callback);
                } catch (RemoteException ignored) {
                    // The answer is already known; a dead service needs no unregistering.
                }
            }
            try {
                context.unbindService(this);
            } catch (IllegalArgumentException ignored) {
                // Not bound.
            }
            if (error != null) {
                getter.onOAIDGetError(error);
            } else {
                getter.onOAIDGetComplete(oaid);
            }
        }
    }
}
