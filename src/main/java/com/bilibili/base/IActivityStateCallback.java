/*
 * Defines a Binder interface that carries one call, onChanged(name, state), across process
 * boundaries. asInterface returns the local object when the binder lives in the same process;
 * otherwise it wraps the binder in Proxy. Proxy writes the interface token, the string and the int
 * into a Parcel and sends TRANSACTION_onChanged. Stub.onTransact on the receiving side checks the
 * token and reads the same two values in the same order, then calls onChanged. Default is a no-op
 * implementation whose asBinder returns null.
 */
package com.bilibili.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The activity state callback
 */
public interface IActivityStateCallback extends IInterface {
    /**
     * Proxy writes this token and Stub checks it, so both sides must use the identical string.
     */
    String DESCRIPTOR = "com.bilibili.base.IActivityStateCallback";

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IActivityStateCallback {

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process returns it directly and no Parcel is used.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.bilibili.base.IActivityStateCallback interface,
         * generating a proxy if needed.
         */
        public static IActivityStateCallback asInterface(IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (((localInterface != null) && (localInterface instanceof IActivityStateCallback))) {
                return ((IActivityStateCallback) localInterface);
            }
            return new IActivityStateCallback.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only application call codes carry the interface token. System codes such as
            // INTERFACE_TRANSACTION skip the check.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Reads the string first and then the int. This must mirror the write order in
                // Proxy.onChanged, or the values are misread.
                case TRANSACTION_onChanged: {
                    String componentName;
                    componentName = data.readString();
                    int state;
                    state = data.readInt();
                    this.onChanged(componentName, state);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IActivityStateCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onChanged(String componentName, int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(componentName);
                    data.writeInt(state);
                    // Flag 0 makes this a blocking two-way call. readException rethrows any
                    // exception the remote side recorded with writeNoException's counterpart.
                    mRemote.transact(Stub.TRANSACTION_onChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool in finally, even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * The call code that Proxy sends and onTransact dispatches on.
         */
        static final int TRANSACTION_onChanged = IBinder.FIRST_CALL_TRANSACTION;
    }
    /**
     * On the activity state changed
     * @param className component name
     * @param state activity state
     * @throws RemoteException
     */
    void onChanged(String className, int state) throws RemoteException;
    class Default implements IActivityStateCallback {
        public void onChanged(String className, int state) throws RemoteException {
        }
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
