package app.editor.tools;

import static org.junit.Assert.assertEquals;

import com.altarel.photo.filter.editor.util.FilterCreater.OptionType;

import org.junit.Test;

/** The rows that HueSatLumFilter uploads as satArray and lumArray hold the channel of their name. */
public class HslEditorTest {

    @Test
    public void saturationAndLuminanceRowsHoldTheirOwnValues() {
        HslEditor editor = HslEditor.create();
        editor.setValue(OptionType.GREEN, OptionType.SATURATION, 40);
        editor.setValue(OptionType.GREEN, OptionType.LUMINANCE, -20);
        assertEquals(0.4f, editor.getSaturations()[3], 1e-6f);
        assertEquals(-0.2f, editor.getLuminances()[3], 1e-6f);
    }
}
