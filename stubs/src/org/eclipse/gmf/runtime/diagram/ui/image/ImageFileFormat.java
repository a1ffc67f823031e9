/* Stand-in for GMF's ImageFileFormat (GMF is not served by any registry). */
package org.eclipse.gmf.runtime.diagram.ui.image;

import java.util.List;

/** The image file formats of diagram images. */
public enum ImageFileFormat {
	/** Bitmap. */
	BMP,
	/** GIF. */
	GIF,
	/** JPEG. */
	JPEG,
	/** JPEG. */
	JPG,
	/** PNG. */
	PNG,
	/** SVG. */
	SVG;

	/** Every format. */
	public static final List<ImageFileFormat> VALUES = List.of(values());

	/** Returns the name of the format, which is its file extension in upper case. */
	public String getName() {
		return name();
	}
}
