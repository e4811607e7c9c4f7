/*
 * An Item that can pass between Android components as a Parcelable. writeToParcel writes id, text,
 * quickSwipeKey, categoryId and sortOrder in that fixed order, and the private Parcel constructor
 * reads them back in the same order. The copy constructor carries all five fields over, and
 * toString yields only the text.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableItem extends Item implements Parcelable {

    public static final Creator<ParcelableItem> CREATOR = new Creator<ParcelableItem>() {

        public ParcelableItem[] newArray(int size) {
            return new ParcelableItem[size];
        }

        public ParcelableItem createFromParcel(Parcel in) {
            return new ParcelableItem(in);
        }
    };

    public ParcelableItem() {

    }

    public ParcelableItem(Item item) {
        super(item.id, item.text, item.quickSwipeKey, item.categoryId, item.sortOrder);
    }


    public ParcelableItem(Long id, String text, String quickSwipeKey, String categoryId) {
        // The four-argument form leaves sortOrder to whatever Item's matching constructor sets.
        super(id, text, quickSwipeKey, categoryId);
    }

    public ParcelableItem(Long id, String text, String quickSwipeKey, String categoryId, int sortOrder) {
        super(id, text, quickSwipeKey, categoryId, sortOrder);
    }

    private ParcelableItem(Parcel in) {
        // These reads must match writeToParcel field for field; a field added there must be read
        // here at the same position.
        this.id = in.readLong();
        this.text = in.readString();
        this.quickSwipeKey = in.readString();
        this.categoryId = in.readString();
        this.sortOrder = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor, and sortOrder goes last as an int.
        dest.writeLong(this.id);
        dest.writeString(this.text);
        dest.writeString(this.quickSwipeKey);
        dest.writeString(this.categoryId);
        dest.writeInt(this.sortOrder);
    }

    @Override
    public String toString() {
        return text;
    }
}
