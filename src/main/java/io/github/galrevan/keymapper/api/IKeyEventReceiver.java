/*
 * Defines a Binder interface through which one process passes a KeyEvent to a receiver and gets
 * back a boolean. Stub.asInterface turns an IBinder into a receiver. It returns the local object
 * when the binder lives in this process and a Proxy otherwise. The Proxy writes the interface
 * token, a presence flag and the event into a Parcel and sends transaction code 1. Stub.onTransact
 * reads them back in the same order and calls the concrete onKeyEvent.
 */
package io.github.galrevan.keymapper.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;

public interface IKeyEventReceiver extends IInterface {
    boolean onKeyEvent(KeyEvent event) throws RemoteException;

    abstract class Stub extends Binder implements IKeyEventReceiver {
        private static final String DESCRIPTOR = "io.github.galrevan.keymapper.api.IKeyEventReceiver";
        static final int TRANSACTION_onKeyEvent = 1;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it, so in-process callers skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IKeyEventReceiver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IKeyEventReceiver) {
                return (IKeyEventReceiver) iInterface;
            }
            return new Proxy(binder);
        }

        /**
         * Only the first non-null receiver is kept. A null argument returns false and changes
         * nothing, and a call after one has succeeded throws IllegalStateException.
         */
        public static boolean setDefaultImpl(IKeyEventReceiver impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IKeyEventReceiver getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_onKeyEvent) {
                // INTERFACE_TRANSACTION: reply with the interface descriptor
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Rejects data whose token does not match DESCRIPTOR; it pairs with
            // writeInterfaceToken in Proxy.onKeyEvent.
            data.enforceInterface(DESCRIPTOR);
            // A leading int of 0 means the caller sent no event, so onKeyEvent receives null.
            boolean result = this.onKeyEvent(data.readInt() != 0 ? KeyEvent.CREATOR.createFromParcel(data) : null);
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }

        private static class Proxy implements IKeyEventReceiver {
            public static IKeyEventReceiver sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean onKeyEvent(KeyEvent keyEvent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (keyEvent != null) {
                        data.writeInt(1);
                        keyEvent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // If transact returns false and a default receiver was set, the call goes to
                    // that receiver locally instead of reading a reply.
                    if (!this.mRemote.transact(Stub.TRANSACTION_onKeyEvent, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().onKeyEvent(keyEvent);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    // Both Parcels come from Parcel.obtain and are recycled here even when the
                    // remote call throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    class Default implements IKeyEventReceiver {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public boolean onKeyEvent(KeyEvent keyEvent) throws RemoteException {
            // Always reports false and exposes no binder.
            return false;
        }
    }

}
