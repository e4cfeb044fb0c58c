/*
 * Parcelable holding two ints and an Intent, written as numbered fields 1 to 3 and read back by
 * its CREATOR, c_2.
 */
package j6;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class b_2 extends t5.a_2 {
    public static final Parcelable.Creator<b_2> CREATOR = new c_2();
    final int e;
    private int f;
    private Intent g;

    /**
     * Package-private, so outside j6 instances come from c_2 reading a parcel.
     */
    b_2(int versionCode, int resultCode, Intent data) {
        this.e = versionCode;
        this.f = resultCode;
        this.g = data;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = t5.c_2.a(parcel);
        // Field numbers must match the cases in c_2; flags are passed on to the Intent write.
        t5.c_2.h(parcel, 1, this.e);
        t5.c_2.h(parcel, 2, this.f);
        t5.c_2.l(parcel, 3, this.g, flags, false);
        t5.c_2.b(parcel, headerPosition);
    }
}
