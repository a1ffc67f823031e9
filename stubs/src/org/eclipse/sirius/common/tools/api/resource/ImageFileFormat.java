/* Stand-in for Sirius' ImageFileFormat (Sirius is not served by any registry). */
package org.eclipse.sirius.common.tools.api.resource;

import java.util.List;
import java.util.Locale;

/** The image file formats. */
public enum ImageFileFormat {
	/** Bitmap. */
	BMP,
	/** GIF. */
	GIF,
	/** JPEG. */
	JPG,
	/** JPEG. */
	JPEG,
	/** PNG. */
	PNG,
	/** SVG. */
	SVG;

	/** Every format. */
	public static final List<ImageFileFormat> VALUES = List.of(values());

	/** Returns the file extension of the format, in lower case. */
	public String getName() {
		return name().toLowerCase(Locale.ROOT);
	}
}
