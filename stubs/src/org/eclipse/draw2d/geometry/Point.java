/* Stand-in for draw2d's Point (GEF is not served by any registry). */
package org.eclipse.draw2d.geometry;

/** A point of a figure's coordinates. */
public class Point {

	/** The abscissa. */
	public int x;

	/** The ordinate. */
	public int y;

	/** Creates the point. */
	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
