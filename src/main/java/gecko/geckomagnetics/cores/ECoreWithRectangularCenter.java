package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGapType2D;
import gecko.geckomagnetics.windings.Leg;
import gecko.geckomagnetics.windings.PhysicalConductor;

/**
 * Inheriting class of CoreRectWithCenter for E cores with a rectangular center leg
 *
 * @see ECore
 */
public abstract class ECoreWithRectangularCenter extends CoreRectWithCenter {

	//--------------------------------------------------------
	// Overridden functions
	//--------------------------------------------------------

	@Override
	public double setInnerWindingsLength(PhysicalConductor cond) {
		// A turn around the center leg is the leg thickness plus the conductor offset on both
		// sides. The offset counts back from the window width to cond.x, plus half the winding's
		// bounding width.
		double widthWithIsolation = cond.parentWinding.getBoundingWidth();
		// Example: window width 10, x 4, bounding width 2 gives an offset of 7. With thickness 20
		// the length is 34.
		double distanceToCore = getWindowWidth() - cond.x + widthWithIsolation / 2;
		return getCenterLegThickness() + 2 * distanceToCore;
	}

	@Override
	public double setOuterWindingsLength(PhysicalConductor cond) {
		double widthWithIsolation = cond.parentWinding.getBoundingWidth();
		// The offset here counts from cond.x itself. Example: wm 10, x 3, bounding width 2 gives
		// an offset of 4, so the length is 18.
		double distanceToCore = cond.x + widthWithIsolation / 2;
		return getWmParam() + 2 * distanceToCore;
	}

	@Override
	public double getCenterGapArea() {
		// This uses getCenterLegThickness(), so a subclass that overrides the thickness (EFD uses
		// "lm") changes the gap area too.
		return getWmParam() * getCenterLegThickness();
	}

	//--------------------------------------------------------
	// Abstract functions
	//--------------------------------------------------------

	@Override
	void initializeCentralAirgaps() {
		//fringe +- furthest to the outside of center leg, but not outside of core
		double midRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, gapSizeSG(),
			getCenterLegThickness(), (getWindowHeight() - gapSizeSG()) / 2, 0);
		//fringe +- furthest to the outside of center leg, but not outside of core
		double midRyz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, gapSizeSG(),
			getWmParam(), getHParam(), 0);
		// A zero gap divides by zero here.
		double midAirGapReluctance = 1.2566370614359173e-06 * midRxz * midRyz / gapSizeSG();
		// The central reluctor sits at half the window height.
		_airGapReluctors.add(new MainReluctorAirGap(midAirGapReluctance, getWindowHeight() / 2, gapSizeSG()));
	}

	//--------------------------------------------------------
	// Getters where the calculation is different
	//--------------------------------------------------------

	@Override
	public String coreAbbreviationString() {
		return "EE";
	}

	/**
	 * Provides the thickness of the center leg, therefore getLParam().
	 * A function, because other subclasses might change its behaviour
	 *
	 * @return thickness of center leg
	 */
	public double getCenterLegThickness() {
		return getLParam();
	}

	/**
	 * Provides the laminated area of the center leg.
	 *
	 * @return area of leg
	 */
	@Override
	public final double getLaminatedCenterLegArea() {
		// This follows getCenterGapArea(), so it tracks any override of the center leg thickness.
		return getCenterGapArea() * material.getLaminationFactor();
	}

	@Override
	public double getLaminatedCrossSectionalArea() {
		// The core cross-section is taken at the center leg.
		return getLaminatedCenterLegArea();
	}

	@Override
	public double getLaminatedSideLegArea() {
		// The side legs span the full depth l, not the center leg thickness.
		return getOuterLegWidth() * getLParam() * material.getLaminationFactor();
	}

	@Override
	double[] getMidInnerSecAreas() {
		return new double[]{
			getTParam() * getLParam() * material.getLaminationFactor()
		};
	}

	@Override
	double[] getMidInnerSecLengths() {
		// A single section of half the inner width.
		return new double[]{
			0.5 * getWiParam()
		};
	}

	@Override
	double getCenterLegLength() {
		return getHwParam();
	}

	@Override
	double getLaminatedCornerSectionArea() {
		// The mean of the outer leg width and the yoke thickness t, times the depth l and the
		// lamination factor.
		return getLParam() * (getOuterLegWidth() + getTParam()) / 2 * material.getLaminationFactor();
	}

	@Override
	Leg.LegDimension getCenterDimension() {
		// Built on getCenterLegThickness(), so it stays consistent with getCenterGapArea().
		return Leg.LegDimension.square(0, getCenterLegWidth(), getCenterLegThickness());
	}
}
