/*
 * A plain value of an id, a name and an optional description that Android can pass in a Parcel.
 * writeToParcel writes the three fields in a fixed order, and the Parcel constructor reads them
 * back in that same order, so the two must always change together.
 */
package ua.com.calvino.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Named item with an id (tag, brand, procedure); passed between screens as a Parcelable.
 */
public class Entity implements Parcelable {

    public int id;
    public String name;
    public String description;

    public Entity(int id, String name) {
        // The description stays null; writeString and readString carry a null string through the
        // Parcel unchanged.
        this(id, name, null);
    }

    public Entity(int id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    protected Entity(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
    }

    public static final Creator<Entity> CREATOR = new Creator<Entity>() {
        @Override
        public Entity createFromParcel(Parcel in) {
            return new Entity(in);
        }

        @Override
        public Entity[] newArray(int size) {
            return new Entity[size];
        }
    };
}
