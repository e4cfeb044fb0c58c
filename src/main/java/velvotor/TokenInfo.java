/*
 * An immutable name and value pair that writes itself to a Parcel as numbered fields, with name as
 * field 1 and value as field 2, between beginObject and finishObject. TokenInfoCreator reads the
 * same numbers back, so the two files must keep them in step.
 */
package velvotor;

import android.os.Parcel;
import android.os.Parcelable;

import parcelio.ParcelWriter;
import parcelio.ParcelableBase;

public final class TokenInfo extends ParcelableBase {

    public static final Parcelable.Creator<TokenInfo> CREATOR = new TokenInfoCreator();

    private final String name;
    private final int value;

    public TokenInfo(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public final String getName() {
        return name;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The start position returned here is handed to finishObject, which closes this object's
        // header.
        int headerStart = ParcelWriter.beginObject(dest);
        ParcelWriter.writeString(dest, 1, this.name, false);
        ParcelWriter.writeInt(dest, 2, this.value);
        ParcelWriter.finishObject(dest, headerStart);
    }
}
