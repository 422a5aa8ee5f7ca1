/*
 * Defines the Binder contract through which the app sends a phone number, roles, an icon id, a
 * voice JSON string and a package name to the push service. Stub is the receiving side: a service
 * subclasses it, and onTransact unpacks each incoming Parcel into the matching method. asInterface
 * gives a caller either that same local object or a Proxy wrapped around a remote IBinder. Proxy
 * marshals every call through one helper, so both sides must agree on the transaction codes, the
 * descriptor token, and whether the single argument travels as an int or a string. Every call
 * takes one argument, returns nothing and waits for the reply, so an exception reported in the
 * reply is rethrown to the caller.
 */
package com.redcat.garsabex.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls the app makes on the push service it binds (action com.redcat.garsabex.push).
 */
public interface SDGPushAidlInterface extends IInterface {

    void updateUserPhoneNumber(String phoneNumber) throws RemoteException;

    void setRoles(int roles) throws RemoteException;

    void setIcon(int iconId) throws RemoteException;

    void setVoices(String voiceJSON) throws RemoteException;

    void setPackageName(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements SDGPushAidlInterface {
        /**
         * Interface token written first into every request and checked by enforceInterface on
         * receipt; a parcel carrying a different token is rejected.
         */
        private static final String DESCRIPTOR = "com.redcat.garsabex.push.SDGPushAidlInterface";
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION, and onTransact's range check and
         * default branch rely on setPackageName being the highest, so a new method needs a code
         * above it and its own case.
         */
        static final int TRANSACTION_updateUserPhoneNumber = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setRoles = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setIcon = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setVoices = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setPackageName = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it when caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static SDGPushAidlInterface asInterface(IBinder obj) {
            // Null in gives null out, so callers must check the result before use.
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // Same-process case: the service object itself is returned, and calls run directly
            // without any parcelling.
            if (local instanceof SDGPushAidlInterface) {
                return (SDGPushAidlInterface) local;
            }
            // Otherwise every call is marshalled across the Binder to the remote object.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside the five, including system transactions such as interface queries, go
            // to Binder's own handling.
            if (code < TRANSACTION_updateUserPhoneNumber || code > TRANSACTION_setPackageName) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws on a parcel whose leading token is not DESCRIPTOR; it also reads past the
            // token, so the read below gets the argument.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_updateUserPhoneNumber:
                    updateUserPhoneNumber(data.readString());
                    break;
                case TRANSACTION_setRoles:
                    setRoles(data.readInt());
                    break;
                case TRANSACTION_setIcon:
                    setIcon(data.readInt());
                    break;
                case TRANSACTION_setVoices:
                    setVoices(data.readString());
                    break;
                // Reached only for TRANSACTION_setPackageName, because the range check above
                // already sent every other code elsewhere.
                default:
                    setPackageName(data.readString());
                    break;
            }
            // Marks the reply as successful; Proxy.call's readException reads this marker before
            // returning.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements SDGPushAidlInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Shared marshalling helper: text is used by the string methods and number by setRoles
             * and setIcon, and the unused one is ignored. The int-or-string choice here must match
             * the reads in onTransact, or the service reads the wrong type.
             */
            private void call(int code, String text, int number) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_setRoles || code == TRANSACTION_setIcon) {
                        data.writeInt(number);
                    } else {
                        data.writeString(text);
                    }
                    // Flags 0 make the call synchronous, so this blocks until the service's
                    // onTransact has returned.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws,
                    // and must not be used after this.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateUserPhoneNumber(String phoneNumber) throws RemoteException {
                call(TRANSACTION_updateUserPhoneNumber, phoneNumber, 0);
            }

            @Override
            public void setRoles(int roles) throws RemoteException {
                call(TRANSACTION_setRoles, null, roles);
            }

            @Override
            public void setIcon(int iconId) throws RemoteException {
                call(TRANSACTION_setIcon, null, iconId);
            }

            @Override
            public void setVoices(String voiceJSON) throws RemoteException {
                call(TRANSACTION_setVoices, voiceJSON, 0);
            }

            @Override
            public void setPackageName(String packageName) throws RemoteException {
                call(TRANSACTION_setPackageName, packageName, 0);
            }
        }
    }
}
