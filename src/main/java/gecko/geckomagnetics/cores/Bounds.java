/*
 * Mutable inner and outer min/max extents in x and y. A Bounds can be built empty, from an array
 * in a fixed field order, or from a rectangle that sets only the outer fields.
 */
package gecko.geckomagnetics.cores;

import java.awt.geom.Rectangle2D;

public class Bounds {
	public double innerMinX, innerMaxX, innerMinY, innerMaxY;
	public double outerMinX, outerMaxX, outerMinY, outerMaxY;
	
	public Bounds() {
		
	}
	public Bounds(double[] bounds) {
		// The cases fall through from the highest index down, so a short array fills only a prefix
		// of the order innerMinX, innerMaxX, innerMinY, innerMaxY, outerMinX, outerMaxX,
		// outerMinY, outerMaxY. E.g. length 2 sets only innerMinX and innerMaxX; entries past 8
		// are ignored.
		switch (Math.min(8, bounds.length)) {
		case 8: outerMaxY = bounds[7];
		case 7: outerMinY = bounds[6];
		case 6: outerMaxX = bounds[5];
		case 5: outerMinX = bounds[4];
		case 4: innerMaxY = bounds[3];
		case 3: innerMinY = bounds[2];
		case 2: innerMaxX = bounds[1];
		case 1: innerMinX = bounds[0];
		}
	}

	/**
	 * Set a bounds object only by the outer bounds.
	 */
	public Bounds(Rectangle2D.Double window) {
		outerMinY = window.y;
		outerMaxY = window.y+window.height;
		outerMinX = window.x;
		outerMaxX = window.x+window.width;
	}
	
	/**
	 * Packs the fields in the array constructor's order, so the copy is a separate object with
	 * equal values.
	 */
	public Bounds copy() {
		return new Bounds(new double[] {
				innerMinX, innerMaxX, innerMinY, innerMaxY,
				outerMinX, outerMaxX, outerMinY, outerMaxY});
	}
}
