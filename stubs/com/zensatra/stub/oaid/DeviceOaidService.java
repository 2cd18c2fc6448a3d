// Stand-in for the device's OAID service (the Honor ID service that OaidService talks to over
// Binder). Tests bind it for the service's intent, as the device would.
package com.zensatra.stub.oaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.zensatra.statistics.hihonor.cloudservice.oaid.OaidCallback;

/**
 * Answers register by calling the callback back with the OAID it holds, and unregister by
 * forgetting the callback.
 */
public class DeviceOaidService extends Binder {
    private static final String TAG = "oaid-service";
    private static final String DESCRIPTOR = "com.hihonor.cloudservice.oaid.IOAIDService";
    private static final int UNREGISTER = IBinder.FIRST_CALL_TRANSACTION + 1;
    private static final int REGISTER = IBinder.FIRST_CALL_TRANSACTION + 2;

    private final String oaid;
    private IBinder callback;

    public DeviceOaidService(String oaid) {
        this.oaid = oaid;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != REGISTER && code != UNREGISTER) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        IBinder binder = data.readStrongBinder();
        if (code == UNREGISTER) {
            Log.i(TAG, "unregister");
            callback = null;
        } else {
            Log.i(TAG, "register, answering " + oaid);
            callback = binder;
            Parcel answer = Parcel.obtain();
            try {
                answer.writeInterfaceToken(OaidCallback.DESCRIPTOR);
                answer.writeInt(OaidCallback.CODE_OK);
                answer.writeString(oaid);
                binder.transact(OaidCallback.TRANSACTION_ON_RESULT, answer, null, IBinder.FLAG_ONEWAY);
            } finally {
                answer.recycle();
            }
        }
        reply.writeNoException();
        return true;
    }

    /** The callback registered and not yet unregistered, or null. */
    public IBinder getCallback() {
        return callback;
    }
}
