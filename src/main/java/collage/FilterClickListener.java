/*
 * Handles taps on the aspect chips built by FilterAdapter, reading the chip's Filters.Filter from
 * its tag. For the seven aspect types it records the type as both selectedType and aspectType and
 * sets the drawing view's width:height ratio; for example, COLLAGE_4_3 gives setAspectRatio(4, 3).
 * The five rotate and flip types change nothing. Any other type becomes selectedType and goes
 * through applyFilter. Every path ends by rebinding the list so the highlight follows
 * selectedType.
 */
package collage;

import android.view.View;

import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.util.FilterCreater;

class FilterClickListener implements View.OnClickListener {
    final FilterAdapter adapter;

    FilterClickListener(FilterAdapter filterAdapter) {
        this.adapter = filterAdapter;
    }

    @Override
    public void onClick(View v) {
        // The tag is set in FilterAdapter.bindViewHolder; a view without it would throw
        // NullPointerException on the next line.
        final Filters.Filter filter = (Filters.Filter) v.getTag();
        switch (filter.getFilterType()) {

            case COLLAGE_1_1:
                adapter.collageTool.selectedType = ((Filters.Filter) v.getTag()).getFilterType();
                adapter.collageTool.aspectType = FilterCreater.FilterType.COLLAGE_1_1;
                // collageView is used without a null check, so the drawing view must exist before
                // aspect chips are tapped.
                adapter.collageTool.collageView.setAspectRatio(1, 1);
                break;
            case COLLAGE_5_4  :
                adapter.collageTool.selectedType = ((Filters.Filter) v.getTag()).getFilterType();
                adapter.collageTool.aspectType = FilterCreater.FilterType.COLLAGE_5_4;
                adapter.collageTool.collageView.setAspectRatio(5, 4);
                break;
            case COLLAGE_4_3  :
                adapter.collageTool.selectedType = ((Filters.Filter) v.getTag()).getFilterType();
                adapter.collageTool.aspectType = FilterCreater.FilterType.COLLAGE_4_3;
                adapter.collageTool.collageView.setAspectRatio(4, 3);
                break;
            case COLLAGE_3_2  :
                adapter.collageTool.selectedType = ((Filters.Filter) v.getTag()).getFilterType();
                adapter.collageTool.aspectType = FilterCreater.FilterType.COLLAGE_3_2;
                adapter.collageTool.collageView.setAspectRatio(3, 2);
                break;
            case COLLAGE_7_4  :
                adapter.collageTool.selectedType = ((Filters.Filter) v.getTag()).getFilterType();
                adapter.collageTool.aspectType = FilterCreater.FilterType.COLLAGE_7_4;
                adapter.collageTool.collageView.setAspectRatio(7, 4);
                break;
            case COLLAGE_16_9 :
                adapter.collageTool.selectedType = ((Filters.Filter) v.getTag()).getFilterType();
                adapter.collageTool.aspectType = FilterCreater.FilterType.COLLAGE_16_9;
                adapter.collageTool.collageView.setAspectRatio(16, 9);
                break;
            case COLLAGE_FB   :
                adapter.collageTool.selectedType = ((Filters.Filter) v.getTag()).getFilterType();
                adapter.collageTool.aspectType = FilterCreater.FilterType.COLLAGE_FB;
                adapter.collageTool.collageView.setAspectRatio(47, 20);
                break;


            // The empty blocks fall through to the break below, so the five transform types skip
            // the tool entirely and only trigger the rebind.
            case TRANSFORM_ROTATE_LEFT: {
            }
            case TRANSFORM_ROTATE: {
            }
            case TRANSFORM_ROTATE_RIGHT: {
            }
            case TRANSFORM_FLIP_HORIZONTAL: {
            }
            case TRANSFORM_FLIP_VERTICAL: {
            }
            break;
            // Unlisted types are stored as the selection and go through applyFilter, which ends in
            // refreshCollage.
            default:
                adapter.collageTool.selectedType = ((Filters.Filter) v.getTag()).getFilterType();
                adapter.applyFilter(adapter.collageTool.selectedType);
                break;
        }
        adapter.countedAdapter.notifyDataSetChanged();
    }
}
