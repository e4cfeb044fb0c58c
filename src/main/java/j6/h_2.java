/*
 * Parcelable holding a list and a string, written as fields 1 and 2 and read back by its CREATOR
 * i_2; e_2 reads one for call code 9.
 */
package j6;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class h_2 extends t5.a_2 {
    public static final Parcelable.Creator<h_2> CREATOR = new i_2();
    private final List e;
    private final String f;

    public h_2(List scopes, String name) {
        this.e = scopes;
        this.f = name;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = t5.c_2.a(parcel);
        // Field numbers 1 and 2 must match the cases in i_2.
        t5.c_2.o(parcel, 1, this.e, false);
        t5.c_2.m(parcel, 2, this.f, false);
        t5.c_2.b(parcel, headerPosition);
    }
}
