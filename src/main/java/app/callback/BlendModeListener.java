/*
 * Reports which FilterCreater.BlendModes value was picked, through one method.
 */
package app.callback;

import com.altarel.photo.filter.editor.util.FilterCreater;

public interface BlendModeListener {
    void onBlendModeSelected(FilterCreater.BlendModes blendMode);
}
