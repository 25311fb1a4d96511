/*
 * Host side of filter editing. It answers visible and enabled queries for a Filters model, builds
 * a GPUImageFilter from a FilterCreater.FilterType, and receives progress updates with an isUser
 * flag.
 */
package app.callback;

import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.util.FilterCreater;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public interface FilterHost {
    boolean isFilterVisible(Filters model);

    boolean isFilterEnabled(Filters filter);

    GPUImageFilter createFilter(FilterCreater.FilterType filterType);

    void onFilterUpdated(Filters filter, int progress, boolean isUser);
}
