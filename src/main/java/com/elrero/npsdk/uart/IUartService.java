/*
 * Defines a Binder contract for serial-port calls (open, set baud rate, read, write, flush,
 * close), each keyed by an int port. Proxy is the caller's side: each method writes the interface
 * token and its arguments into a Parcel, makes a blocking transact with one of the TRANSACTION
 * codes, then reads the exception header and the result. Stub is the service side: onTransact
 * checks the token, reads the arguments in the same order Proxy wrote them, calls the abstract
 * method and writes the reply. asInterface returns the object itself within its own process and a
 * Proxy otherwise. Every argument and reply field must be written and read in matching order on
 * both sides.
 */
package com.elrero.npsdk.uart;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUartService extends IInterface
{
	abstract class Stub extends Binder implements IUartService
	{
		/**
		 * Token that Proxy writes with writeInterfaceToken and onTransact checks with
		 * enforceInterface; the constructor also registers it for queryLocalInterface, and it is
		 * the reply to INTERFACE_TRANSACTION.
		 */
		private static final String DESCRIPTOR = "com.elrero.npsdk.uart.IUartService";
		/**
		 * Each Proxy method passes its code to transact, and onTransact dispatches on it. An
		 * unmatched code falls through to super.onTransact.
		 */
		static final int TRANSACTION_closeUart = 6;
		static final int TRANSACTION_flushUart = 5;
		static final int TRANSACTION_openUart = 1;
		static final int TRANSACTION_readUart = 3;
		static final int TRANSACTION_setBaudateRate = 2;
		static final int TRANSACTION_writeUart = 4;

		public Stub()
		{
			// Registering this object under DESCRIPTOR makes queryLocalInterface return it, so
			// asInterface hands back the object directly instead of wrapping it in a Proxy.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null; a binder with a local IUartService registered under DESCRIPTOR
		 * gives that object; any other binder is wrapped in a Proxy that marshals each call.
		 */
		public static IUartService asInterface(IBinder binder)
		{
			if (null == binder)
				return null;

			IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
			// A local interface registered under this descriptor that is not an IUartService is
			// not cast; it falls through to the Proxy branch.
			if ((localInterface != null) && (localInterface instanceof IUartService))
				return (IUartService)localInterface;

			return new IUartService.Stub.Proxy(binder);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException
		{
			switch (code)
			{
				case TRANSACTION_openUart:
				{
					// enforceInterface throws SecurityException when the token Proxy wrote does
					// not match DESCRIPTOR, so no arguments are read for a mismatched caller.
					data.enforceInterface(DESCRIPTOR);
					int ret = openUart(data.readInt());
					// The no-exception header must come before the result because Proxy calls
					// readException first and then readInt.
					reply.writeNoException();
					reply.writeInt(ret);
					return true;
				}
				case TRANSACTION_setBaudateRate:
				{
					data.enforceInterface(DESCRIPTOR);

					int port = data.readInt();
					int baudRate = data.readInt();
					// Proxy encodes true as 1 and false as 0; any nonzero int is read back as
					// true.
					boolean flag = data.readInt() != 0;

					int ret = setBaudateRate(port, baudRate, flag);
					reply.writeNoException();
					reply.writeInt(ret);
					return true;
				}
				case TRANSACTION_readUart:
				{
					data.enforceInterface(DESCRIPTOR);
					int port = data.readInt();
					int bufferLength = data.readInt();
					// a negative length means the caller passed no buffer
					byte[] buf = null;
					// Only the caller's buffer length crosses the binder, not its contents, so a
					// fresh zeroed array is allocated: a 64-byte caller buffer gives a new
					// byte[64], and -1 leaves buf null.
					if(bufferLength>=0)
					{
						 buf = new byte[bufferLength];
					}

					// This third int is the requested length, which Proxy writes after the buffer
					// length.
					int readCnt = readUart(port, buf, data.readInt());
					reply.writeNoException();
					reply.writeInt(readCnt);
					// The whole array goes back, and Proxy copies it into the caller's buffer;
					// both arrays have the same length because buf was sized from buffer.length.
					reply.writeByteArray(buf);
					return true;
				}
				case TRANSACTION_writeUart:
				{
					data.enforceInterface(DESCRIPTOR);
					int port = data.readInt();
					// createByteArray allocates a new array from the parcel. The separate length
					// int is passed through to writeUart unchecked against the array size.
					byte[] buffer = data.createByteArray();
					int length = data.readInt();
					int writeCnt = writeUart(port, buffer, length);
					reply.writeNoException();
					reply.writeInt(writeCnt);
					return true;
				}
				case TRANSACTION_flushUart:
				{
					data.enforceInterface(DESCRIPTOR);
					int port = data.readInt();
					int ret = flushUart(port);
					reply.writeNoException();
					reply.writeInt(ret);
					return true;
				}
				case TRANSACTION_closeUart:
				{
					data.enforceInterface(DESCRIPTOR);
					// closeUart returns nothing, so only the no-exception header is written to the
					// reply.
					closeUart(data.readInt());
					reply.writeNoException();
					return true;
				}
				// Framework query for the interface name; the reply is the descriptor string
				// alone.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
			}
			// Any code not matched above is left to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IUartService
		{
			/**
			 * The remote binder every call transacts on; asBinder exposes it.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				this.mRemote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return this.mRemote;
			}

			@Override
			public void closeUart(int port)
					throws RemoteException
			{
				// Both parcels come from a pool and are recycled in finally, so they go back even
				// when transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(port);
					// Flags 0 make the call synchronous: transact blocks until the service has
					// filled reply.
					this.mRemote.transact(Stub.TRANSACTION_closeUart, data, reply, 0);
					// Rethrows an exception that the service side wrote into reply; otherwise it
					// consumes the no-exception header.
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int flushUart(int port)
					throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(port);
					this.mRemote.transact(Stub.TRANSACTION_flushUart, data, reply, 0);
					reply.readException();
					return reply.readInt();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Not part of IUartService; returns the same token the calls write.
			 */
			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public int openUart(int port)
					throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(port);
					this.mRemote.transact(Stub.TRANSACTION_openUart, data, reply, 0);
					reply.readException();
					return reply.readInt();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int readUart(int port, byte[] buffer, int length)
					throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(port);
					// A null buffer is sent as length -1, which makes the Stub pass null to
					// readUart.
					if (buffer == null)
					{
						data.writeInt(-1);
					}
					else
					{
						data.writeInt(buffer.length);
					}
					data.writeInt(length);
					this.mRemote.transact(Stub.TRANSACTION_readUart, data, reply, 0);
					reply.readException();
					int ret = reply.readInt();

					// The service's bytes are copied into the caller's array in place, so buffer
					// is the output and ret is the count the service returned.
					reply.readByteArray(buffer);
					return ret;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int setBaudateRate(int port, int baudRate, boolean flag)
					throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(port);
					data.writeInt(baudRate);
					// The boolean is sent as an int, which is how onTransact reads it.
					data.writeInt(flag ? 1 : 0);
					this.mRemote.transact(Stub.TRANSACTION_setBaudateRate, data, reply, 0);
					reply.readException();
					return reply.readInt();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int writeUart(int port, byte[] buffer, int length)
					throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(port);
					// The whole array is sent whatever length says; length travels as its own int
					// and the service decides how much to use.
					data.writeByteArray(buffer);
					data.writeInt(length);
					this.mRemote.transact(Stub.TRANSACTION_writeUart, data, reply, 0);
					reply.readException();
					return reply.readInt();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	void closeUart(int port)
			throws RemoteException;

	int flushUart(int port)
			throws RemoteException;

	int openUart(int port)
			throws RemoteException;

	int readUart(int port, byte[] buffer, int length)
			throws RemoteException;

	int setBaudateRate(int port, int baudRate, boolean flag)
			throws RemoteException;

	int writeUart(int port, byte[] buffer, int length)
			throws RemoteException;
}
