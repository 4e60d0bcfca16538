/*
 * Defines a cross-process call with a single method, startUploadFile, which carries a list of file
 * paths, an id and a url. Stub is the receiving side and Proxy the calling side. asInterface hands
 * back the local Stub when the binder lives in the same process, and wraps any other binder in a
 * Proxy. Proxy writes the interface token, the list, the id and the url into a Parcel in that
 * order and transacts. Stub.onTransact checks the token, reads the values back in the same order
 * and calls the implementation. Both sides must agree on DESCRIPTOR and on the transaction code.
 */
package com.caldanor.dangzheng.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IUploadFile extends IInterface
{
    public static abstract class Stub extends Binder implements IUploadFile
    {
        /**
         * Token that Proxy writes and onTransact checks; it is also the key that
         * queryLocalInterface looks up.
         */
        private static final String DESCRIPTOR =
                "com.caldanor.dangzheng.service.IUploadFile";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Registering this object under DESCRIPTOR makes queryLocalInterface return it inside
            // the same process, so asInterface can skip building a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IUploadFile interface,
         * generating a proxy if needed.
         */
        public static IUploadFile asInterface(IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            // A non-null result means the binder is a Stub in this process, and it is used
            // directly; null means the binder is remote and gets a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IUploadFile)))
            {
                return ((IUploadFile) iin);
            }
            return new IUploadFile.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * This is the only call code defined, so any other code falls through to Binder's default
         * handling.
         */
        static final int TRANSACTION_startUploadFile = IBinder.FIRST_CALL_TRANSACTION;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startUploadFile:
                {
                    // A parcel whose interface token differs from DESCRIPTOR is rejected before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    List<java.lang.String> _arg0;
                    // The read order of list, id and url must match the write order in
                    // Proxy.startUploadFile, or values land in the wrong arguments.
                    _arg0 = data.createStringArrayList();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    this.startUploadFile(_arg0, _arg1, _arg2);
                    // This header is what lets the caller's readException return normally.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUploadFile
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void startUploadFile(List<java.lang.String> filePath, java.lang.String id, java.lang.String url) throws RemoteException
            {
                // Both parcels come from a pool and are recycled in the finally block, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(filePath);
                    _data.writeString(id);
                    _data.writeString(url);
                    // Flags 0 make this a blocking call that returns only after the remote
                    // startUploadFile has finished and replied.
                    mRemote.transact(Stub.TRANSACTION_startUploadFile, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply; after
                    // writeNoException it simply returns.
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }

    public void startUploadFile(List<java.lang.String> filePath, java.lang.String id, java.lang.String url) throws RemoteException;
}
