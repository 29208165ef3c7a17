package gecko.geckomagnetics.windings;

import gecko.geckomagnetics.ConductorMaterial;
import gecko.geckomagnetics.foilwindings.ConductorRectangle;
import gecko.peec.PeecCell;
import gecko.peec.PeecRectangleLoop;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javafx.geometry.Point3D;

/**
 * winding made out of rectangular conductor
 */
public abstract class WindingRect extends Winding {

	/**
	 * rectangular conductor winding
	 */
	protected WindingRect(WindingType windingType, ConductorMaterial windingMaterial, double initialTemperature, Map<String, Double> windingParams, WindingSpacing spacing) {
		super( windingMaterial, initialTemperature, windingParams,spacing);
	}

	@Override
	public long strayInductanceHashCode() {
		// Sum of three Double hashes, so swapping width and height gives the same value.
		return new Double(this.getIsolationThickness()).hashCode() + new Double(this.getLength()).hashCode() + new Double(this.getWidth()).hashCode();
	}

	public final List<ConductorRectangle> _freqSubRectangles = new ArrayList<>();

	/**
	 * height = "length"
	 * @return the height (in section direction) [m]
	 */
	public double getHeight() {
	    // Unboxing throws NullPointerException if the "l" parameter is absent. The same applies to
	    // "d" for the width.
	    return _parameters.get("l");
    }

	@Deprecated
	public double getLength() {
	    return getHeight();
	}

	/********* special properties *******/
	@Override
	public double thermalCorrectionFactor() {
		return 0.5;
	}//flat object cannot use "more cross section" to dissipate heat

		@Override
	public String checkWinding() {
		// An empty string means the winding passed both checks.
		if (getWidth() <= 0) {
			return ("Rectangular winding width must be positive, but is d = " + getWidth());
		} else if (getLength() <= 0) {
			return ("Rectangular winding height must be positive, but is h = " + getLength());
		} else {
			return "";
		}
	}

    public double getWidth() {
        return _parameters.get("d");
    }

    /**
	 * @param copy the winding that receives the sub rectangles
     */
	protected void copySubRectangles(WindingRect copy) {
		// Adds references to the same ConductorRectangle objects, so both windings share them.
		copy._freqSubRectangles.addAll(this._freqSubRectangles);
	}






	/*********** all others ************/
	@Override
	public double getBoundingHeight() {

		// Isolation is counted on both sides, e.g. 2 mm height with 0.1 mm isolation gives 2.2 mm.
		return	getLength() + 2*this.getIsolationThickness();
	}

	@Override
	public double getBoundingWidth() {
		return	getWidth() + 2*this.getIsolationThickness();
	}


	@Override
	public double getConductingArea() {
		return	getLength()*getWidth();
	}

	@Override
	Shape getShape(double x, double y) {
		final double w = getBoundingWidth();
		final double h = getBoundingHeight();
		// The rectangle is centred on (x, y) and includes the isolation.
		return new Rectangle2D.Double(x-w/2,y-h/2,w,h);
	}

	@Override
	public double getTotalArea() {
		WindingRect rw = (WindingRect) (this);
		return rw.getBoundingHeight()*rw.getBoundingWidth();
	}

	@Override
	public double getEquivalentPeecCylinderDiameter() {
		// A 4 mm² cross section gives a mean width of 2 mm and a diameter of about 2.29 mm.
		double meanWidth = Math.sqrt(this.getConductingArea()) ;
		return meanWidth/1.745*2;//solid cylinder definition
	}

		/**
	 * one PeecRectangleLoop for the whole conductor
	 *
	 * @param p1 start point of current filament
	 * @param p2 end point of current
	 * @param p3 start return current
	 * @param p4 end return current
	 * @param filarFactor filament size factor
	 * @return all the generated PEEC elements
	 */
	@Override
	public List<PeecCell> getPeecCellsCenterSquare(Point3D p1, Point3D p2, Point3D p3, Point3D p4, double filarFactor) {
        // Corner points, width and height are multiplied by 100 before being passed, e.g. a 0.002 m
        // width is passed as 0.2.
        PeecRectangleLoop prl = new PeecRectangleLoop(p1.multiply(100), p2.multiply(100), p3.multiply(100), p4.multiply(100), getWidth() * 100, getHeight() * 100, filarFactor);//simple bar rectangle

        return Arrays.asList(prl.getPeecCells());
	}
}
