package app.util.reflect;

import java.lang.reflect.AccessibleObject;

/**
 * A utility helper class for modifying potentially inaccessible {@link AccessibleObject} instances.
 */
public abstract class ReflectionAccessor {

	/**
	 * Chosen once when the class loads: com.google.gson.internal.JavaVersion.getMajorJavaVersion() below 9 selects the legacy accessor, anything
	 * else the modern one.
	 */
	private static final ReflectionAccessor INSTANCE =
			com.google.gson.internal.JavaVersion.getMajorJavaVersion() < 9 ? new LegacyReflectionAccessor() : new ModernReflectionAccessor();

	/**
	 * Gets a singleton instance of the ReflectionAccessor.
	 *
	 * @return The shared accessor instance.
	 */
	public static ReflectionAccessor getInstance() {
		return INSTANCE;
	}

	/**
	 * Makes the provided object accessible.
	 *
	 * @param accessibleObject The object whose access will be changed.
	 */
	public abstract void makeAccessible(AccessibleObject accessibleObject);

}
