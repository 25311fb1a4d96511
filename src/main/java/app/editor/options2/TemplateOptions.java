/*
 * Static shortcuts that cast the given activity to TemplateActivity and open either the gallery
 * picker or the template store for one option type, passing the controller through.
 */
package app.editor.options2;

import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.template.view.TemplateActivity;
import com.altarel.photo.filter.editor.util.FilterCreater;

import app.template.TemplateController;

public class TemplateOptions {

    /**
     * Forwards both flags unchanged to the gallery picker; a non-TemplateActivity argument fails
     * the cast with ClassCastException.
     */
    public static void launchTemplate(PhotoEditorBaseActivity activity, TemplateController controller, boolean isBackgroundMode, boolean isBitmap) {
        ((TemplateActivity)activity).openGalleryPicker(controller, isBackgroundMode, isBitmap);
    }

    /**
     * Each store shortcut differs only in the OptionType it passes to openTemplateStore.
     */
    public static void openStickers(PhotoEditorBaseActivity activity, TemplateController controller) {
        ((TemplateActivity)activity).openTemplateStore(FilterCreater.OptionType.TEMPLATE_STICKER, controller);
    }

    public static void openIllustrations(PhotoEditorBaseActivity activity, TemplateController controller) {
        ((TemplateActivity)activity).openTemplateStore(FilterCreater.OptionType.TEMPLATE_ILLUSTRATIONS, controller);
    }

    public static void openShapes(PhotoEditorBaseActivity activity, TemplateController controller) {
        ((TemplateActivity)activity).openTemplateStore(FilterCreater.OptionType.TEMPLATE_SHAPE, controller);
    }

    public static void openText(PhotoEditorBaseActivity activity, TemplateController controller) {
        ((TemplateActivity)activity).openTemplateStore(FilterCreater.OptionType.TEMPLATE_TEXT, controller);
    }

    /**
     * Opens the same store entry point as the other shortcuts, with FONT_STORE as the option type.
     */
    public static void openFontStore(PhotoEditorBaseActivity activity, TemplateController controller) {
        ((TemplateActivity)activity).openTemplateStore(FilterCreater.OptionType.FONT_STORE, controller);
    }
}
