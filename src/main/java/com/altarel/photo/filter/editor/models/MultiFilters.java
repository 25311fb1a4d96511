/*
 * Parcelable holder for a named list of Filters plus an optional FilterCreater.FilterType, so the
 * group can travel in an Android Parcel. writeToParcel and the Parcel constructor must handle the
 * same three values in the same order: the type's ordinal, the name, then the typed Filters list.
 * CREATOR is the entry point that rebuilds an instance from a Parcel.
 */
package com.altarel.photo.filter.editor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.altarel.photo.filter.editor.util.FilterCreater;

import java.util.ArrayList;

public class MultiFilters implements Parcelable {
    private FilterCreater.FilterType filterType;
    private ArrayList<Filters> filters;
    private String name;

    public MultiFilters() {
    }

    public ArrayList<Filters> getFilters() {
        return filters;
    }

    public void setFilters(ArrayList<Filters> filters) {
        this.filters = filters;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as -1, a value no ordinal can take because ordinals start at 0.
        // Since the ordinal is the enum's position, reordering FilterType constants changes which
        // type an earlier parcel restores.
        dest.writeInt(this.filterType == null ? -1 : this.filterType.ordinal());
        dest.writeString(this.name);
        dest.writeTypedList(this.filters);
    }

    protected MultiFilters(Parcel in) {
        int tmpFilterType = in.readInt();
        // Reverses the -1 marker; for example, a written 2 comes back as values()[2].
        this.filterType = tmpFilterType == -1 ? null : FilterCreater.FilterType.values()[tmpFilterType];
        this.name = in.readString();
        this.filters = in.createTypedArrayList(Filters.CREATOR);
    }

    public static final Parcelable.Creator<MultiFilters> CREATOR = new Parcelable.Creator<MultiFilters>() {
        @Override
        public MultiFilters createFromParcel(Parcel source) {
            return new MultiFilters(source);
        }

        @Override
        public MultiFilters[] newArray(int size) {
            return new MultiFilters[size];
        }
    };
}
