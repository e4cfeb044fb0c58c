package velvotor;

import android.os.Parcel;
import android.os.Parcelable;

import parcelio.ParcelWriter;
import parcelio.ParcelableBase;

/**
 * Parcelable pair written as numbered fields, id as 1 and scope as 2. VelvoTorInfoCreator must use
 * the same numbers.
 */
public final class VelvoTorInfo extends ParcelableBase {

    public static final Parcelable.Creator<VelvoTorInfo> CREATOR = new VelvoTorInfoCreator();

    private final String id;
    private final String scope;

    public VelvoTorInfo(String id, String scope) {
        this.id = id;
        this.scope = scope;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // headerStart must be handed to finishObject, which closes the object that the reader
        // later bounds with readHeaderEnd.
        int headerStart = ParcelWriter.beginObject(dest);
        ParcelWriter.writeString(dest, 1, this.id, false);
        ParcelWriter.writeString(dest, 2, this.scope, false);
        ParcelWriter.finishObject(dest, headerStart);
    }
}
