/*
 * Rebuilds a b_2 from a parcel. It reads headers up to the end position returned by t5.b_2.u and
 * dispatches on the field number each header yields.
 */
package j6;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class c_2 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = t5.b_2.u(parcel);
        int versionCode = 0;
        int resultCode = 0;
        Intent data = null;
        // Fields may come in any order. An absent field keeps its default of 0 or null, and any
        // other field number goes to t5.b_2.t without being stored.
        while (parcel.dataPosition() < end) {
            int header = t5.b_2.o(parcel);
            switch (t5.b_2.l(header)) {
                case 1:
                    versionCode = t5.b_2.q(parcel, header);
                    break;
                case 2:
                    resultCode = t5.b_2.q(parcel, header);
                    break;
                case 3:
                    data = (Intent) t5.b_2.e(parcel, header, Intent.CREATOR);
                    break;
                default:
                    t5.b_2.t(parcel, header);
                    break;
            }
        }
        // t5.b_2.k is given the same end position before the object is built.
        t5.b_2.k(parcel, end);
        return new b_2(versionCode, resultCode, data);
    }

    @Override
    public final Object[] newArray(int bufferSize) {
        return new b_2[bufferSize];
    }
}
