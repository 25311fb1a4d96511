package app.ui.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Class with utility methods for getting {@link android.content.res.Resources} data (colors, drawables, etc.).
 */
public class ResourceUtils {

	/**
	 * Gets the ColorStateList from either a resource ID or else the raw index. Returns the color state list.
	 *
	 * @param context The context of the current activity.
	 * @param a The TypedArray with attributes.
	 * @param index The index value for attrs.
	 */
	public static ColorStateList resolveColorStateList(Context context, TypedArray a, int index) {
		// A non-zero resource ID is looked up first; when it is 0 or that lookup gives null, the
		// TypedArray's own value is returned, which can be null if the attribute is absent.
		if (a.hasValue(index)) {
			int resourceId = a.getResourceId(index, 0);
			if (resourceId != 0) {
				ColorStateList colorStateList = androidx.appcompat.content.res.AppCompatResources.getColorStateList(context, resourceId);
				if (colorStateList != null) {
					return colorStateList;
				}
			}
		}
		return a.getColorStateList(index);
	}

	/**
	 * Gets the drawable from either a resource ID or else the raw index. Returns the drawable.
	 *
	 * @param context The context of the current activity.
	 * @param a The TypedArray with attributes.
	 * @param index The index value for attrs.
	 */
	public static Drawable resolveDrawable(Context context, TypedArray a, int index) {
		// Same order as resolveColorStateList: resource ID lookup first, then the TypedArray's
		// drawable, which may be null when the attribute is missing.
		if (a.hasValue(index)) {
			int resourceId = a.getResourceId(index, 0);
			if (resourceId != 0) {
				Drawable drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, resourceId);
				if (drawable != null) {
					return drawable;
				}
			}
		}
		return a.getDrawable(index);
	}

}
