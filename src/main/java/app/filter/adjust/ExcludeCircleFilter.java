package app.filter.adjust;

import app.editor.tools.VignetteFilter;

/**
 * The layer vignette: the circle filter of app.filter2 placed and sized by the vignette editor's
 * mask, darkening by the editor's amount outside the circle (or inside it when the inner side is
 * chosen).
 */
public class ExcludeCircleFilter extends app.filter2.ExcludeCircleFilter {
    public VignetteFilter editor;

    public ExcludeCircleFilter(VignetteFilter editor) {
        setSettings(editor);
    }

    public void setSettings(VignetteFilter editor) {
        this.editor = editor;
        setExcludeCirclePoint(editor.getMaskCenter());
        setExcludeCircleRadius(editor.getMaskSpread());
        setExcludeBlurSize(editor.getMaskOpacity());
        setOutside(editor.isOuter() == 1.0f);
        setBrightness(-editor.getAmount());
    }
}
