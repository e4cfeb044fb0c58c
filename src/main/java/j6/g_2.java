/*
 * Wraps a binder under the ISignInService name. n4 writes a j_2 and then the callbacks into the
 * parcel from a() and passes it to z0 with code 12.
 */
package j6;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class g_2 extends c6.a_2 implements IInterface {
    g_2(IBinder binder) {
        super(binder, "com.google.android.gms.signin.internal.ISignInService");
    }

    public final void n4(j_2 request, f_2 callbacks) throws RemoteException {
        Parcel data = a();
        // The request is written first and the callbacks second, so the receiving side must read
        // them in that order.
        c6.c_2.b(data, request);
        c6.c_2.c(data, callbacks);
        z0(12, data);
    }
}
