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
    /**
     * Receiving side of card events. An instance is passed to IPiccCardService.setPiccListener,
     * and the service calls onCardActivate and onTimeout on it through its binder.
     */
    public abstract class Stub extends Binder implements IPiccEventListener
    {
        private static final java.lang.String DESCRIPTOR = "com.elrero.npsdk.picccard.IPiccEventListener";
        static final int TRANSACTION_onCardActivate = 1;
        static final int TRANSACTION_onTimeout = 2;

        public Stub()
        {
            // Lets asInterface in the same process find this object and call it directly, without
            // parceling.
            attachInterface(this, "com.elrero.npsdk.picccard.IPiccEventListener");
        }

        public static IPiccEventListener asInterface(IBinder binder)
        {
            IPiccEventListener ipiccLIstener;
            if (binder == null)
            {
                ipiccLIstener = null;
            } else
            {
                IInterface iinterface = binder.queryLocalInterface("com.elrero.npsdk.picccard.IPiccEventListener");
                // No matching local object means the listener is remote, so calls go through a
                // Proxy.
                if (iinterface == null || !(iinterface instanceof IPiccEventListener))
                {
                    ipiccLIstener = new Proxy(binder);
                } else
                {
                    ipiccLIstener = (IPiccEventListener)iinterface;
                }
            }
            return ipiccLIstener;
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
            // IBinder.INTERFACE_TRANSACTION. The reply is the descriptor, so callers can check
            // which interface this binder implements.
            case 1598968902: 
                reply.writeString("com.elrero.npsdk.picccard.IPiccEventListener");
                break;
            case 1:
                data.enforceInterface("com.elrero.npsdk.picccard.IPiccEventListener");
                // createByteArray yields a new array, so the listener may keep it. It is null if
                // the sender passed null.
                onCardActivate(data.createByteArray());
                reply.writeNoException();
                break;
            case 2:
                data.enforceInterface("com.elrero.npsdk.picccard.IPiccEventListener");
                onTimeout();
                reply.writeNoException();
                break;
            default:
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
                return "com.elrero.npsdk.picccard.IPiccEventListener";
            }

            public void onCardActivate(byte[] uid)
                throws RemoteException
            {
                Parcel data;
                Parcel reply;
                data = Parcel.obtain();
                reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.elrero.npsdk.picccard.IPiccEventListener");
                    data.writeByteArray(uid);
                    // Flag 0 makes this a two-way call. The sender blocks until onCardActivate
                    // returns here, so slow work in the listener delays it.
                    mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally
                {
                    // Both parcels go back to the pool on every path, including when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onTimeout()
                throws RemoteException
            {
                Parcel data;
                Parcel reply;
                data = Parcel.obtain();
                reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.elrero.npsdk.picccard.IPiccEventListener");
                    mRemote.transact(2, data, reply, 0);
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
