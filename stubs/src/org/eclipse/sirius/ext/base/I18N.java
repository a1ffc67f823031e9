/* Stand-in for Sirius' I18N helper (Sirius is not served by any registry). */
package org.eclipse.sirius.ext.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.eclipse.emf.common.util.ResourceLocator;

/** Fills message classes from a resource locator. */
public final class I18N {

	/** Marks a static String field whose value is the translation of its name. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface TranslatableMessage {
	}

	private I18N() {
	}

	/**
	 * Sets every static field of the class annotated with TranslatableMessage to the locator's
	 * string whose key is the field name. A missing key throws MissingResourceException.
	 */
	public static void initializeMessages(Class<?> messagesClass, ResourceLocator locator) {
		for (Field field : messagesClass.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.isAnnotationPresent(TranslatableMessage.class)) {
				try {
					field.set(null, locator.getString(field.getName()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
