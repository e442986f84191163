/*
 * Defines the remote interface for controlling a scanner: initScanner and destoryScanner return
 * int results, setScanListener registers an IScanEventListener and removeScanListener takes no
 * argument. Clients get an IScannerService from Stub.asInterface and call through Proxy, which
 * sends each request as a blocking Binder transaction. The service extends Stub, whose onTransact
 * checks the interface token and calls the implementation. setScanListener hands the service the
 * listener's binder, which Stub wraps as an IScanEventListener so the implementation can call
 * onScan back in the client process.
 */
package com.elrero.npsdk.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IScannerService extends IInterface {
    public int initScanner() throws RemoteException;

    public void setScanListener(IScanEventListener listener) throws RemoteException;

    public void removeScanListener() throws RemoteException;

    public int destoryScanner() throws RemoteException;

    public static abstract class Stub extends Binder implements IScannerService{
        /**
         * Token written first by every Proxy call and verified by enforceInterface; a mismatch
         * makes the call fail with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.elrero.npsdk.scanner.IScannerService";
        /**
         * Method ids counted up from FIRST_CALL_TRANSACTION (initScanner +0 through destoryScanner
         * +3); both processes must use the same numbering.
         */
        static final int TRANSACTION_initScanner = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setScanListener = IBinder.FIRST_CALL_TRANSACTION +1;
        static final int TRANSACTION_removeScanListener = IBinder.FIRST_CALL_TRANSACTION +2;
        static final int TRANSACTION_destoryScanner = IBinder.FIRST_CALL_TRANSACTION +3;
        public Stub(){
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Returns null for a null binder, the Stub itself when the service is in this process, and
         * otherwise a new Proxy that marshals each call.
         */
        public static IScannerService asInterface(IBinder obj){
            IScannerService retService = null;
            if (obj == null){
                retService = null;
            }else{
                IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
                if (iface != null && iface instanceof IScannerService){
                    retService = (IScannerService) iface;
                }else{
                    retService = new Proxy(obj);
                }
            }
            return retService;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean retValue = false;
            switch (code){
                case TRANSACTION_initScanner:{
                    data.enforceInterface(DESCRIPTOR);
                    int ret = initScanner();
                    reply.writeNoException();
                    // The result int follows the no-exception header, which is the order Proxy
                    // reads them in.
                    reply.writeInt(ret);
                    retValue = true;
                    break;
                }
                case TRANSACTION_setScanListener:{
                    data.enforceInterface(DESCRIPTOR);
                    // The client's listener arrives as a binder; asInterface makes it callable
                    // here, or yields null if the client sent none.
                    setScanListener(IScanEventListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    retValue = true;
                    break;
                }
                case TRANSACTION_removeScanListener:{
                    data.enforceInterface(DESCRIPTOR);
                    // Neither takes nor returns data, so the reply carries only the exception
                    // header.
                    removeScanListener();
                    reply.writeNoException();
                    retValue = true;
                    break;
                }
                case TRANSACTION_destoryScanner:{
                    data.enforceInterface(DESCRIPTOR);
                    int ret = destoryScanner();
                    reply.writeNoException();
                    reply.writeInt(ret);
                    retValue = true;
                    break;
                }
                case INTERFACE_TRANSACTION:{
                    reply.writeString(DESCRIPTOR);
                    retValue = true;
                    break;
                }
                default:{
                    // Codes not listed go to Binder's default handling, which returns false for
                    // unknown ones.
                    retValue = super.onTransact(code, data, reply, flags);
                    break;
                }
            }
            return retValue;
        }
        private static class Proxy implements IScannerService{
            private IBinder mRemote;

            Proxy(IBinder obj){
                mRemote = obj;
            }
            public IBinder asBinder(){
                return mRemote;
            }

            public String getInterfaceDescriptor(){
                return DESCRIPTOR;
            }

            public int initScanner() throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _retValue = 0;
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this call block until the service replies; readException
                    // rethrows any service-side exception before the result int is read.
                    mRemote.transact(Stub.TRANSACTION_initScanner, _data, _reply, 0);
                    _reply.readException();
                    _retValue = _reply.readInt();
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _retValue;
            }

            public void setScanListener(IScanEventListener listener) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener goes across as a null binder rather than failing in the
                    // client.
                    _data.writeStrongBinder((listener != null) ? listener.asBinder():null);
                    mRemote.transact(Stub.TRANSACTION_setScanListener, _data, _reply, 0);
                    _reply.readException();
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void removeScanListener() throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Even with no arguments, the interface token is still required because the
                    // Stub's enforceInterface checks it.
                    mRemote.transact(Stub.TRANSACTION_removeScanListener, _data, _reply, 0);
                    _reply.readException();
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int destoryScanner() throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _retValue = 0;
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_destoryScanner, _data, _reply, 0);
                    _reply.readException();
                    // Returned as-is from the reply; what its values mean is defined by the
                    // service implementation.
                    _retValue = _reply.readInt();
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _retValue;
            }
        }
    }
}
