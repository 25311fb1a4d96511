/*
 * Works like RemoveBgFilter in every respect except that it reports the video background option
 * type.
 */
package filter;

import com.altarel.photo.filter.editor.util.FilterCreater;

public class VideoBgFilter extends RemoveBgFilter{

    @Override
    public FilterCreater.OptionType getOptionType() {
        return FilterCreater.OptionType.P_VIDEO_BG;
    }
}
