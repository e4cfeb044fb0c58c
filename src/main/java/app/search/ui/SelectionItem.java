/*
 * Parcelable pair of a row type and an id, which the search list uses for its checked rows.
 * writeToParcel writes the type and then the id, and the Parcel constructor reads them back in the
 * same order, so the two methods must change together.
 */
package app.search.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectionItem implements Parcelable {
    private int type;
    private long id;

    SelectionItem(int type, long id) {
        this.type = type;
        this.id = id;
    }

    protected SelectionItem(Parcel in) {
        type = in.readInt();
        id = in.readLong();
    }

    public static final Parcelable.Creator<SelectionItem> CREATOR = new Parcelable.Creator<SelectionItem>() {
        @Override
        public SelectionItem createFromParcel(Parcel in) {
            return new SelectionItem(in);
        }

        @Override
        public SelectionItem[] newArray(int size) {
            return new SelectionItem[size];
        }
    };

    public long getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return type;
    }

    /**
     * Equality and hash use only the id, so two items with the same id but different types count
     * as one; the hash folds the high 32 bits into the low ones.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof SelectionItem && ((SelectionItem) obj).getId() == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeLong(id);
    }
}
