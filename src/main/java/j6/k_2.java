/*
 * Rebuilds a j_2 from a parcel. It loops over headers up to the end position returned by t5.b_2.u,
 * keeping field 1 as the int and field 2 as an f0_2 read with its CREATOR.
 */
package j6;

import android.os.Parcel;
import android.os.Parcelable;

import s5.f0_2;

public final class k_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = t5.b_2.u(parcel);
        int versionCode = 0;
        f0_2 account = null;
        // Fields may arrive in any order. Absent fields leave 0 and null, and unknown field
        // numbers go to t5.b_2.t.
        while (parcel.dataPosition() < end) {
            int header = t5.b_2.o(parcel);
            switch (t5.b_2.l(header)) {
                case 1:
                    versionCode = t5.b_2.q(parcel, header);
                    break;
                case 2:
                    account = (f0_2) t5.b_2.e(parcel, header, f0_2.CREATOR);
                    break;
                default:
                    t5.b_2.t(parcel, header);
                    break;
            }
        }
        // t5.b_2.k is given the same end position before the object is built.
        t5.b_2.k(parcel, end);
        return new j_2(versionCode, account);
    }

    @Override
    public final Object[] newArray(int bufferSize) {
        return new j_2[bufferSize];
    }
}
