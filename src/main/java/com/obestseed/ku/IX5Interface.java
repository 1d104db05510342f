/*
 * The Java form of the AIDL interface
 *     interface IX5Interface { boolean canLoadX5(); }
 * as the aidl tool writes it: PreLoadX5Service implements Stub in its own process and the
 * application calls it through the Proxy.
 */
package com.obestseed.ku;

public interface IX5Interface extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.obestseed.ku.IX5Interface {
        /**
         * Both sides write and check this token. If the two sides hold different values,
         * enforceInterface throws a SecurityException.
         */
        private static final java.lang.String DESCRIPTOR = "com.obestseed.ku.IX5Interface";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering the descriptor lets queryLocalInterface in asInterface find this object
            // when the caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.obestseed.ku.IX5Interface interface, generating a
         * proxy if needed.
         */
        public static com.obestseed.ku.IX5Interface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the stub itself is returned, so calls are plain method calls
            // with no parcels.
            if (((iin != null) && (iin instanceof com.obestseed.ku.IX5Interface))) {
                return ((com.obestseed.ku.IX5Interface) iin);
            }
            // In another process, calls go through a Proxy that writes them into parcels.
            return new com.obestseed.ku.IX5Interface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // INTERFACE_TRANSACTION asks which interface this is, so the descriptor is
                    // written back.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_canLoadX5: {
                    // Checks the token the Proxy wrote first; when the tokens differ, the call is
                    // rejected before canLoadX5 runs.
                    data.enforceInterface(descriptor);
                    boolean _result = this.canLoadX5();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false, and the Proxy
                    // reads any non-zero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                default: {
                    // Codes this interface does not know are passed to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.obestseed.ku.IX5Interface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean canLoadX5() throws android.os.RemoteException {
                // Both parcels come from a shared pool and go back to it in the finally block,
                // even when transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_canLoadX5, _data, _reply, 0);
                    // If the service wrote an exception into the reply, it is rethrown here before
                    // the result is read.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * The numbering starts at FIRST_CALL_TRANSACTION, and the Stub and the Proxy must use the
         * same code.
         */
        static final int TRANSACTION_canLoadX5 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public boolean canLoadX5() throws android.os.RemoteException;
}
