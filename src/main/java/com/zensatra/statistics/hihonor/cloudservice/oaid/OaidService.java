/*
 * Client-side Binder proxy for a remote OAID service: OaidServiceProxy wraps a remote IBinder and
 * turns register and unregister into transactions. Each call writes the interface token and the
 * callback binder into a fresh Parcel, sends a blocking transaction, and rethrows any exception
 * the remote side wrote into the reply.
 */
package com.zensatra.statistics.hihonor.cloudservice.oaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OaidService extends IInterface {
    void register(OaidCallback callback) throws RemoteException;

    void unregister(OaidCallback callback) throws RemoteException;

    abstract class OaidServiceStub extends Binder implements OaidService {
        public static final int NONE = 0;
        public static class OaidServiceProxy implements OaidService {
            public IBinder remote;

            public OaidServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void register(OaidCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
                    // The callback must be an OaidCallback.Stub, because the cast is what supplies
                    // the IBinder; another implementation throws ClassCastException, while null
                    // writes a null binder.
                    data.writeStrongBinder(callback != null ? (OaidCallback.Stub) callback : null);
                    // Register uses FIRST_CALL_TRANSACTION + 2 and unregister + 1; these codes
                    // must match the remote service's numbering. Flags 0 wait for the reply.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 2, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void unregister(OaidCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
                    data.writeStrongBinder(callback != null ? (OaidCallback.Stub) callback : null);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
