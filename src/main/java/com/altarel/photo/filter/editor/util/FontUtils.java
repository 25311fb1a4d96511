/*
 * Supplies Typefaces both for the app's own UI text and for template fonts chosen by name. UI
 * fonts come from fixed Lato assets: each is loaded into a static field on first use and then
 * reused by the apply methods and getters. applyDefaultFontToViews and applyFontToViews walk a
 * view tree and hand each TextView to those apply methods. Template fonts are loaded from a folder
 * under the images directory or from bundled assets by loadFont, loadFontFromAsset and
 * loadFontFromFile. All three share fontCache, so a font is built once per key until evictFont
 * removes it.
 */
package com.altarel.photo.filter.editor.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.managers.StoragePaths;

import com.altarel.photo.filter.editor.constants.Constants;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class FontUtils
{
    public static enum Fonts
    {
        CUSTOM_FONT_BOLD,
        CUSTOM_FONT_LIGHT,
        CUSTOM_FONT_MEDIUM,
        CUSTOM_FONT_REGULAR,
        CUSTOM_FONT_SEMIBOLD
    }

    /**
     * Fixed to semibold, so applyDefaultFont always takes its last branch.
     */
    private static final Fonts defaultFont = Fonts.CUSTOM_FONT_SEMIBOLD;
    /**
     * Lazily loaded UI typefaces. getBoldFont, getRegularFont and getSemiboldFont return null
     * until the matching apply method has run once.
     */
    private static Typeface boldFont = null;
    private static Typeface lightFont = null;
    private static Typeface mediumFont = null;
    private static Typeface regularFont = null;
    private static Typeface semiboldFont = null;

    /**
     * Shared by all three template loaders. Keys are font names or file paths, and only successful
     * loads are stored.
     */
    private static Map<String, Typeface> fontCache = new HashMap<>();

    public static void init()
    {

    }

    public static Typeface getBoldFont()
    {
        return boldFont;
    }

    /**
     * Builds the on-disk location for a template font without checking that the font exists, and
     * creates the folder if it is missing. The name is URL-encoded, so "Open Sans" becomes
     * "Open+Sans" and a slash becomes "%2F", which keeps the name to one path segment.
     */
    public static File getFontFile(String fontName)
    {
        fontName = URLEncoder.encode(fontName);
        String filePath = StoragePaths.getInstance().getImagesDir() + "/template/font";
        File file = new File(filePath);
        if (!file.exists())
        {
            file.mkdirs();
        }
        file = new File(file, fontName);
        return file;
    }

    public static Typeface getRegularFont()
    {
        return regularFont;
    }

    public static Typeface getSemiboldFont()
    {
        return semiboldFont;
    }

    /**
     * Caches by the exact path string. Any exception from createFromFile reaches the caller and
     * leaves nothing cached, so the next call retries.
     */
    public static Typeface loadFontFromFile(String path)
    {
        Typeface font = null;
        if (fontCache.get(path) != null)
        {
            return fontCache.get(path);
        }
        font = Typeface.createFromFile(path);
        fontCache.put(path, font);
        return font;
    }

    /**
     * Looks in assets for template/<name>.ttf first. If that throws and the name lacks "-Regular",
     * it retries with template/<name>-Regular.ttf, so "Lobster" tries Lobster.ttf and then
     * Lobster-Regular.ttf. A hit from either path is cached under the name as passed, and null is
     * returned when both fail.
     */
    public static Typeface loadFontFromAsset(String fontName)
    {
        Typeface font = null;
        if (fontCache.get(fontName) != null)
        {
            return fontCache.get(fontName);
        }
        try
        {
            font = Typeface.createFromAsset(BaseApplication.getInstance().getAssets(), "template/" + fontName + ".ttf");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                if (!fontName.contains("-Regular"))
                {
                    font = Typeface.createFromAsset(BaseApplication.getInstance().getAssets(), "template/" +
                            fontName + "-Regular" + ".ttf");
                }
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
        if (font != null)
        {
            fontCache.put(fontName, font);
        }
        return font;
    }

    /**
     * Resolves a template font name in stages and caches the first success under the name as
     * given. The order is: cache, file for the name, file with underscores removed, cached or
     * on-disk "<name>-Regular", then the file for the part before the first underscore. Example
     * "Roboto_Bold": Roboto_Bold is missing, RobotoBold is missing and throws, Roboto_Bold-Regular
     * is missing, so Roboto is loaded and stored as Roboto_Bold. The result is null when every
     * stage fails.
     */
    public static Typeface loadFont(String fontName)
    {
        Typeface font = null;
        if (fontCache.get(fontName) != null)
        {
            return fontCache.get(fontName);
        }
        try
        {
            if (getFontFile(fontName).exists())
            {
                font = Typeface.createFromFile(getFontFile(fontName));
            }
            else
            {
                String strippedName = fontName.replace("_", "");
                // A hit on the stripped name returns at once and is not also cached under the
                // original name.
                if (fontCache.containsKey(strippedName))
                {
                    return fontCache.get(strippedName);
                }
                // a missing file throws here and falls back to the "-Regular" variant below
                font = Typeface.createFromFile(getFontFile(strippedName));
            }
        }
        catch (Exception e)
        {
            // Reached whenever an earlier attempt throws, including a file that exists at the
            // first step but cannot be decoded.
            try
            {
                e.printStackTrace();
                if (fontCache.containsKey(fontName + "-Regular"))
                {
                    return fontCache.get(fontName + "-Regular");
                }
                File file = getFontFile(fontName + "-Regular");
                if (file.exists())
                {
                    font = Typeface.createFromFile(file);
                }
                else
                {
                    String[] fontNames = fontName.split("_");
                    // Only names containing an underscore get the first-segment fallback. If that
                    // file is also missing, the throw lands in the inner catch and the method
                    // returns null.
                    if (fontNames.length > 1)
                    {
                        font = Typeface.createFromFile(getFontFile(fontNames[0]));
                    }
                }
            }
            catch (Exception e2)
            {
                e2.printStackTrace();
            }
        }
        if (font != null)
        {
            fontCache.put(fontName, font);
        }
        return font;
    }

    /**
     * Removes only the exact key. The same font cached under another key, such as a path or a
     * different spelling of the name, stays cached.
     */
    public static void evictFont(String fontName)
    {
        if (fontCache != null)
        {
            if (fontCache.containsKey(fontName))
            {
                fontCache.remove(fontName);
            }
        }
    }

    public static void applyDefaultFont(Context context, int textSize, TextView... textViews)
    {
        if (defaultFont == Fonts.CUSTOM_FONT_BOLD)
        {
            applyBoldFont(context, textSize, textViews);
        }
        else if (defaultFont == Fonts.CUSTOM_FONT_LIGHT)
        {
            applyLightFont(context, textSize, textViews);
        }
        else if (defaultFont == Fonts.CUSTOM_FONT_MEDIUM)
        {
            applyMediumFont(context, textSize, textViews);
        }
        else if (defaultFont == Fonts.CUSTOM_FONT_REGULAR)
        {
            applyRegularFont(context, textSize, textViews);
        }
        else if (defaultFont == Fonts.CUSTOM_FONT_SEMIBOLD)
        {
            applySemiboldFont(context, textSize, textViews);
        }
    }

    /**
     * Applies one of the five UI fonts to the given views. A null fontType matches no branch and
     * leaves the views unchanged.
     */
    public static void applyFont(Context context, Fonts fontType, TextView... textViews)
    {
        int fontSize = Constants.defaultTextSize;
        if (fontType == Fonts.CUSTOM_FONT_BOLD)
        {
            applyBoldFont(context, fontSize, textViews);
        }
        else if (fontType == Fonts.CUSTOM_FONT_LIGHT)
        {
            applyLightFont(context, fontSize, textViews);
        }
        else if (fontType == Fonts.CUSTOM_FONT_MEDIUM)
        {
            applyMediumFont(context, fontSize, textViews);
        }
        else if (fontType == Fonts.CUSTOM_FONT_REGULAR)
        {
            applyRegularFont(context, fontSize, textViews);
        }
        else if (fontType == Fonts.CUSTOM_FONT_SEMIBOLD)
        {
            applySemiboldFont(context, fontSize, textViews);
        }
    }

    /**
     * Recurses depth first. Each call has its own try, so an exception on one child is printed
     * while its siblings are still processed. Views that are neither ViewGroups nor TextViews are
     * left alone, and TextView subclasses such as Button and EditText are styled too.
     */
    public static void applyDefaultFontToViews(Context context, View view)
    {
        try
        {
            if (view instanceof ViewGroup)
            {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++)
                {
                    applyDefaultFontToViews(context, viewGroup.getChildAt(i));
                }
            }
            else if (view instanceof TextView)
            {
                TextView textView = (TextView) view;
                applyDefaultFont(context, Constants.defaultTextSize, textView);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same walk as applyDefaultFontToViews, but with the font type chosen by the caller.
     */
    public static void applyFontToViews(Context context, Fonts fontType, View view)
    {
        try
        {
            if (view instanceof ViewGroup)
            {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++)
                {
                    applyFontToViews(context, fontType, viewGroup.getChildAt(i));
                }
            }
            else if (view instanceof TextView)
            {
                TextView textView = (TextView) view;
                applyFont(context, fontType, textView);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Loads the asset on the first call and reuses it afterwards. If createFromAsset throws, the
     * field stays null, no view is changed and the next call retries.
     */
    public static void applyBoldFont(Context context, int textSize, TextView... textViews)
    {
        if (boldFont == null)
        {
            boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bold.ttf");
        }
        for (TextView textView : textViews)
        {
            textView.setTypeface(boldFont);
        }
    }

    public static void applyLightFont(Context context, int textSize, TextView... textViews)
    {
        if (lightFont == null)
        {
            lightFont = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Light.ttf");
        }
        for (TextView textView : textViews)
        {
            textView.setTypeface(lightFont);
        }
    }

    public static void applyMediumFont(Context context, int textSize, TextView... textViews)
    {
        if (mediumFont == null)
        {
            // Reads the same Lato-Regular asset as applyRegularFont but keeps its own Typeface
            // instance in mediumFont.
            mediumFont = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
        }
        for (TextView textView : textViews)
        {
            textView.setTypeface(mediumFont);
        }
    }

    public static void applyRegularFont(Context context, int textSize, TextView... textViews)
    {
        if (regularFont == null)
        {
            regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
        }
        for (TextView textView : textViews)
        {
            textView.setTypeface(regularFont);
        }
    }

    public static void applySemiboldFont(Context context, int textSize, TextView... textViews)
    {
        if (semiboldFont == null)
        {
            semiboldFont = Typeface.createFromAsset(context.getAssets(), "fonts/lato_semi_bold.ttf");
        }
        for (TextView textView : textViews)
        {
            textView.setTypeface(semiboldFont);
        }
    }
}
