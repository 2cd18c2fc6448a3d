package com.zensatra.statistics.hihonor.cloudservice.oaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback that OaidService.register hands to the OAID service, which answers through it.
 */
public interface OaidCallback extends IInterface {
    String DESCRIPTOR = "com.hihonor.cloudservice.oaid.IOAIDCallBack";
    int TRANSACTION_ON_RESULT = IBinder.FIRST_CALL_TRANSACTION;
    /** Result code of a successful lookup; any other code is a failure. */
    int CODE_OK = 0;

    /**
     * The service's answer: a result code and, when it is CODE_OK, the OAID.
     */
    void onResult(int code, String oaid) throws RemoteException;

    /**
     * Local side of the callback: receives the service's onResult transaction.
     */
    abstract class Stub extends Binder implements OaidCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads (int code, String oaid) after the interface token; enforceInterface throws
         * SecurityException on a wrong token.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_ON_RESULT) {
                data.enforceInterface(DESCRIPTOR);
                onResult(data.readInt(), data.readString());
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
