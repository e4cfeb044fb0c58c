/*
 * Rebuilds an h_2 from a parcel. It reads headers up to the end position returned by t5.b_2.u,
 * storing field 1 as the list and field 2 as the string.
 */
package j6;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class i_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = t5.b_2.u(parcel);
        ArrayList scopes = null;
        String name = null;
        // A field missing from the parcel leaves null in the new h_2, and any other field number
        // goes to t5.b_2.t without being stored.
        while (parcel.dataPosition() < end) {
            int header = t5.b_2.o(parcel);
            switch (t5.b_2.l(header)) {
                case 1:
                    scopes = t5.b_2.h(parcel, header);
                    break;
                case 2:
                    name = t5.b_2.f(parcel, header);
                    break;
                default:
                    t5.b_2.t(parcel, header);
                    break;
            }
        }
        t5.b_2.k(parcel, end);
        return new h_2(scopes, name);
    }

    @Override
    public final Object[] newArray(int bufferSize) {
        return new h_2[bufferSize];
    }
}
