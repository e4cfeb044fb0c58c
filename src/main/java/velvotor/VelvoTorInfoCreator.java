/*
 * Rebuilds a VelvoTorInfo from a Parcel, reading headers up to the object end given by
 * readHeaderEnd. Field 1 becomes id and field 2 becomes scope, the numbers
 * VelvoTorInfo.writeToParcel uses, and any other field is skipped.
 */
package velvotor;

import android.os.Parcel;
import android.os.Parcelable;

import parcelio.ParcelReader;

public final class VelvoTorInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int objectEnd = ParcelReader.readHeaderEnd(parcel);
        // Either string stays null if its field is absent from the parcel.
        String scope = null;
        String id = null;
        // fields are read by id; unknown ids are skipped
        while (parcel.dataPosition() < objectEnd) {
            int header = ParcelReader.readHeader(parcel);
            // Field order in the parcel does not matter, because each header's number selects the
            // variable it fills.
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    id = ParcelReader.readString(parcel, header);
                    break;
                case 2:
                    scope = ParcelReader.readString(parcel, header);
                    break;
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        // Checks where reading stopped against objectEnd once the loop has finished.
        ParcelReader.ensureAtEnd(parcel, objectEnd);
        return new VelvoTorInfo(id, scope);
    }

    @Override
    public final Object[] newArray(int size) {
        // Typed array, so that the Parcelable framework gets VelvoTorInfo[] and not Object[].
        return new VelvoTorInfo[size];
    }
}
