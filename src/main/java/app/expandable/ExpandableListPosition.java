/*
 * Holds one row position of an expandable list: row type, group index, child index and flat index.
 * obtain is the only way to create one. It reuses an instance from a shared static pool when one
 * is there, otherwise allocates, and then overwrites all four fields. equals and hashCode compare
 * those same four fields.
 */
package app.expandable;

import java.util.ArrayList;

public class ExpandableListPosition {
    /**
     * Static and shared by every caller; it is only touched inside a block synchronized on the
     * list itself.
     */
    private static ArrayList<ExpandableListPosition> pool =
            new ArrayList<ExpandableListPosition>(5);

    public int childPos;
    public int groupPos;

    /**
     * Package-private, unlike the other fields, yet it still takes part in equals and hashCode.
     */
    int flatListPos;

    public int type;

    private ExpandableListPosition() {
    }

    private static ExpandableListPosition obtainInstance() {
        synchronized (pool) {
            if (pool.size() > 0) {
                // Takes the first pooled instance and clears it before reuse; when the pool is
                // empty, allocation happens after the lock is released.
                ExpandableListPosition pos = pool.remove(0);
                pos.reset();
                return pos;
            }
        }

        return new ExpandableListPosition();
    }

    public static ExpandableListPosition obtain(int type, int groupPos, int childPos,
                                                int flatListPos) {
        ExpandableListPosition pos = obtainInstance();
        pos.type = type;
        pos.groupPos = groupPos;
        pos.childPos = childPos;
        pos.flatListPos = flatListPos;
        return pos;
    }

    private void reset() {
        groupPos = 0;
        childPos = 0;
        flatListPos = 0;
        type = 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExpandableListPosition that = (ExpandableListPosition) o;

        if (childPos != that.childPos) return false;
        if (groupPos != that.groupPos) return false;
        if (flatListPos != that.flatListPos) return false;
        return type == that.type;

    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, so equal positions always hash
        // alike.
        int result = groupPos;
        result = 31 * result + childPos;
        result = 31 * result + flatListPos;
        result = 31 * result + type;
        return result;
    }

    @Override
    public String toString() {
        return "ExpandableListPosition{" +
                "groupPos=" + groupPos +
                ", childPos=" + childPos +
                ", flatListPos=" + flatListPos +
                ", type=" + type +
                '}';
    }
}
