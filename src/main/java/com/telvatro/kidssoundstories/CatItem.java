/*
 * Immutable pair of a numeric id and a display name that can be written to and rebuilt from a
 * Parcel. The field order must match both ways: writeToParcel writes id then name, and the Parcel
 * constructor reads them back in that order through readId and readName, which Java evaluates left
 * to right. equals and hashCode use both fields, so two items with the same id but different names
 * are not equal.
 */
package com.telvatro.kidssoundstories;

import kotlin.jvm.internal.Intrinsics;

import android.os.Parcel;
import android.os.Parcelable;

public final class CatItem implements Parcelable {

    public static final Companion Companion = new Companion();

    public static final class Companion { private Companion() { } }

    public final int getId() {
        return id;
    }

    private final String name;

    public final String getName() {
        return this.name;
    }

    /**
     * The intrinsic throws on a null name, so the name field is never null.
     */
    public CatItem(int id, String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.id = id;
        this.name = name;
    }

    private static int readId(final Parcel source) {
        Intrinsics.checkParameterIsNotNull(source, "source");
        return source.readInt();
    }

    private static String readName(final Parcel source) {
        // A null string read from the Parcel fails this check and throws instead of giving a null
        // name.
        String readString = source.readString();
        Intrinsics.checkExpressionValueIsNotNull(readString, "source.readString()");
        return readString;
    }

    public CatItem(Parcel source) {
        this(readId(source), readName(source));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CatItem) {
                CatItem itemCat = (CatItem) other;
                if (this.id == itemCat.id) {
                    if (Intrinsics.areEqual(this.name, itemCat.name)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // For id 2 and name "ab": 2 * 31 = 62, plus "ab".hashCode() of 3105, gives 3167.
        int hash = this.id * 31;
        if (this.name != null) {
            hash = hash + this.name.hashCode();
        }
        return hash;
    }

    @Override
    public String toString() {
        return "CatItem(id=" + this.id + ", name=" + this.name + ")";
    }

    private final int id;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkParameterIsNotNull(dest, "dest");
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    static {
        // Android finds this public static CREATOR field by name to rebuild CatItem objects and
        // arrays from a Parcel.
        CREATOR = new Creator<CatItem>() {
            @Override
            public CatItem createFromParcel(Parcel source) {
                Intrinsics.checkParameterIsNotNull(source, "source");
                return new CatItem(source);
            }
            @Override
            public CatItem[] newArray(int size) {
                return new CatItem[size];
            }
        };
    }

    public static final Parcelable.Creator<CatItem> CREATOR;

}
