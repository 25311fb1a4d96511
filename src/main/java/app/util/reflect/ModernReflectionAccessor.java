package app.util.reflect;

import java.lang.reflect.AccessibleObject;

/**
 * From Java 9 on, access goes through Gson's own accessor, which works around module checks.
 */
final class ModernReflectionAccessor extends ReflectionAccessor {

	@Override
	public void makeAccessible(AccessibleObject accessibleObject) {
		com.google.gson.internal.reflect.ReflectionAccessor.getInstance().makeAccessible(accessibleObject);
	}
}
