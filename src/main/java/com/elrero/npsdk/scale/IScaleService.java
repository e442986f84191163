/*
 * Defines the remote interface for a weighing scale: opening a device by name, closing it, zero
 * and tare, configuration through a Bundle, and weight reading delivered through an
 * IScaleEventListener. A client gets an IScaleService from Stub.asInterface and calls through
 * Proxy, which marshals the arguments into a Parcel and blocks for the reply. The service extends
 * Stub, whose onTransact checks the interface token, unmarshals the arguments and calls the
 * implementation. getWeight sends the listener as a binder, so the service can call back into the
 * client through IScaleEventListener. Each result is read back in the order the Stub writes it.
 */
package com.elrero.npsdk.scale;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IScaleService extends IInterface {
    public boolean open(String dev) throws RemoteException;

    public boolean close() throws RemoteException;

    public void getWeight(IScaleEventListener listener) throws RemoteException;

    public int setZeroWeight() throws RemoteException;

    public int setTareWeight() throws RemoteException;

    public void config(Bundle configBundle) throws RemoteException;

    public static abstract class Stub extends Binder implements IScaleService{
        /**
         * Token written by every Proxy call and checked by enforceInterface; both processes must
         * use the same string.
         */
        private static final String DESCRIPTOR = "com.elrero.npsdk.scale.IScaleService";
        /**
         * Method ids counted up from FIRST_CALL_TRANSACTION (open is +0, config is +5); Stub and
         * Proxy of both processes must share this numbering.
         */
        static final int TRANSACTION_open = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION +1;
        static final int TRANSACTION_getWeight = IBinder.FIRST_CALL_TRANSACTION +2;
        static final int TRANSACTION_setZeroWeight = IBinder.FIRST_CALL_TRANSACTION +3;
        static final int TRANSACTION_setTareWeight = IBinder.FIRST_CALL_TRANSACTION +4;
        static final int TRANSACTION_config = IBinder.FIRST_CALL_TRANSACTION +5;

        public Stub(){
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the Stub itself when the service lives in this process,
         * and otherwise a Proxy that forwards each call over Binder.
         */
        public static IScaleService asInterface(IBinder ibinder){
            if (ibinder == null){
                return null;
            }
            IInterface iface = ibinder.queryLocalInterface(DESCRIPTOR);
            if (iface!=null && iface instanceof IScaleService){
                return (IScaleService) iface;
            }
            return new Proxy(ibinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean retValue = false;
            switch (code){
                case TRANSACTION_open:{
                    data.enforceInterface(DESCRIPTOR);
                    boolean ret = open(data.readString());
                    reply.writeNoException();
                    // Booleans cross as an int, with true written as 1 and false as 0; Proxy reads
                    // any non-zero value as true.
                    reply.writeInt(ret?1:0);
                    retValue = true;
                    break;
                }
                case TRANSACTION_close:{
                    data.enforceInterface(DESCRIPTOR);
                    boolean ret = close();
                    reply.writeNoException();
                    reply.writeInt(ret?1:0);
                    retValue = true;
                    break;
                }
                case TRANSACTION_getWeight:{
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder yields the client's listener binder; asInterface wraps it
                    // so the implementation can call weightChange or dataMessage on it, or passes
                    // null if the client sent no listener.
                    getWeight(IScaleEventListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    retValue = true;
                    break;
                }
                case TRANSACTION_setZeroWeight:{
                    data.enforceInterface(DESCRIPTOR);
                    int ret = setZeroWeight();
                    reply.writeNoException();
                    // The int from setZeroWeight is passed through unchanged after the
                    // no-exception header, so the meaning of its values belongs to the
                    // implementation.
                    reply.writeInt(ret);
                    retValue = true;
                    break;
                }
                case TRANSACTION_setTareWeight:{
                    data.enforceInterface(DESCRIPTOR);
                    int ret = setTareWeight();
                    reply.writeNoException();
                    reply.writeInt(ret);
                    retValue = true;
                    break;
                }
                case TRANSACTION_config:{
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int marks whether a Bundle follows (non-zero) or the argument was
                    // null (0); this must mirror Proxy.config, or the Bundle bytes would be
                    // misread.
                    Bundle cmd = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    config(cmd);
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
                    // Codes not handled here go to Binder's default handling, which returns false
                    // for unknown ones.
                    retValue = super.onTransact(code, data, reply, flags);
                    break;
                }
            }
            return retValue;
        }

        private static class Proxy implements IScaleService{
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

            public boolean open(String dev) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _retValue = false;
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(dev);
                    // Flags 0 make the call block until the service's onTransact returns;
                    // readException must come before readInt because the reply begins with the
                    // exception header written by writeNoException.
                    mRemote.transact(Stub.TRANSACTION_open, _data, _reply, 0);
                    _reply.readException();
                    // Decodes the 1/0 int that the Stub wrote from the boolean result.
                    _retValue = _reply.readInt() != 0;
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _retValue;
            }

            public boolean close() throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _retValue = false;
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_close, _data, _reply, 0);
                    _reply.readException();
                    _retValue = _reply.readInt() != 0;
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _retValue;
            }

            public void getWeight(IScaleEventListener listener) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, and on the service side
                    // asInterface turns it back into null.
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_getWeight, _data, _reply, 0);
                    _reply.readException();
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int setZeroWeight() throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _retValue = 0;
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Blocks until the service replies; if the service threw, readException
                    // rethrows it and readInt is never reached.
                    mRemote.transact(Stub.TRANSACTION_setZeroWeight, _data, _reply, 0);
                    _reply.readException();
                    _retValue = _reply.readInt();
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _retValue;
            }

            public int setTareWeight() throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _retValue = 0;
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_setTareWeight, _data, _reply, 0);
                    _reply.readException();
                    _retValue = _reply.readInt();
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _retValue;
            }

            public void config(Bundle configBundle) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence marker before the Bundle so the Stub can rebuild null;
                    // for example, config(null) sends only the token and a 0.
                    if (configBundle != null){
                        _data.writeInt(1);
                        configBundle.writeToParcel(_data, 0);
                    }else{
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_config, _data, _reply, 0);
                    _reply.readException();
                }finally {
                    // Recycling in finally returns both Parcels to the pool even if transact
                    // throws a RemoteException.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
