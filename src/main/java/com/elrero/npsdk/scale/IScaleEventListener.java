/*
 * Defines the callback contract through which a scale service pushes raw data messages and weight
 * changes to a client over Binder IPC. Stub is extended by the receiving side: its onTransact
 * unpacks each incoming Parcel and calls the matching abstract method. Proxy is used by the
 * sending side and writes the arguments into a Parcel in the same order Stub reads them. Both
 * sides must therefore agree on the descriptor, the transaction codes and the argument order.
 */
package com.elrero.npsdk.scale;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IScaleEventListener extends IInterface {

    public void dataMessage(String data) throws RemoteException;

    public void weightChange(String initWeight, String oldTare, String oldZero,
                             String currentWeight, String unit) throws RemoteException;

    static abstract class Stub extends Binder implements IScaleEventListener{
        /**
         * Interface token that Proxy writes first and onTransact checks with enforceInterface; a
         * caller using a different string is rejected with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.elrero.npsdk.scale.IScaleEventListener";
        /**
         * Wire ids of the two methods; changing a code on only one side makes calls reach the
         * wrong method or fall through to super.onTransact.
         */
        static final int TRANSACTION_dataMessage = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_weightChange = IBinder.FIRST_CALL_TRANSACTION +1;
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }
        public static IScaleEventListener asInterface(IBinder obj){

            if (null == obj){
                return null;
            }
            // In the same process this returns the Stub itself, so calls run directly with no
            // marshalling; for a remote binder it returns null and a Proxy wraps the binder.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface!=null && iface instanceof IScaleEventListener){
                return (IScaleEventListener) iface;
            }
            return new Proxy(obj);
        }
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean retValue = false;
            switch (code){
                case TRANSACTION_dataMessage:{
                    data.enforceInterface(DESCRIPTOR);
                    dataMessage(data.readString());
                    reply.writeNoException();
                    retValue = true;
                    break;
                }
                case TRANSACTION_weightChange:{
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the five strings are read in the
                    // order Proxy wrote them: initWeight, oldTare, oldZero, currentWeight, unit.
                    weightChange(data.readString(),data.readString(), data.readString(),
                            data.readString(), data.readString());
                    reply.writeNoException();
                    retValue = true;
                    break;
                }
                // Framework query for the interface name, answered by writing DESCRIPTOR without
                // an interface token check.
                case INTERFACE_TRANSACTION:{
                    reply.writeString(DESCRIPTOR);
                    retValue = true;
                    break;
                }
                default:{
                    // Unknown codes go to Binder's default handling, which answers framework codes
                    // and returns false for anything else.
                    retValue = super.onTransact(code, data, reply, flags);
                    break;
                }
            }
            return retValue;
        }

        private static class Proxy implements  IScaleEventListener{
            private IBinder mRemote;
            Proxy(IBinder binder){
                mRemote = binder;
            }
            public IBinder asBinder(){
                return mRemote;
            }

            public String getInterfaceDescriptor(){
                return DESCRIPTOR;
            }

            public void dataMessage(String data) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply= Parcel.obtain();
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(data);
                    // Flags 0 make this a two-way call, so transact blocks until the receiver's
                    // onTransact returns; readException then rethrows any exception written into
                    // the reply.
                    mRemote.transact(Stub.TRANSACTION_dataMessage, _data, _reply, 0);
                    _reply.readException();
                }finally {
                    // Parcels come from a shared pool; recycling them in finally returns them even
                    // when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public void weightChange(String initWeight, String oldTare, String oldZero,
                                     String currentWeight, String unit) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(initWeight);
                    _data.writeString(oldTare);
                    _data.writeString(oldZero);
                    _data.writeString(currentWeight);
                    _data.writeString(unit);
                    mRemote.transact(Stub.TRANSACTION_weightChange, _data, _reply, 0);
                    _reply.readException();
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }
}
