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
    /**
     * Receiving side of the key event callback. An instance is passed to
     * IPhysicalKeyService.setKeyListener, and the service calls onClick and onLongClick on it
     * through its binder.
     */
    public abstract class Stub extends Binder implements IEventListener
    {
        private static final java.lang.String DESCRIPTOR = "com.elrero.npsdk.physicalkey.IEventListener";
        static final int TRANSACTION_onClick = 1;
        static final int TRANSACTION_onLongClick = 2;

        public Stub()
        {
            // Registering under the descriptor lets queryLocalInterface find this object.
            // asInterface in the same process then returns it directly instead of wrapping it in a
            // Proxy.
            attachInterface(this, "com.elrero.npsdk.physicalkey.IEventListener");
        }

        public static IEventListener asInterface(IBinder binder)
        {
            IEventListener listener;
            if (binder == null)
            {
                listener = null;
            } else
            {
                IInterface iinterface = binder.queryLocalInterface("com.elrero.npsdk.physicalkey.IEventListener");
                // If there is no local object, or it has another type, the binder lives in another
                // process. Calls then go through a Proxy that parcels them.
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
            // 1598968902 is IBinder.INTERFACE_TRANSACTION. Replying with the descriptor lets the
            // other side check which interface this binder implements.
            case 1598968902: 
                reply.writeString("com.elrero.npsdk.physicalkey.IEventListener");
                break;
            case 1:
                // Throws if the caller's interface token differs from the descriptor, so a parcel
                // meant for another interface never reaches onClick.
                data.enforceInterface("com.elrero.npsdk.physicalkey.IEventListener");
                onClick(data.readInt());
                // Written even for void calls, because the proxy's readException expects this
                // marker.
                reply.writeNoException();
                break;
            case 2:
                data.enforceInterface("com.elrero.npsdk.physicalkey.IEventListener");
                onLongClick(data.readInt());
                reply.writeNoException();
                break;
            default:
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
                return "com.elrero.npsdk.physicalkey.IEventListener";
            }

            public void onClick(int key)
                throws RemoteException
            {
                Parcel data;
                Parcel reply;
                data = Parcel.obtain();
                reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.elrero.npsdk.physicalkey.IEventListener");
                    data.writeInt(key);
                    // Flag 0 makes this a two-way call. The sender blocks until the listener's
                    // onClick returns.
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

            public void onLongClick(int key)
                throws RemoteException
            {
                Parcel data;
                Parcel reply;
                data = Parcel.obtain();
                reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.elrero.npsdk.physicalkey.IEventListener");
                    data.writeInt(key);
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
