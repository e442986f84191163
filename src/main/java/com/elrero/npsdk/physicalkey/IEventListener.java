/*
 * Carries key click and long-click callbacks over Binder, each with one int key. The receiving
 * side extends Stub and implements onClick and onLongClick. The sending side wraps the listener's
 * IBinder with asInterface and calls through the result. For a remote binder, Proxy writes the
 * interface token and the key, then transacts under code 1 or 2. Stub.onTransact checks the token,
 * reads the key and calls the matching method. IPhysicalKeyService.setKeyListener is the call that
 * hands one of these listeners to the key service.
 */
package com.elrero.npsdk.physicalkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 实体按键事件监听接口
 */
public interface IEventListener extends IInterface
{
    public abstract class Stub extends Binder implements IEventListener
    {
        /**
         * Both sides write and enforce this token, so the string must be identical in the sender's
         * and the receiver's copy of this interface.
         */
        private static final String DESCRIPTOR = "com.elrero.npsdk.physicalkey.IEventListener";
        static final int TRANSACTION_onClick = 1;
        static final int TRANSACTION_onLongClick = 2;

        public Stub()
        {
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // returns it, and asInterface hands back the object itself instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IEventListener asInterface(IBinder binder)
        {
            IEventListener listener;
            if (binder == null)
            {
                listener = null;
            } else
            {
                IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
                // A local Stub is returned as is, so its methods run as plain calls. Any other
                // binder is wrapped in a Proxy that marshals every call into a transaction.
                listener = iinterface == null || !(iinterface instanceof IEventListener) ? new Proxy(binder) : (IEventListener)iinterface;
            }
            return listener;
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
            // Replying with the descriptor lets the other side check which interface this binder
            // implements.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                break;
            case TRANSACTION_onClick:
                // enforceInterface throws SecurityException when the parcel does not start with
                // this token, before any argument is read.
                data.enforceInterface(DESCRIPTOR);
                onClick(data.readInt());
                // Writes the header that Proxy's readException expects at the start of the reply.
                reply.writeNoException();
                break;
            case TRANSACTION_onLongClick:
                data.enforceInterface(DESCRIPTOR);
                onLongClick(data.readInt());
                reply.writeNoException();
                break;
            default:
                // Codes not listed go to Binder.onTransact, which returns false for codes it does
                // not handle.
                flag = super.onTransact(code, data, reply, flags);
            }
            return flag;
        }

        private static class Proxy implements IEventListener
        {

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public void onClick(int key)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(key);
                    // Flags 0 make this a two-way call: the calling thread blocks until the
                    // receiver has run onClick and written the reply.
                    mRemote.transact(Stub.TRANSACTION_onClick, data, reply, 0);
                    reply.readException();
                } finally
                {
                    // Recycled in finally, so both pooled parcels are returned even when transact
                    // or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onLongClick(int key)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(key);
                    mRemote.transact(Stub.TRANSACTION_onLongClick, data, reply, 0);
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * asBinder returns this reference, so passing the proxy on to another call sends the
             * original remote binder.
             */
            private IBinder mRemote;

            Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }
        }

    }


    /**
     * 单击事件
     */
    public abstract void onClick(int key)
        throws RemoteException;

    /**
     * 长按事件
     */
    public abstract void onLongClick(int key)
        throws RemoteException;
}
