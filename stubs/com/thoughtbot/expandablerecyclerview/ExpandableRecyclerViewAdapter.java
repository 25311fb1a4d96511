// Stands in for thoughtbot expandablerecyclerview's ExpandableRecyclerViewAdapter (see
// ExpandableGroup). The flat row index is the tree's copy of the library's ExpandableList
// (app.expandable.ExpandableFlatIndex); each group is one header row plus its children when expanded.
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.listeners.OnGroupClickListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

import app.expandable.ExpandableFlatIndex;
import app.expandable.ExpandableListPosition;

/**
 * Rows, binding and toggling all share one ExpandableFlatIndex. Unlike the library's adapter, this
 * stub has no onSaveInstanceState or onRestoreInstanceState, so expanded groups are not kept
 * across a restore.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnGroupClickListener {

    private static final int CHILD = 1;
    private static final int GROUP = 2;

    protected ExpandableFlatIndex expandableList;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.expandableList = new ExpandableFlatIndex(groups);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == GROUP) {
            GVH gvh = onCreateGroupViewHolder(parent, viewType);
            gvh.setOnGroupClickListener(this);
            return gvh;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandableListPosition pos = expandableList.getPositionAt(position);
        ExpandableGroup group = expandableList.getGroup(pos);
        if (pos.type == GROUP) {
            onBindGroupViewHolder((GVH) holder, position, group);
            if (isGroupExpanded(group)) {
                ((GVH) holder).expand();
            } else {
                ((GVH) holder).collapse();
            }
        } else {
            onBindChildViewHolder((CVH) holder, position, group, pos.childPos);
        }
    }

    @Override
    public int getItemCount() {
        return expandableList.getFlatCount();
    }

    @Override
    public int getItemViewType(int position) {
        return expandableList.getPositionAt(position).type;
    }

    /** Toggles the group whose header is at flatPos; true when it was expanded by this click. */
    @Override
    public boolean onGroupClick(int flatPos) {
        // The library's adapter also passes the click to a listener set through
        // setOnGroupClickListener and reports it to a GroupExpandCollapseListener; this stub has
        // neither, so a click only toggles the group.
        return toggleGroup(flatPos);
    }

    public boolean toggleGroup(int flatPos) {
        return toggleGroup(getGroup(flatPos));
    }

    public boolean toggleGroup(ExpandableGroup group) {
        if (isGroupExpanded(group)) {
            collapseGroup(group);
            return false;
        }
        expandGroup(group);
        return true;
    }

    public void expandGroup(ExpandableGroup group) {
        setExpanded(group, true);
    }

    public void collapseGroup(ExpandableGroup group) {
        setExpanded(group, false);
    }

    public boolean isGroupExpanded(int flatPos) {
        return isGroupExpanded(getGroup(flatPos));
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        int index = expandableList.groups.indexOf(group);
        return index >= 0 && expandableList.expanded[index];
    }

    public ExpandableGroup getGroup(int flatPos) {
        return expandableList.getGroup(expandableList.getPositionAt(flatPos));
    }

    public List<? extends ExpandableGroup> getGroups() {
        return expandableList.groups;
    }

    private void setExpanded(ExpandableGroup group, boolean expanded) {
        int index = expandableList.groups.indexOf(group);
        if (index < 0 || expandableList.expanded[index] == expanded) {
            return;
        }
        int header = expandableList.getFlatIndexOfGroup(group);
        expandableList.expanded[index] = expanded;
        notifyItemChanged(header);
        if (expanded) {
            notifyItemRangeInserted(header + 1, group.getItemCount());
        } else {
            notifyItemRangeRemoved(header + 1, group.getItemCount());
        }
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);
}
