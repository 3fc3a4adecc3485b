/*
 * Binder interface with a single call, detect, which sends a string array of rules and returns a
 * boolean. HunterStub is the receiving side: onTransact unpacks the rules and calls the subclass's
 * detect. asInterface gives callers either the stub itself, when it lives in the same process, or
 * a HunterProxy that marshals the call into Parcels. For transaction 1, the request carries the
 * interface token and the string array. The reply carries an exception header and then an int, 1
 * for true and 0 for false. NullHunter always reports false and has no binder.
 */
package com.telsarix.enginesdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface HunterInterface extends IInterface {
    String DESCRIPTOR = "com.telsarix.enginesdk.IHunter";

    boolean detect(String[] rules) throws RemoteException;

    abstract class HunterStub extends Binder implements HunterInterface {
        /**
         * Code shared by the proxy and onTransact. Both sides must use the same value.
         */
        static final int TRANSACTION_DETECT = 1;

        /**
         * attachInterface lets queryLocalInterface return this stub to callers in the same
         * process, which skips Parcel marshalling.
         */
        public HunterStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static HunterInterface asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            } else {
                IInterface local = binder.queryLocalInterface(DESCRIPTOR);
                // A null binder gives null. A local stub is returned as is; any other binder is
                // wrapped in a new proxy.
                return local != null && local instanceof HunterInterface ? (HunterInterface)local : new HunterStub.HunterProxy(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static HunterInterface getDefaultImpl() {
            return HunterProxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if(code != IBinder.INTERFACE_TRANSACTION) {
                switch(code) {
                    case TRANSACTION_DETECT:
                        // enforceInterface throws SecurityException if the caller's token differs
                        // from DESCRIPTOR.
                        data.enforceInterface(DESCRIPTOR);
                        // A null array written by the caller arrives as null, which detect treats
                        // as no rules.
                        boolean result = this.detect(data.createStringArray());
                        reply.writeNoException();
                        int resultValue = result?1:0;
                        reply.writeInt(resultValue);
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // INTERFACE_TRANSACTION is answered with the descriptor string.
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Stores the fallback the proxy uses when transact returns false. It can be set only once:
         * once a fallback is stored, a second call throws, even with null. A null argument on the
         * first call returns false and leaves the fallback unset.
         */
        public static boolean setDefaultImpl(HunterInterface impl) {
            if(HunterProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if(impl != null) {
                HunterProxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        private static class HunterProxy implements HunterInterface {
            public static HunterInterface sDefaultImpl;
            private IBinder remote;

            HunterProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean detect(String[] rules) throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, including when the
                // fallback path returns early.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringArray(rules);
                    boolean result = false;
                    // The fallback is used only when transact returns false and a default is set.
                    // Otherwise readException rethrows any exception the remote side wrote, and
                    // the int is read as the result.
                    if(!this.remote.transact(TRANSACTION_DETECT, data, reply, 0) && HunterStub.getDefaultImpl() != null) {
                        return HunterStub.getDefaultImpl().detect(rules);
                    } else {
                        reply.readException();
                        int resultValue = reply.readInt();
                        if(resultValue != 0) {
                            result = true;
                        }

                        return result;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    class NullHunter implements HunterInterface {
        public NullHunter() {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public boolean detect(String[] rules) throws RemoteException {
            return false;
        }
    }
}
