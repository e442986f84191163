/*
 * Binder interface to a Picc card service. Through it a client opens and closes the device,
 * authenticates a block with a key and a UID, and reads or writes a block. The client can also
 * initialise, add to and reduce a block value, register an IPiccEventListener, set a timeout and
 * stop checking. Clients call through the object Stub.asInterface returns, a Proxy for a remote
 * binder. Each proxy method writes the interface token and its arguments positionally and
 * transacts synchronously under its code. It then reads the exception header and, where there is
 * one, the int return code. The service extends Stub, whose onTransact reads the same layout and
 * calls the implementation. piccMfReadBlock is the only call that brings data back besides an int,
 * by copying a returned byte array into the caller's buffer.
 */
package com.elrero.npsdk.picccard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Picc卡服务
 */
public interface IPiccCardService extends IInterface
{
    public abstract class Stub extends Binder implements IPiccCardService
    {
        /**
         * Wire codes shared with the proxy and the switch in onTransact.
         */
        static final int TRANSACTION_piccOpen = 1;
        static final int TRANSACTION_piccClose = 2;
        static final int TRANSACTION_piccMfAuthBlock = 3;
        static final int TRANSACTION_piccMfReadBlock = 4;
        static final int TRANSACTION_piccMfWriteBlock = 5;
        static final int TRANSACTION_piccMfInitValue = 6;
        static final int TRANSACTION_piccMfAddValue = 7;
        static final int TRANSACTION_piccMfReduceValue = 8;
        static final int TRANSACTION_setPiccListener = 9;
        static final int TRANSACTION_setTimeout = 10;
        static final int TRANSACTION_stopCheck = 11;
        /**
         * Token at the head of every call parcel. The proxy writes it and each case of onTransact
         * enforces it, so both sides must hold the same string.
         */
        private static final String DESCRIPTOR = "com.elrero.npsdk.picccard.IPiccCardService";

        public Stub()
        {
            // Registering under DESCRIPTOR lets asInterface in this process return the Stub itself
            // rather than a proxy.
            attachInterface(this, DESCRIPTOR);
        }


