/*
 * Defines the callback through which a scanner service reports each scan to a client over Binder
 * IPC, as an int code type and a string code id. The receiving side extends Stub, whose onTransact
 * checks the interface token and calls onScan. The scanning side holds a Proxy, obtained from
 * asInterface on a remote binder, which marshals both values in the order Stub reads them.
 */
package com.elrero.npsdk.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IScanEventListener extends IInterface {
    public void onScan(int codeType, String codeId) throws RemoteException;

    public static abstract class Stub extends Binder implements IScanEventListener{
        /**
         * Token checked by enforceInterface; Proxy and Stub must use the same string.
         */
        private static final String DESCRIPTOR = "com.elrero.npsdk.scanner.IScanEventListener";
        static final int TRANSACTION_onScan = IBinder.FIRST_CALL_TRANSACTION;
        public Stub(){
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when the listener is in this process, and
         * otherwise a Proxy around the remote binder.
         */
        public static IScanEventListener asInterface(IBinder obj) {
            IScanEventListener ret = null;
            if (obj == null){
                ret = null;
            }else{
                IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
                if (iface != null && iface instanceof IScanEventListener){
                    ret = (IScanEventListener)iface;
                }else{
                    ret = new Proxy(obj);
                }
            }
            return ret;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean retValue = false;
            switch (code){
                case TRANSACTION_onScan:{
                    data.enforceInterface(DESCRIPTOR);
                    // The int is read before the string, matching Proxy's writeInt then
                    // writeString; swapping the order on either side corrupts both values.
                    onScan(data.readInt(), data.readString());
                    reply.writeNoException();
                    retValue = true;
                    break;
                }
                case INTERFACE_TRANSACTION:{
                    reply.writeString(DESCRIPTOR);
                    retValue = true;
                    break;
                }
                default:{
                    // Other codes go to Binder's default handling.
                    retValue = super.onTransact(code, data, reply, flags);
                    break;
                }
            }
            return retValue;
        }

        private static class Proxy implements IScanEventListener{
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

            public void onScan(int codeType, String codeId) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(codeType);
                    _data.writeString(codeId);
                    // Flags 0 make the scanning side block until the client's onScan returns; an
                    // exception thrown there is rethrown here by readException.
                    mRemote.transact(Stub.TRANSACTION_onScan, _data, _reply, 0);
                    _reply.readException();
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
