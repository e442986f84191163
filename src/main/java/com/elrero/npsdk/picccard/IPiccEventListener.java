/*
 * Binder callback for Picc card events: card activation with a UID byte array, and timeout. The
 * receiver extends Stub and implements both methods. The sender wraps the listener's binder with
 * asInterface and calls through the result. For a remote binder, Proxy writes the interface token
 * and any argument, transacts under code 1 or 2 and waits for the reply.
 * IPiccCardService.setPiccListener is the call that hands such a listener to the card service.
 */
package com.elrero.npsdk.picccard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Picc卡事件监听接口
 */
public interface IPiccEventListener extends IInterface
{
    public abstract class Stub extends Binder implements IPiccEventListener
    {
        /**
         * Both sides write and enforce this token, so it must match in sender and receiver.
         */
        private static final String DESCRIPTOR = "com.elrero.npsdk.picccard.IPiccEventListener";
        static final int TRANSACTION_onCardActivate = 1;
        static final int TRANSACTION_onTimeout = 2;

        public Stub()
        {
            // attachInterface lets asInterface in the same process return this Stub directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPiccEventListener asInterface(IBinder binder)
        {
            IPiccEventListener listener;
            if (binder == null)
            {
                listener = null;
            } else
            {
                IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
                // A local object that is not an IPiccEventListener is treated like a remote binder
                // and wrapped in a Proxy.
                if (iinterface == null || !(iinterface instanceof IPiccEventListener))
                {
                    listener = new Proxy(binder);
                } else
                {
                    listener = (IPiccEventListener)iinterface;
                }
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
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                break;
            case TRANSACTION_onCardActivate:
                data.enforceInterface(DESCRIPTOR);
                // createByteArray returns a new array, or null when the sender wrote a null uid.
                onCardActivate(data.createByteArray());
                reply.writeNoException();
                break;
            case TRANSACTION_onTimeout:
                data.enforceInterface(DESCRIPTOR);
                // onTimeout takes no argument, so only the token is checked before the call.
                onTimeout();
                reply.writeNoException();
                break;
            default:
                // Unlisted codes go to Binder.onTransact, which returns false for codes it does
                // not handle.
                flag = super.onTransact(code, data, reply, flags);
            }
            return flag;
        }

        private static class Proxy implements IPiccEventListener
        {

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public void onCardActivate(byte[] uid)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null uid is written as length -1 and arrives at the receiver as null.
                    data.writeByteArray(uid);
                    // Flags 0 make this a two-way call, so the sender blocks until the receiver's
                    // onCardActivate returns and the reply is written.
                    mRemote.transact(Stub.TRANSACTION_onCardActivate, data, reply, 0);
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onTimeout()
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; readException still surfaces any exception the
                    // receiver recorded.
                    mRemote.transact(Stub.TRANSACTION_onTimeout, data, reply, 0);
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
                // asBinder returns this binder, so handing the proxy on forwards the original
                // remote reference.
                mRemote = ibinder;
            }
        }

    }


    /**
     * 射频卡激活事件
     */
    public abstract void onCardActivate(byte[] uid)
        throws RemoteException;

    /**
     * 超时事件
     */
    public abstract void onTimeout()
        throws RemoteException;
}
