/*
 * Parcelable carrying an int, a p5.b_2 and an h0_2 as fields 1 to 3. e_2 reads it for call code 8
 * and passes it to H6, and m_2 reads it back from a parcel.
 */
package j6;

import android.os.Parcel;
import android.os.Parcelable;

import s5.h0_2;

public final class l_2 extends t5.a_2 {
    public static final Parcelable.Creator<l_2> CREATOR = new m_2();
    final int e;
    private final p5.b_2 f;
    private final h0_2 g;

    l_2(int versionCode, p5.b_2 connectionResult, h0_2 accountData) {
        this.e = versionCode;
        this.f = connectionResult;
        this.g = accountData;
    }

    /**
     * a() returns the p5.b_2 field and e() the h0_2 field; either is null when its field was
     * absent from the parsed parcel.
     */
    public final p5.b_2 a() {
        return this.f;
    }

    public final h0_2 e() {
        return this.g;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = t5.c_2.a(parcel);
        t5.c_2.h(parcel, 1, this.e);
        t5.c_2.l(parcel, 2, this.f, flags, false);
        t5.c_2.l(parcel, 3, this.g, flags, false);
        t5.c_2.b(parcel, headerPosition);
    }
}
