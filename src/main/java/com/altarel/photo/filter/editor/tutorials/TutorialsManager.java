/*
 * Maps editor drawer items and tutorial mode strings to the Type enum, and opens the matching
 * tutorial video. A single shared instance holds a list of TutorialInfo records. The first
 * getTutorial call made while that list is non-null indexes it into tutorialsByType, keyed by Type
 * name. getTypeForToolId turns a drawer menu id into a Type, and hasTutorialForToolId and
 * hasTutorial pair that lookup with getTutorial. openTutorial resolves the record and plays it
 * either in YoutubeActivity or in a custom tab on the current screen. While the list is null every
 * lookup yields null, so both has-checks are false and openTutorial does nothing.
 */
package com.altarel.photo.filter.editor.tutorials;

import android.content.Context;
import android.content.Intent;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.SettingsBaseActivity;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.models.TutorialInfo;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.youtube.YoutubeActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class TutorialsManager
{
    /**
     * Index from Type.name() to the tutorial for that type. It stays null until getTutorial first
     * runs with the list present, and after that it is never rebuilt, so later changes to the list
     * are not reflected in it.
     */
    private HashMap<String, TutorialInfo> tutorialsByType;

    /**
     * Tutorial categories. indexTutorials maps a mode string to every constant except DESIGN, so
     * no entry is ever stored under DESIGN even though getTypeForToolId can return it.
     */
    public enum Type
    {
        FILTER,
        ARTISTIC,
        SMOOTH,
        SHARPEN,
        SPOT,
        TEETH,
        HAIR,
        TEXT,
        STICKERS,
        DOODLE,
        COLLAGE,
        FRAMES,
        EFFECTS,
        COLORMIX,
        BLEND,
        CUTOUT,
        OBJECT,
        SPLASH,
        TRANSFORM,
        ADJUSTMENT,
        FOCUS,
        POINT,
        BRUSH,
        VIGNETTE,
        REFINE,
        RESHAPE,
        PERSPECTIVE,
        CURVE,
        LEVEL,
        BALANCE,
        ERASER,
        BACKDROP,
        SHAPE,
        DUO,
        DESIGN,
        FREESTYLE
    }

    /**
     * Created on the first getInstance call; every later call returns this same object.
     */
    private static TutorialsManager instance;
    /**
     * Records the index is built from. While this is null, getTutorial returns null without
     * indexing and without touching its argument.
     */
    private ArrayList<TutorialInfo> tutorials = null;

    public static TutorialsManager getInstance()
    {
        if (instance == null)
        {
            instance = new TutorialsManager();
        }

        return instance;
    }

    /**
     * Fills tutorialsByType by comparing each record's mode, ignoring case, with a fixed set of
     * strings and storing the record under the matching Type name. A mode that matches none is
     * skipped, and so is a null mode, because equalsIgnoreCase(null) is false. When two records
     * share a mode, the later one in the list wins, since put overwrites the earlier entry.
     */
    private void indexTutorials()
    {
        // A fresh map on each call, so no entry from an earlier index can survive.
        tutorialsByType = new HashMap<>();
        for (int i = 0; i < tutorials.size(); i++)
        {
            TutorialInfo tutorialInfo = tutorials.get(i);
            String mode = tutorialInfo.getMode();

            if ("filter".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.FILTER.name(), tutorialInfo);
            }
            else if ("artistic".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.ARTISTIC.name(), tutorialInfo);
            }
            else if ("smooth".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.SMOOTH.name(), tutorialInfo);
            }
            else if ("sharpen".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.SHARPEN.name(), tutorialInfo);
            }
            else if ("spot".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.SPOT.name(), tutorialInfo);
            }
            else if ("teeth".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.TEETH.name(), tutorialInfo);
            }
            else if ("hair".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.HAIR.name(), tutorialInfo);
            }
            else if ("text".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.TEXT.name(), tutorialInfo);
            }
            else if ("stickers".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.STICKERS.name(), tutorialInfo);
            }
            else if ("doodle".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.DOODLE.name(), tutorialInfo);
            }
            else if ("collage".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.COLLAGE.name(), tutorialInfo);
            }
            else if ("frames".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.FRAMES.name(), tutorialInfo);
            }
            else if ("effects".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.EFFECTS.name(), tutorialInfo);
            }
            else if ("color mix".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.COLORMIX.name(), tutorialInfo);
            }
            else if ("blend".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.BLEND.name(), tutorialInfo);
            }
            else if ("cutout".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.CUTOUT.name(), tutorialInfo);
            }
            else if ("object".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.OBJECT.name(), tutorialInfo);
            }
            else if ("splash".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.SPLASH.name(), tutorialInfo);
            }
            else if ("transform".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.TRANSFORM.name(), tutorialInfo);
            }
            else if ("adjustment".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.ADJUSTMENT.name(), tutorialInfo);
            }
            else if ("focus".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.FOCUS.name(), tutorialInfo);
            }
            else if ("point".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.POINT.name(), tutorialInfo);
            }
            else if ("brush".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.BRUSH.name(), tutorialInfo);
            }
            else if ("vignette".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.VIGNETTE.name(), tutorialInfo);
            }
            else if ("refine".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.REFINE.name(), tutorialInfo);
            }
            else if ("reshape".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.RESHAPE.name(), tutorialInfo);
            }
            else if ("perspective".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.PERSPECTIVE.name(), tutorialInfo);
            }
            else if ("curve".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.CURVE.name(), tutorialInfo);
            }
            else if ("level".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.LEVEL.name(), tutorialInfo);
            }
            else if ("balance".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.BALANCE.name(), tutorialInfo);
            }
            else if ("eraser".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.ERASER.name(), tutorialInfo);
            }
            else if ("backdrop".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.BACKDROP.name(), tutorialInfo);
            }
            else if ("shape".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.SHAPE.name(), tutorialInfo);
            }
            else if ("duo".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.DUO.name(), tutorialInfo);
            }
            else if ("freestyle".equalsIgnoreCase(mode))
            {
                tutorialsByType.put(Type.FREESTYLE.name(), tutorialInfo);
            }
        }
    }

    /**
     * Returns the tutorial for a type and builds the index lazily on the first call that finds the
     * list present. Once the list exists, type.name() is called unconditionally, so a null type
     * must be filtered out first, as hasTutorial and openTutorial do.
     */
    public TutorialInfo getTutorial(Type type)
    {
        if(tutorials != null)
        {
            if(tutorialsByType == null)
            {
                indexTutorials();
            }
            // A type with no indexed record, DESIGN for example, returns null here.
            return tutorialsByType.get(type.name());
        }
        else
        {
            return null;
        }
    }

    /**
     * Translates a navigation drawer item id into its tutorial Type. Ids not listed give null, and
     * so does the shape item on devices that Utils.isDeviceSupported rejects. Some ids share a
     * type and some names differ from their type: drawer_creative_cutout gives OBJECT, both lasso
     * items give CUTOUT, and lightmix gives EFFECTS.
     */
    public Type getTypeForToolId(Context context, int toolId)
    {
        Type type = null;
        switch (toolId)
        {
            case R.id.drawer_instant_filter:
                type = Type.FILTER;
                break;

            case R.id.drawer_instant_artistic:
                type = Type.ARTISTIC;
                break;

            case R.id.drawer_tools_adjustment:
                type = Type.ADJUSTMENT;
                break;

            case R.id.drawer_tools_shape:
                // Shape gets a type only on supported devices; otherwise type stays null and
                // hasTutorialForToolId reports false for this item.
                if(Utils.isDeviceSupported(context))
                {
                    type = Type.SHAPE;
                }
                break;

            case R.id.drawer_tools_text:
                type = Type.TEXT;
                break;

            case R.id.drawer_tools_transform:
                type = Type.TRANSFORM;
                break;

            case R.id.drawer_tools_focus:
                type = Type.FOCUS;
                break;

            case R.id.drawer_creative_cutout:
                type = Type.OBJECT;
                break;

            case R.id.drawer_creative_cutout_lasso:
                type = Type.CUTOUT;
                break;

            case R.id.drawer_creative_cutout_lasso_magic:
                type = Type.CUTOUT;
                break;

            case R.id.drawer_creative_eraser:
                type = Type.ERASER;
                break;

            case R.id.drawer_creative_lightmix:
                type = Type.EFFECTS;
                break;

            case R.id.drawer_creative_colormix:
                type = Type.COLORMIX;
                break;

            case R.id.drawer_creative_blend:
                type = Type.BLEND;
                break;

            case R.id.drawer_social_backdrop:
                type = Type.BACKDROP;
                break;

            case R.id.drawer_social_frame:
                type = Type.FRAMES;
                break;

            case R.id.drawer_social_collage:
                type = Type.COLLAGE;
                break;

            case R.id.drawer_social_stickers:
                type = Type.STICKERS;
                break;

            case R.id.drawer_social_freehand:
                type = Type.FREESTYLE;
                break;

            case R.id.drawer_shape_reshape:
                type = Type.RESHAPE;
                break;

            case R.id.drawer_shape_refine:
                type = Type.REFINE;
                break;

            case R.id.drawer_shape_perspective:
                type = Type.PERSPECTIVE;
                break;

            case R.id.drawer_selective_brush:
                type = Type.BRUSH;
                break;

            case R.id.drawer_selective_point:
                type = Type.POINT;
                break;

            case R.id.drawer_selective_splash:
                type = Type.SPLASH;
                break;

            case R.id.drawer_selective_vignette:
                type = Type.VIGNETTE;
                break;

            case R.id.drawer_selective_duo:
                type = Type.DUO;
                break;

            case R.id.drawer_protools_balance:
                type = Type.BALANCE;
                break;

            case R.id.drawer_protools_curve:
                type = Type.CURVE;
                break;

            case R.id.drawer_protools_level:
                type = Type.LEVEL;
                break;

            case R.id.drawer_protools_doodle:
                type = Type.DOODLE;
                break;

            case R.id.drawer_tools_text_design:
                type = Type.DESIGN;
                break;
        }

        return type;
    }

    /**
     * True only when the id maps to a type and that type has an indexed record; the null check
     * keeps getTutorial from calling name() on null.
     */
    public boolean hasTutorialForToolId(Context context, int toolId)
    {
        Type type = getTypeForToolId(context, toolId);
        return type != null && getTutorial(type) != null;
    }

    /**
     * The null check comes first because getTutorial dereferences type whenever the list is
     * loaded.
     */
    public boolean hasTutorial(Type type)
    {
        return type != null && getTutorial(type) != null;
    }


    /**
     * Plays the tutorial in YoutubeActivity when the YouTube app is installed. Otherwise it passes
     * a watch URL, built from the same video value, to the current screen's openInCustomTab. Only the two
     * activity bases below receive it; any other context gets nothing.
     */
    public void openTutorial(Context context, Type type)
    {
        // A null type, such as the result of getTypeForToolId for an unmapped id, is ignored.
        if(type == null)
        {
            return;
        }

        // Null here, when the list is absent or the type has no record, also skips both playback
        // paths.
        TutorialInfo tutorial = getTutorial(type);
        if(tutorial != null)
        {
            if(Utils.isYoutubeInstalled(context))
            {
                Intent intent = new Intent(context, YoutubeActivity.class);
                // The raw video value goes under the extra "video_url_key"; the fallback branches
                // instead prepend the watch URL prefix to the same value and pass the mode as the
                // second argument.
                intent.putExtra("video_url_key", tutorial.getVideoUrl());
                context.startActivity(intent);
            }
            else if(context instanceof SettingsBaseActivity)
            {
                ((SettingsBaseActivity) context).openInCustomTab("https://www.youtube.com/watch?v=" + tutorial.getVideoUrl(), tutorial.getMode());
            }
            else if(context instanceof EditorBaseActivity)
            {
                ((EditorBaseActivity) context).openInCustomTab("https://www.youtube.com/watch?v=" + tutorial.getVideoUrl(), tutorial.getMode());
            }
        }
    }
}
