/*
 * Binder interface with which a client reads a key's light status as a string, sets a key's light
 * from a string value, and registers an IEventListener for a key. Clients get an instance from
 * Stub.asInterface. For a remote binder, Proxy writes the interface token and the arguments in
 * order and transacts under the matching code. It then reads the exception header and any result
 * back. The service side extends Stub, whose onTransact reads the same order and calls the
 * implementation. Every call is synchronous, and each call obtains and recycles its own pair of
 * parcels.
 */
package com.elrero.npsdk.physicalkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 实体按键服务接口
 */
public interface IPhysicalKeyService extends IInterface
{
    public abstract class Stub extends Binder implements IPhysicalKeyService
    {

        public static IPhysicalKeyService asInterface(IBinder binder)
        {
            IPhysicalKeyService service;
            if (binder == null)
            {
                service = null;
            } else
            {
                IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
                // Same-process callers get the Stub itself. A binder that is not a local
                // IPhysicalKeyService gets a Proxy.
                service = iinterface == null || !(iinterface instanceof IPhysicalKeyService) ? new Proxy(binder) : (IPhysicalKeyService)iinterface;
            }
            return service;
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            boolean flag = true;
            switch (code)
            {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                break;
            case TRANSACTION_getKeyLightStatus:
                data.enforceInterface(DESCRIPTOR);
                // The key int is the only argument. The status string follows the exception
                // header, which is the order Proxy.getKeyLightStatus reads.
                String status = getKeyLightStatus(data.readInt());
                reply.writeNoException();
                reply.writeString(status);
                break;
            case TRANSACTION_setKeyLight:
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so the key int is read before the value
                // string, matching the order the proxy wrote them.
                boolean result = setKeyLight(data.readInt(), data.readString());
                reply.writeNoException();
                // The boolean travels as an int, 1 for true and 0 for false. The proxy treats any
                // nonzero int as true.
                reply.writeInt(result ? 1 : 0);
                break;
            case TRANSACTION_setKeyListener:
                data.enforceInterface(DESCRIPTOR);
                // A null binder becomes a null listener, so the implementation can receive null
                // for a key. A binder from another process becomes an IEventListener Proxy.
                setKeyListener(data.readInt(), IEventListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                break;
            default:
                flag = super.onTransact(code, data, reply, flags);
            }
            return flag;
        }

        /**
         * Token written at the head of every call parcel and checked by enforceInterface on the
         * service side.
         */
        private static final String DESCRIPTOR = "com.elrero.npsdk.physicalkey.IPhysicalKeyService";
        /**
         * These codes are the wire contract between the proxy and the switch above, so changing
         * one sends calls to the wrong method.
         */
        static final int TRANSACTION_getKeyLightStatus = 1;
        static final int TRANSACTION_setKeyLight = 2;
        static final int TRANSACTION_setKeyListener = 3;

        /**
         * attachInterface lets queryLocalInterface find this object in its own process, so
         * asInterface skips the proxy there.
         */
        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        private static class Proxy implements IPhysicalKeyService
        {

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            /**
             * 获取按键灯光状态
             */
            public String getKeyLightStatus(int key)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(key);
                    // Flags 0 make this a two-way call that blocks until the service has filled
                    // the reply.
                    mRemote.transact(Stub.TRANSACTION_getKeyLightStatus, data, reply, 0);
                    reply.readException();
                    // Read inside try, so the string is taken before finally recycles the reply.
                    return reply.readString();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 设置按键灯光
             */
            public boolean setKeyLight(int key, String value)
                throws RemoteException
            {
                boolean flag;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                flag = false;
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(key);
                    data.writeString(value);
                    mRemote.transact(Stub.TRANSACTION_setKeyLight, data, reply, 0);
                    reply.readException();
                    // Example: a reply int of 1 sets flag to true, and 0 leaves it false. If
                    // transact or readException throws, the exception propagates after the parcels
                    // are recycled and nothing is returned.
                    if (reply.readInt() != 0)
                    {
                        flag = true;
                    }
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return flag;
            }

            /**
             * 设置按键监听
             */
            public void setKeyListener(int key, IEventListener listener)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(key);
                    // A null listener is sent as a null binder, which the stub turns back into
                    // null. A non-null listener sends asBinder: a local Stub sends itself, and a
                    // Proxy forwards its remote reference.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setKeyListener, data, reply, 0);
                    // Rethrows on this thread any exception the service recorded in the reply
                    // header.
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            private IBinder mRemote;

            Proxy(IBinder ibinder)
            {
                // Only Stub.asInterface creates proxies, and it passes a non-null binder.
                mRemote = ibinder;
            }
        }

    }


    public abstract String getKeyLightStatus(int key)
        throws RemoteException;

    public abstract boolean setKeyLight(int key, String value)
        throws RemoteException;

    public abstract void setKeyListener(int key, IEventListener listener)
        throws RemoteException;
}
