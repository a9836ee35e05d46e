/*
 * Binder interface with one remote call that takes three ints and returns an s value or null. The
 * nested class a is the receiving side: a(IBinder) returns a same-process implementation or wraps
 * the binder in the a_2 proxy, and onTransact unpacks incoming calls and writes the result. The
 * proxy and onTransact must agree on transaction code 1, the order of the three ints and the
 * presence flag written before the result.
 */
package com.google.android.gms.maps.model.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.s;

public abstract interface i
        extends IInterface
{
    public abstract s a(int paramInt1, int paramInt2, int paramInt3)
            throws RemoteException;

    public static abstract class a
            extends Binder
            implements i {

        public static i a(IBinder paramIBinder) {
            Object localObject;
            if (paramIBinder == null) {
                localObject = null;
            } else {
                // A local implementation found under this descriptor is called directly without
                // parceling; any other binder goes through the proxy.
                IInterface localIInterface = paramIBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
                if ((localIInterface != null) && ((localIInterface instanceof i))) {
                    localObject = (i) localIInterface;
                } else {
                    localObject = new a_2(paramIBinder);
                }
            }
            return (i) localObject;
        }

        @Override
        public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
                throws RemoteException {
            boolean bool = true;

            switch (paramInt1) {
                default:
                    bool = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
                    break;
                // Answers a descriptor query by writing the interface descriptor string.
                case 1598968902:
                    paramParcel2.writeString("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
                    break;
                case 1:
                    paramParcel1.enforceInterface("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
                    // Java evaluates arguments left to right, so the three ints are read in the
                    // order the proxy wrote them.
                    s localTile = a(paramParcel1.readInt(), paramParcel1.readInt(), paramParcel1.readInt());
                    paramParcel2.writeNoException();
                    if (localTile != null) {
                        // A 1 or 0 flag precedes the value so the proxy can tell null from a
                        // written s; the 1 passed to writeToParcel marks it as a return value.
                        paramParcel2.writeInt(1);
                        localTile.writeToParcel(paramParcel2, 1);
                    } else {
                        paramParcel2.writeInt(0);
                    }
            }
            return bool;
        }

        private static final class a_2
                implements i {
            private IBinder a;

            a_2(IBinder paramIBinder) {
                this.a = paramIBinder;
            }

            @Override
            public final s a(int x, int y, int zoom)

                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
                    localParcel1.writeInt(x);
                    localParcel1.writeInt(y);
                    localParcel1.writeInt(zoom);
                    // Flag 0 makes this a blocking call that waits for the reply.
                    this.a.transact(1, localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    s localTile;
                    // Reads the presence flag first, matching what onTransact writes, and builds
                    // the s value from the parcel only when it is nonzero.
                    if (localParcel2.readInt() != 0) {
                        localTile = s.CREATOR.createFromParcel(localParcel2);
                    } else {
                        localTile = null;
                    }
                    return localTile;
                } finally {
                    // Parcels come from a pool and are recycled in finally, including when
                    // transact or readException throws.
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                return this.a;
            }
        }
    }
}