        public static IPiccCardService asInterface(IBinder binder)
        {
            IPiccCardService service;
            if (binder == null)
            {
                service = null;
            } else
            {
                IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
                // A local object that is not an IPiccCardService is handled like a remote binder
                // and gets wrapped in a Proxy.
                if (iinterface == null || !(iinterface instanceof IPiccCardService))
                {
                    service = new Proxy(binder);
                } else
                {
                    service = (IPiccCardService)iinterface;
                }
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
            // Descriptor queries are answered with this interface's token, so a caller can check
            // what the binder implements before calling it.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                break;
            case TRANSACTION_piccOpen:
                data.enforceInterface(DESCRIPTOR);
                // The return code goes after the exception header, and Proxy.piccOpen reads them
                // in that order.
                int rtnCode = piccOpen();
                reply.writeNoException();
                reply.writeInt(rtnCode);
                break;
            case TRANSACTION_piccClose:
                data.enforceInterface(DESCRIPTOR);
                // No result follows, so the reply holds only the exception header.
                piccClose();
                reply.writeNoException();
                break;
            case TRANSACTION_piccMfAuthBlock:
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so the two bytes and then the two arrays
                // are read in the order the proxy wrote them. A null array sent by writeByteArray
                // arrives from createByteArray as null.
                int rtnCode3 = piccMfAuthBlock(data.readByte(), data.readByte(), data.createByteArray(), data.createByteArray());
                reply.writeNoException();
                reply.writeInt(rtnCode3);
                break;
            case TRANSACTION_piccMfReadBlock:
                data.enforceInterface(DESCRIPTOR);
                byte block = data.readByte();
                // createByteArray builds a new array of the sent length, so the implementation
                // fills this copy and not the caller's buffer.
                byte buf[] = data.createByteArray();
                int rtnCode4 = piccMfReadBlock(block,  buf);
                reply.writeNoException();
                reply.writeInt(rtnCode4);
                // The filled array goes after the return code, which is the order the proxy reads
                // them. Its length must equal the caller's buffer, or the proxy's readByteArray
                // throws.
                reply.writeByteArray(buf);
                break;
            case TRANSACTION_piccMfWriteBlock:
                data.enforceInterface(DESCRIPTOR);
                int rtnCode5 = piccMfWriteBlock(data.readByte(), data.createByteArray());
                reply.writeNoException();
                reply.writeInt(rtnCode5);
                break;
            case TRANSACTION_piccMfInitValue:
                data.enforceInterface(DESCRIPTOR);
                // Block byte then value int, as the proxy wrote them. The value reaches the
                // implementation unchanged, including zero or negative values.
                int rtnCode6 = piccMfInitValue(data.readByte(),  data.readInt());
                reply.writeNoException();
                reply.writeInt(rtnCode6);
                break;
            case TRANSACTION_piccMfAddValue:
                data.enforceInterface(DESCRIPTOR);
                int rtnCode7 = piccMfAddValue(data.readByte(), data.readInt());
                reply.writeNoException();
                reply.writeInt(rtnCode7);
                break;
            case TRANSACTION_piccMfReduceValue:
                data.enforceInterface(DESCRIPTOR);
                // Same layout as the add case: a block byte and a value int in, a return code
                // back.
                int rtnCode8 = piccMfReduceValue(data.readByte(), data.readInt());
                reply.writeNoException();
                reply.writeInt(rtnCode8);
                break;
            case TRANSACTION_setPiccListener:
                data.enforceInterface(DESCRIPTOR);
                // A null binder becomes a null listener. A binder from another process becomes an
                // IPiccEventListener Proxy.
                setPiccListener(IPiccEventListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                break;
            case TRANSACTION_setTimeout:
                data.enforceInterface(DESCRIPTOR);
                // The int is passed to setTimeout unchanged; no range is applied here.
                setTimeout(data.readInt());
                reply.writeNoException();
                break;
            case TRANSACTION_stopCheck:
                data.enforceInterface(DESCRIPTOR);
                // No arguments follow the token, and only the exception header goes back.
                stopCheck();
                reply.writeNoException();
                break;
            default:
                // Unlisted codes fall back to Binder.onTransact, which returns false for codes it
                // does not handle.
                flag = super.onTransact(code, data, reply, flags);
            }
            return flag;
        }

        private static class Proxy implements IPiccCardService
        {

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return Stub.DESCRIPTOR;
            }

            /**
             * 打开Picc卡设备
             */
            public int piccOpen()
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int rtnCode;
                try
                {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flags 0 make the call two-way, so the client thread blocks until the service
                    // returns from piccOpen.
                    mRemote.transact(Stub.TRANSACTION_piccOpen, data, reply, 0);
                    reply.readException();
                    // Read only after readException, because the reply starts with the exception
                    // header.
                    rtnCode = reply.readInt();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return rtnCode;
            }

            /**
             * 关闭Picc卡设备
             */
            public void piccClose()
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // There is no result, but the call still waits for the reply so that an
                    // exception recorded by the service surfaces here.
                    mRemote.transact(Stub.TRANSACTION_piccClose, data, reply, 0);
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Picc卡校验指定数据块的授权
             */
            public int piccMfAuthBlock(byte keyType, byte block, byte[] key, byte[] uid)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int rtnCode;
                try
                {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Arguments are positional on the wire. Reordering these writes needs the same
                    // change to the reads in its case of Stub.onTransact.
                    data.writeByte(keyType);
                    data.writeByte(block);
                    // A null key or uid is written as length -1 and reaches the service as null.
                    data.writeByteArray(key);
                    data.writeByteArray(uid);
                    mRemote.transact(Stub.TRANSACTION_piccMfAuthBlock, data, reply, 0);
                    reply.readException();
                    rtnCode = reply.readInt();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return rtnCode;
            }

            /**
             * Picc卡读取指定数据块的数据
             */
            public int piccMfReadBlock(byte block, byte[] data_buf)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int ret;
                try
                {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeByte(block);
                    // data_buf is both input and output: its length and contents go to the
                    // service, and the service's filled copy is read back into it.
                    data.writeByteArray(data_buf);
                    mRemote.transact(Stub.TRANSACTION_piccMfReadBlock, data, reply, 0);
                    reply.readException();
                    ret = reply.readInt();
                    // Copies into data_buf in place. If the returned array's length differs from
                    // data_buf's, readByteArray throws and no code is returned. Example: a buffer
                    // sent with length 10 must come back with length 10.
                    reply.readByteArray(data_buf);
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            /**
             * Picc卡向指定数据块写入数据
             */
            public int piccMfWriteBlock(byte block, byte[] data_buf)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int rtnCode;
                try
                {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeByte(block);
                    // Only the return code comes back. Unlike piccMfReadBlock, data_buf is not
                    // read back or changed.
                    data.writeByteArray(data_buf);
                    mRemote.transact(Stub.TRANSACTION_piccMfWriteBlock, data, reply, 0);
                    reply.readException();
                    rtnCode = reply.readInt();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return rtnCode;
            }

            /**
             * Picc卡初始化电子钱包
             */
            public int piccMfInitValue(byte block, int value)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int rtnCode;
                try
                {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeByte(block);
                    // Written after the block byte. Its case in the stub reads in the same order.
                    data.writeInt(value);
                    mRemote.transact(Stub.TRANSACTION_piccMfInitValue, data, reply, 0);
                    reply.readException();
                    rtnCode = reply.readInt();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return rtnCode;
            }

            /**
             * Picc卡增加电子钱包值
             */
            public int piccMfAddValue(byte block, int value)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int rtnCode;
                try
                {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeByte(block);
                    // Block then value, matching the reads in the add case of Stub.onTransact.
                    data.writeInt(value);
                    mRemote.transact(Stub.TRANSACTION_piccMfAddValue, data, reply, 0);
                    reply.readException();
                    rtnCode = reply.readInt();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return rtnCode;
            }

            /**
             * Picc卡减少电子钱包值
             */
            public int piccMfReduceValue(byte block, int value)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int rtnCode;
                try
                {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeByte(block);
                    // Block then value, matching the reads in the reduce case of Stub.onTransact.
                    data.writeInt(value);
                    mRemote.transact(Stub.TRANSACTION_piccMfReduceValue, data, reply, 0);
                    reply.readException();
                    rtnCode = reply.readInt();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return rtnCode;
            }

            /**
             * 设置Picc卡监听
             */
            public void setPiccListener(IPiccEventListener piccEventListener)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null listener goes as a null binder and reaches the service as null. A
                    // local listener Stub sends itself, and a listener Proxy forwards its remote
                    // reference.
                    data.writeStrongBinder(piccEventListener != null ? piccEventListener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setPiccListener, data, reply, 0);
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 设置Picc卡超时
             */
            public void setTimeout(int sec)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // sec is sent as given; its range is left to the implementation.
                    data.writeInt(sec);
                    mRemote.transact(Stub.TRANSACTION_setTimeout, data, reply, 0);
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 停止Picc卡校验
             */
            public void stopCheck()
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // No arguments follow the token.
                    mRemote.transact(Stub.TRANSACTION_stopCheck, data, reply, 0);
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The remote binder given by asInterface. asBinder returns it, and every method
             * transacts on it.
             */
            private IBinder mRemote;

            /**
             * Only Stub.asInterface creates proxies, and only with a non-null binder.
             */
            Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }
        }

    }


    /**
     * Returns the implementation's int code, which the proxy passes back unchanged.
     */
    public abstract int piccOpen()
        throws RemoteException;

    public abstract void piccClose()
        throws RemoteException;

    public abstract int piccMfAuthBlock(byte block, byte numBlock, byte[] key, byte[] snr)
        throws RemoteException;

    /**
     * buf is filled by the service and copied back into the caller's array, so the caller sizes it
     * to match what the service returns.
     */
    public abstract int piccMfReadBlock(byte block, byte[] buf)
        throws RemoteException;

    public abstract int piccMfWriteBlock(byte block, byte[] buf)
        throws RemoteException;

    public abstract int piccMfInitValue(byte block, int value)
        throws RemoteException;

    public abstract int piccMfAddValue(byte block, int value)
        throws RemoteException;

    public abstract int piccMfReduceValue(byte block, int value)
        throws RemoteException;

    /**
     * Accepts null, which reaches the implementation as null.
     */
    public abstract void setPiccListener(IPiccEventListener piccEventListener)
        throws RemoteException;

    public abstract void setTimeout(int sec)
        throws RemoteException;

    public abstract void stopCheck()
        throws RemoteException;
}
