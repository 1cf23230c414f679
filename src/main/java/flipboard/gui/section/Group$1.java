package flipboard.gui.section;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back the groups a section saved with its state.
 */
final class Group$1 implements Parcelable.Creator<Group> {

    @Override
    public final Group createFromParcel(Parcel source) {
        return Group.readFromParcel(source);
    }

    @Override
    public final Group[] newArray(int size) {
        return new Group[size];
    }
}
