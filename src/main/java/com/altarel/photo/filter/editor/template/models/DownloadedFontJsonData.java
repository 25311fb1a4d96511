/*
 * A serializable holder for the list of font classes read from downloaded font data.
 */
package com.altarel.photo.filter.editor.template.models;

import java.io.Serializable;
import java.util.List;

public class DownloadedFontJsonData implements Serializable {

    private List<FontClass> fonts;

    public List<FontClass> getFonts() {
        return fonts;
    }

    public void setFonts(List<FontClass> fontClass) {
        this.fonts = fontClass;
    }
}
