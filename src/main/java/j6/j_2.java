/*
 * Parcelable pairing an int with an f0_2, written as fields 1 and 2. g_2.n4 sends it as the
 * request, and k_2 reads it back.
 */
package j6;

import android.os.Parcel;
import android.os.Parcelable;

import s5.f0_2;

public final class j_2 extends t5.a_2 {
    public static final Parcelable.Creator<j_2> CREATOR = new k_2();
    final int e;
    final f0_2 f;

    /**
     * Package-private constructor; k_2 is the only caller in this package.
     */
    j_2(int versionCode, f0_2 account) {
        this.e = versionCode;
        this.f = account;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = t5.c_2.a(parcel);
        t5.c_2.h(parcel, 1, this.e);
        t5.c_2.l(parcel, 2, this.f, flags, false);
        t5.c_2.b(parcel, headerPosition);
    }
}
