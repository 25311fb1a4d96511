/*
 * Maps between positions in a flattened expandable list and group/child coordinates. Each group
 * takes one header row, plus one row per item when its flag in expanded is set. Every method sums
 * these per-group row counts, so changing an expanded flag shifts every later flat index.
 */
package app.expandable;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class ExpandableFlatIndex {

    public List<? extends ExpandableGroup> groups;
    /**
     * One flag per group, indexed like groups; its length is fixed at the group count given to the
     * constructor.
     */
    public boolean [] expanded;

    public ExpandableFlatIndex(List<? extends ExpandableGroup> groups){
        this.groups = groups;
        expanded = new boolean[groups.size()];
        for(int i =0;i<groups.size();i++){
            expanded[i] = false;
        }
    }

    /**
     * Rows used by one group: 1 when collapsed, item count plus 1 when expanded.
     */
    private int getChildCount(int index){
        int val = 1;
        if(expanded[index]) {
            ExpandableGroup eg = groups.get(index);
            val = eg.getItemCount()+1;
        }
        return val;
    }

    public ExpandableGroup getGroup(ExpandableListPosition pos){
        return groups.get(pos.groupPos);
    }

// 특정 그룹의 플랫 인덱스를 반환한다.
    public int getFlatIndexOfGroup(ExpandableGroup group){
        // A group that is not in the list gives -1, so the loop does not run and 0 is returned.
        int val = groups.indexOf(group);
        int pos = 0;
        for(int i=0;i<val;i++){
            pos+=getChildCount(i);
        }
        return pos;
    }
    /**
     * Only groupPos is read, so the result is the flat index of the group's header row even for a
     * child position.
     */
    public int getFlatIndexOf(ExpandableListPosition pos){
        int val = pos.groupPos;
        int ret = 0;
        for(int i=0;i<val;i++){
            ret += getChildCount(i);
        }
        return ret;
    }

    public ExpandableListPosition getPositionAt(int i){

        // Example: group 0 is expanded with 2 items (3 rows) and group 1 is collapsed. Flat index
        // 2 leaves remaining 2 < 3, a child row with childPos 1. Flat index 3 drops to 0 at group
        // 1, its header row. An index at or past getFlatCount throws.
        int remaining = i;
        for(int index = 0;index<groups.size();index++){
            int count = getChildCount(index);
            // 2: 그룹 행, 1: 자식 행
            if(remaining == 0){
                return ExpandableListPosition.obtain(2, index, -1, i);
            }else if(remaining < count){
                return ExpandableListPosition.obtain(1, index, remaining-1, i);

            }
            remaining -= count;
        }
        throw new RuntimeException("Unknown state");
    }

    public int getFlatCount(){
        int flatCount = 0;
        for(int i=0;i<groups.size();i++){
            flatCount += getChildCount(i);
        }
        return flatCount;
    }
}
