/*
 * Groups the filters of one FilterType under a pack name so an expandable RecyclerView library can
 * show them, with Filter as the child item type. Both groups and items are Parcelable, but only
 * part of their state goes into a parcel. A group writes its base ExpandableGroup data plus the
 * ordinal of its filter type. Each item writes only its type ordinal and its name.
 */
package com.altarel.photo.filter.editor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.altarel.photo.filter.editor.util.FilterCreater;

import java.util.ArrayList;

public class Filters extends ExpandableGroup<Filters.Filter> {

	public static final Parcelable.Creator<Filters> CREATOR = new Parcelable.Creator<Filters>() {
		@Override
		public Filters createFromParcel(Parcel source) {

			return new Filters(source);
		}

		@Override
		public Filters[] newArray(int size) {

			return new Filters[size];
		}
	};
	private FilterCreater.FilterType filterType;
	private String label;
	/**
	 * A value of -1 means nothing is selected. Only the four-argument constructor changes it.
	 */
	private int selectedIndex = -1;
	public Filters(FilterCreater.FilterType filterType, String packName, String
			label) {
		// Starts with an empty item list. The real items are supplied later through setItems.
		super(packName, new ArrayList<Filter>());
		this.filterType = filterType;
		this.label = label;
	}

	public Filters(FilterCreater.FilterType filterType, String packName, String
			label, int selectedIndex) {
		super(packName, new ArrayList<Filter>());
		this.filterType = filterType;
		this.label = label;
		this.selectedIndex = selectedIndex;
	}

	/**
	 * Reads fields in the same order writeToParcel writes them: the base group data first, then
	 * the type ordinal, where -1 stands for null. The label and selectedIndex are not parcelled,
	 * so a restored group has a null label and a selectedIndex of -1.
	 */
	protected Filters(Parcel in) {
		super(in);
        int tmpFilterType = in.readInt();
        // Restoring by ordinal ties the parcel to the declaration order of the enum. If the
        // FilterType constants are reordered, a parcel written before the change restores the
        // wrong type.
        this.filterType = tmpFilterType == -1 ? null : FilterCreater.FilterType.values()[tmpFilterType];
    }

	public int getSelectedIndex() {

		return selectedIndex;
	}

	public ArrayList<Filter> getItems() {
		// The cast assumes the stored list is an ArrayList, which is what the constructors and
		// setItems supply.
		return (ArrayList<Filter>) super.getItems();
	}

	public String getLabel() {

		return label;
	}

	public String getGroupTitle() {

		return getTitle();
	}

	public FilterCreater.FilterType getFilterType() {
		return filterType;
	}

	public void setItems(ArrayList<Filter> boxItems) {
		super.setItems(boxItems);
	}

	public boolean isExpandable() {

        return false;
    }

    @Override
    public int describeContents() {

        return 0;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
        // Writes -1 for a null type so that the reading constructor can restore null.
        dest.writeInt(this.filterType == null ? -1 : this.filterType.ordinal());
    }

	public static class Filter implements Parcelable {
		public static final Creator<Filter> CREATOR = new Creator<Filter>() {
			@Override
			public Filter createFromParcel(Parcel in) {
				return new Filter(in);
			}

			@Override
			public Filter[] newArray(int size) {
				return new Filter[size];
			}
		};
        private FilterCreater.FilterType filterType;
        private String name; // Name of the filter.
        /**
         * index and subIndex stay at -1 unless the chosen constructor sets them, and neither value
         * is parcelled.
         */
        private int index = -1;
        private int subIndex = -1;
		public Filter(FilterCreater.FilterType filterType, String name, String id) {
			this.filterType = filterType;
			this.name = name;
		}

		public Filter(FilterCreater.FilterType filterType, String name, int index, String id) {
			this.filterType = filterType;
			this.name = name;
			this.index = index;
		}

		public Filter(FilterCreater.FilterType filterType, String name, int index, int subIndex, String id) {
			this.filterType = filterType;
			this.name = name;
			this.index = index;
			this.subIndex = subIndex;
		}

		/**
		 * Restores only filterType and name, in the order writeToParcel writes them. After
		 * unparcelling, index and subIndex are -1.
		 */
		protected Filter(Parcel in) {
			int tmpFilterType = in.readInt();
			this.filterType = tmpFilterType == -1 ? null : FilterCreater.FilterType.values()[tmpFilterType];
			this.name = in.readString();
		}

		public int getSubIndex() {
			return subIndex;
		}

		public int getIndex() {
			return index;
		}

		public String getName() {
			return name;
		}

		public FilterCreater.FilterType getFilterType() {
			return filterType;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.filterType == null ? -1 : this.filterType.ordinal());
			dest.writeString(this.name);
		}
	}
}
