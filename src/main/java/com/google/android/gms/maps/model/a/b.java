/*
 * Binder interface with seven remote calls, each taking one int, float, String or Bitmap argument
 * or none, and returning a com.google.android.gms.b.a value. The nested class a is the receiving
 * side: a(IBinder) picks a same-process implementation or the a_2 proxy, and onTransact maps codes
 * 1 to 7 back to the interface methods and writes each result as a binder. The proxy writes the
 * interface token and arguments, sends the matching code, checks for a remote exception and hands
 * the reply binder to com.google.android.gms.b.a.a_2.a. Both sides must keep the same code and
 * argument layout for each method.
 */
package com.google.android.gms.maps.model.a;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface b
        extends IInterface
{
    public abstract com.google.android.gms.b.a a(float paramFloat)
            throws RemoteException;

    public abstract com.google.android.gms.b.a a()
            throws RemoteException;

    public abstract com.google.android.gms.b.a a(int paramInt)
            throws RemoteException;

    public abstract com.google.android.gms.b.a a(String paramString)
            throws RemoteException;

    public abstract com.google.android.gms.b.a b(String paramString)
            throws RemoteException;

    public abstract com.google.android.gms.b.a a(Bitmap paramBitmap)
            throws RemoteException;

    public abstract com.google.android.gms.b.a c(String paramString)
            throws RemoteException;

    /**
     * Abstract stub: subclasses implement the seven methods, and this class turns incoming
     * transactions into calls to them.
     */
    public static abstract class a
            extends Binder
            implements b {

        /**
         * Returns null for a null binder, so callers must check before use.
         */
        public static b a(IBinder paramIBinder) {
            Object localObject;
            if (paramIBinder == null) {
                localObject = null;
            } else {
                // queryLocalInterface returns an object only when the binder lives in this process
                // and was registered under this descriptor; calls on it then skip parceling.
                IInterface localIInterface = paramIBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                // The instanceof check keeps a local object registered under the same descriptor
                // but not implementing b from being cast; such binders fall back to the proxy.
                if ((localIInterface != null) && ((localIInterface instanceof b))) {
                    localObject = (b) localIInterface;
                } else {
                    // Remote binders, and local ones of another type, are wrapped so each call is
                    // sent as a transaction.
                    localObject = new a_2(paramIBinder);
                }
            }
            return (b) localObject;
        }

        @Override
        public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
                throws RemoteException {
            // Stays true for every handled code; only the default branch takes its value from
            // Binder.onTransact.
            boolean bool = true;

            switch (paramInt1) {
                // Answers a descriptor query by writing the interface descriptor string, with no
                // interface token check.
                case 1598968902:
                    paramParcel2.writeString("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");

                    break;
                case 1: {
                    // enforceInterface throws SecurityException if the caller's token does not
                    // match this descriptor, so a mismatched sender never reaches the method.
                    paramParcel1.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    Object localObject;
                    // Code 1 maps to a(int); the proxy's int overload sends this code with a
                    // single int.
                    com.google.android.gms.b.a localIObjectWrapper6 = a(paramParcel1.readInt());
                    // writeNoException goes first so the proxy's readException finds no error
                    // before it reads the binder.
                    paramParcel2.writeNoException();
                    if (localIObjectWrapper6 == null) {
                        localObject = null;
                    }
                    else {
                        localObject = localIObjectWrapper6.asBinder();
                    }
                    // A null result is written as a null binder, which readStrongBinder on the
                    // proxy side returns as null.
                    paramParcel2.writeStrongBinder((IBinder) localObject);

                    break;
                }
                case 2: {
                    paramParcel1.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    Object localObject;
                    // Code 2 maps to a(String) and code 3 below to b(String); both read one
                    // string, so only the code tells them apart.
                    com.google.android.gms.b.a localIObjectWrapper5 = a(paramParcel1.readString());
                    paramParcel2.writeNoException();
                    if (localIObjectWrapper5 == null) {
                        localObject = null;
                    }
                    else {
                        localObject = localIObjectWrapper5.asBinder();
                    }
                    paramParcel2.writeStrongBinder((IBinder) localObject);

                    break;
                }
                case 3: {
                    paramParcel1.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    Object localObject;
                    com.google.android.gms.b.a localIObjectWrapper4 = b(paramParcel1.readString());
                    paramParcel2.writeNoException();
                    if (localIObjectWrapper4 == null) {
                        localObject = null;
                    }
                    else {
                        localObject = localIObjectWrapper4.asBinder();
                    }
                    paramParcel2.writeStrongBinder((IBinder) localObject);

                    break;
                }
                case 4: {
                    paramParcel1.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    Object localObject;
                    // Code 4 takes no arguments, so nothing is read after the token.
                    com.google.android.gms.b.a localIObjectWrapper3 = a();
                    paramParcel2.writeNoException();
                    if (localIObjectWrapper3 == null) {
                        localObject = null;
                    }
                    else {
                        localObject = localIObjectWrapper3.asBinder();
                    }
                    paramParcel2.writeStrongBinder((IBinder) localObject);

                    break;
                }
                case 5: {
                    paramParcel1.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    Object localObject;
                    // Code 5 reads one float, matching writeFloat in the proxy's float overload.
                    com.google.android.gms.b.a localIObjectWrapper2 = a(paramParcel1.readFloat());
                    paramParcel2.writeNoException();
                    if (localIObjectWrapper2 == null) {
                        localObject = null;
                    }
                    else {
                        localObject = localIObjectWrapper2.asBinder();
                    }
                    paramParcel2.writeStrongBinder((IBinder) localObject);

                    break;
                }
                case 6: {
                    paramParcel1.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    Bitmap localBitmap;
                    // The proxy writes 1 followed by the Bitmap, or 0 for null; the flag must be
                    // read before any bitmap data.
                    if (paramParcel1.readInt() != 0) {
                        localBitmap = Bitmap.CREATOR.createFromParcel(paramParcel1);
                    } else {
                        localBitmap = null;
                    }
                    Object localObject;
                    // a(Bitmap) receives null when the flag was 0.
                    com.google.android.gms.b.a localIObjectWrapper1 = a(localBitmap);
                    paramParcel2.writeNoException();
                    if (localIObjectWrapper1 == null) {
                        localObject = null;
                    } else {
                        localObject = localIObjectWrapper1.asBinder();
                    }
                    paramParcel2.writeStrongBinder((IBinder) localObject);

                    break;
                }
                case 7: {
                    paramParcel1.enforceInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    Object localObject;
                    // Code 7 maps to c(String), a third single-string call kept apart from codes 2
                    // and 3 only by its code.
                    com.google.android.gms.b.a localIObjectWrapper = c(paramParcel1.readString());
                    paramParcel2.writeNoException();
                    if (localIObjectWrapper == null) {
                        localObject = null;
                    }
                    else {
                        localObject = localIObjectWrapper.asBinder();
                    }
                    paramParcel2.writeStrongBinder((IBinder) localObject);

                    break;

                }
                default:
                    // Unknown codes go to Binder.onTransact, whose result is returned unchanged.
                    bool = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
            }


            return bool;
        }

        /**
         * Client-side proxy that holds the remote binder and turns each interface call into a
         * blocking transaction.
         */
        private static final class a_2
                implements b {
            /**
             * The binder every call transacts on; asBinder returns it as well.
             */
            private IBinder a_4;

            a_2(IBinder paramIBinder) {
                this.a_4 = paramIBinder;
            }

            @Override
            public final com.google.android.gms.b.a a(int res)
                    throws RemoteException {
                // Parcels come from a shared pool; the finally block recycles both even when
                // transact or readException throws.
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    // The token written first is the one onTransact checks with enforceInterface.
                    localParcel1.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    localParcel1.writeInt(res);
                    // Flag 0 makes the call wait for the reply; code 1 must match the case 1
                    // branch.
                    this.a_4.transact(1, localParcel1, localParcel2, 0);
                    // readException rethrows an exception reported by the other side; on success
                    // the reply holds the result binder next.
                    localParcel2.readException();
                    // The reply binder, possibly null, is passed to
                    // com.google.android.gms.b.a.a_2.a to build the return value.
                    com.google.android.gms.b.a result = com.google.android.gms.b.a.a_2.a(localParcel2.readStrongBinder());
                    return result;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }


            @Override
            public final com.google.android.gms.b.a a(Bitmap image) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                com.google.android.gms.b.a _result;
                try {
                    _data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    // Writes the 1 or 0 presence flag that the case 6 branch reads before the
                    // bitmap.
                    if (image != null) {
                        _data.writeInt(1);
                        image.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.a_4.transact(6, _data, _reply, 0);
                    _reply.readException();
                    _result = com.google.android.gms.b.a.a_2.a(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }


            @Override
            public final com.google.android.gms.b.a a(String assetName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                com.google.android.gms.b.a _result;
                try {
                    _data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    _data.writeString(assetName);
                    // Code 2; the layout is the same as b(String) and c(String), so only the code
                    // selects the method.
                    this.a_4.transact(2, _data, _reply, 0);
                    _reply.readException();
                    _result = com.google.android.gms.b.a.a_2.a(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final IBinder asBinder() {
                // Returns the remote binder, so handing this proxy elsewhere hands over the
                // underlying binder.
                return this.a_4;
            }


            @Override
            public final com.google.android.gms.b.a b(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                com.google.android.gms.b.a _result;
                try {
                    _data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    _data.writeString(path);
                    // Code 3 routes to b on the receiving side.
                    this.a_4.transact(3, _data, _reply, 0);
                    _reply.readException();
                    _result = com.google.android.gms.b.a.a_2.a(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }


            @Override
            public final com.google.android.gms.b.a c(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                com.google.android.gms.b.a _result;
                try {
                    _data.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    _data.writeString(path);
                    // Code 7 routes to c on the receiving side.
                    this.a_4.transact(7, _data, _reply, 0);
                    _reply.readException();
                    _result = com.google.android.gms.b.a.a_2.a(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final com.google.android.gms.b.a a() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    // Code 4 sends only the token, matching the case 4 branch, which reads nothing
                    // else.
                    this.a_4.transact(4, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    com.google.android.gms.b.a result = com.google.android.gms.b.a.a_2.a(localParcel2.readStrongBinder());
                    return result;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public final com.google.android.gms.b.a a(float hue) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
                    localParcel1.writeFloat(hue);
                    // Code 5; the float follows the token, as the case 5 branch expects.
                    this.a_4.transact(5, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    com.google.android.gms.b.a result = com.google.android.gms.b.a.a_2.a(localParcel2.readStrongBinder());
                    return result;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }


        }
    }
}
