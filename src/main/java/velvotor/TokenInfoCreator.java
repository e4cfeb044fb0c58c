/*
 * Rebuilds a TokenInfo from a Parcel written by TokenInfo.writeToParcel. It reads field headers up
 * to the end position given by the object header, assigns fields by their number and skips any
 * number it does not know.
 */
package velvotor;

import android.os.Parcel;
import android.os.Parcelable;

import parcelio.ParcelReader;

public final class TokenInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int objectEnd = ParcelReader.readHeaderEnd(parcel);
        String name = null;
        // A field absent from the parcel keeps its default, so name stays null and value stays 0.
        int value = 0;
        // fields are read by id; unknown ids are skipped
        while (parcel.dataPosition() < objectEnd) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    name = ParcelReader.readString(parcel, header);
                    break;
                case 2:
                    value = ParcelReader.readInt(parcel, header);
                    break;
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        // Checks where reading stopped against objectEnd once the loop has finished.
        ParcelReader.ensureAtEnd(parcel, objectEnd);
        return new TokenInfo(name, value);
    }

    @Override
    public final Object[] newArray(int size) {
        // Typed array, so that the Parcelable framework gets TokenInfo[] and not Object[].
        return new TokenInfo[size];
    }
}
