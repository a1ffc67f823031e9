/* Stand-in for Sirius' ReflectionHelper (Sirius is not served by any registry). */
package org.eclipse.sirius.common.tools.api.util;

import java.lang.reflect.Field;
import java.util.Optional;

/** Reads fields that their classes do not expose. */
public final class ReflectionHelper {

	private ReflectionHelper() {
	}

	/**
	 * Returns the value of the named field of the object, declared by its class or a superclass;
	 * empty when there is no such field or it cannot be read.
	 */
	public static Optional<Object> getFieldValueWithoutException(Object object, String fieldName) {
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(fieldName);
				field.setAccessible(true);
				return Optional.ofNullable(field.get(object));
			} catch (NoSuchFieldException e) {
				// Look in the superclass.
			} catch (ReflectiveOperationException | RuntimeException e) {
				return Optional.empty();
			}
		}
		return Optional.empty();
	}
}
