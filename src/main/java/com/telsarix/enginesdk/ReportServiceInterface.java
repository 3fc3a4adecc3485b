/*
 * Binder interface with two calls that carry an optional ReportData: buildReport returns a String
 * and submitReport takes an int type and returns an int. ReportServiceStub is the receiving side
 * and dispatches transaction 1 to buildReport and transaction 2 to submitReport. asInterface
 * returns the stub itself in the same process, or otherwise a ReportServiceProxy that marshals
 * calls into Parcels. A nullable ReportData travels as an int flag, 1 or 0, followed by its parcel
 * body only when the flag is 1. NullReportService answers null and 0 and has no binder.
 */
package com.telsarix.enginesdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ReportServiceInterface extends IInterface {
    String DESCRIPTOR = "com.telsarix.enginesdk.IReportServiceInterface";

    int submitReport(int type, ReportData reportData) throws RemoteException;

    String buildReport(ReportData reportData) throws RemoteException;

    public abstract class ReportServiceStub extends Binder implements ReportServiceInterface {
        /**
         * Transaction codes must match between the proxy and onTransact.
         */
        static final int TRANSACTION_BUILD_REPORT = 1;
        static final int TRANSACTION_SUBMIT_REPORT = 2;

        /**
         * attachInterface lets queryLocalInterface find this stub for callers in the same process.
         */
        public ReportServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local stub is returned as is; any other binder is wrapped in
         * a new proxy.
         */
        public static ReportServiceInterface asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            } else {
                IInterface local = binder.queryLocalInterface(DESCRIPTOR);
                return local != null && local instanceof ReportServiceInterface?(ReportServiceInterface)local:new ReportServiceInterface.ReportServiceStub.ReportServiceProxy(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static ReportServiceInterface getDefaultImpl() {
            return ReportServiceProxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if(code != IBinder.INTERFACE_TRANSACTION) {
                switch(code) {
                    case TRANSACTION_BUILD_REPORT:
                        data.enforceInterface(DESCRIPTOR);
                        // A zero flag means the caller sent null, so no ReportData is read from
                        // the Parcel.
                        String report = this.buildReport(data.readInt() != 0?(ReportData)ReportData.CREATOR.createFromParcel(data):null);
                        reply.writeNoException();
                        reply.writeString(report);
                        return true;
                    case TRANSACTION_SUBMIT_REPORT:
                        data.enforceInterface(DESCRIPTOR);
                        // The read order must match the proxy's write order: type first, then the
                        // presence flag, then the ReportData body.
                        int type = data.readInt();
                        ReportData reportData;
                        if(data.readInt() != 0) {
                            reportData = (ReportData)ReportData.CREATOR.createFromParcel(data);
                        } else {
                            reportData = null;
                        }

                        int result = this.submitReport(type, reportData);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Stores the proxy's fallback. Once a fallback is set, a second call throws, even with
         * null. A null argument on the first call returns false and sets nothing.
         */
        public static boolean setDefaultImpl(ReportServiceInterface impl) {
            if(ReportServiceProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if(impl != null) {
                ReportServiceProxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        /**
         * Client-side proxy. Each call obtains two Parcels, sends one transaction and recycles
         * both Parcels in finally.
         */
        private static class ReportServiceProxy implements ReportServiceInterface {
            public static ReportServiceInterface sDefaultImpl;
            private IBinder remote;

            ReportServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String buildReport(ReportData reportData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String report;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The flag lets the receiver tell null apart from a ReportData without reading
                    // past the data.
                    if(reportData != null) {
                        data.writeInt(1);
                        reportData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    boolean handled = this.remote.transact(TRANSACTION_BUILD_REPORT, data, reply, 0);
                    // The fallback is used only when transact returns false and a default is set.
                    // Otherwise any remote exception is rethrown by readException before the
                    // string is read.
                    if(!handled && ReportServiceStub.getDefaultImpl() != null) {
                        return ReportServiceStub.getDefaultImpl().buildReport(reportData);
                    }

                    reply.readException();
                    report = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return report;
            }

            @Override
            public int submitReport(int type, ReportData reportData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written before the flag, matching the read order in onTransact.
                    data.writeInt(type);
                    if(reportData != null) {
                        data.writeInt(1);
                        reportData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    boolean handled = this.remote.transact(TRANSACTION_SUBMIT_REPORT, data, reply, 0);
                    // Same fallback rule as buildReport, called with the original arguments.
                    if(!handled && ReportServiceStub.getDefaultImpl() != null) {
                        return ReportServiceStub.getDefaultImpl().submitReport(type, reportData);
                    }

                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    /**
     * Stub with no binder; buildReport returns null and submitReport returns 0.
     */
    class NullReportService implements ReportServiceInterface {
        public NullReportService() {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public String buildReport(ReportData reportData) throws RemoteException {
            return null;
        }

        @Override
        public int submitReport(int type, ReportData reportData) throws RemoteException {
            return 0;
        }
    }
}
