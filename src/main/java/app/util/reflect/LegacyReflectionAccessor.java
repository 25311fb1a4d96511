package app.util.reflect;

import java.lang.reflect.AccessibleObject;

/**
 * Before Java 9 setAccessible needs nothing more.
 */
final class LegacyReflectionAccessor extends ReflectionAccessor {

	@Override
	public void makeAccessible(AccessibleObject accessibleObject) {
		accessibleObject.setAccessible(true);
	}
}
