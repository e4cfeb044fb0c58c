/*
 * Rebuilds an l_2 by reading headers up to the end position returned by t5.b_2.u. Field 1 is kept
 * as the int, field 2 as a p5.b_2 and field 3 as an h0_2, each object read with its own CREATOR.
 */
package j6;

import android.os.Parcel;
import android.os.Parcelable;

import s5.h0_2;

public final class m_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = t5.b_2.u(parcel);
        int versionCode = 0;
        p5.b_2 connectionResult = null;
        h0_2 accountData = null;
        // Fields may arrive in any order. Missing ones stay 0 or null, and other field numbers go
        // to t5.b_2.t without being stored.
        while (parcel.dataPosition() < end) {
            int header = t5.b_2.o(parcel);
            switch (t5.b_2.l(header)) {
                case 1:
                    versionCode = t5.b_2.q(parcel, header);
                    break;
                case 2:
                    connectionResult = (p5.b_2) t5.b_2.e(parcel, header, p5.b_2.CREATOR);
                    break;
                case 3:
                    accountData = (h0_2) t5.b_2.e(parcel, header, h0_2.CREATOR);
                    break;
                default:
                    t5.b_2.t(parcel, header);
                    break;
            }
        }
        t5.b_2.k(parcel, end);
        // The constructor takes int, p5.b_2 and h0_2 in the same order as field numbers 1 to 3.
        return new l_2(versionCode, connectionResult, accountData);
    }

    @Override
    public final Object[] newArray(int bufferSize) {
        return new l_2[bufferSize];
    }
}
