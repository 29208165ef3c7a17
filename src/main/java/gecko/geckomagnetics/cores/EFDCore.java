/*
 * Geometry for EFD cores, whose center-leg thickness comes from the lm parameter rather than l. It
 * supplies the magnetic path sections, a winding thermal resistance and an info text. It turns off
 * the new leakage calculation and creates EFD-specific inductor and transformer objects. The
 * center-leg length is the full hw, and subclasses subtract any center gap from it.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.magcomponent.EFDInductor;
import gecko.geckomagnetics.magcomponent.EFDTransformer;
import gecko.geckomagnetics.magcomponent.Inductor;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.Transformer;

/**
 * Inheriting class of ECore for the standard case of a EFD Core
 *
 * @see ECore
 */
public abstract class EFDCore extends ECore implements OnlyInnerLeg {
	@Override
	public boolean useNewLeakageCalculation() {
		return false;
	}

	@Override
	Inductor createUninitializedInductor() {
		return new EFDInductor();
	}

	@Override
	Transformer createUninitializedTransformer() {
		return new EFDTransformer();
	}

	//--------------------------------------------------------
	// Overridden functions
	//--------------------------------------------------------

	@Override
	public final double getCenterLegThickness() {
		// Unboxing throws NullPointerException if lm is missing from _parameterMap.
		return _parameterMap.get("lm");
	}

	@Override
	double getCenterLegLength() {
		return getHwParam();
	}

	//--------------------------------------------------------
	// Public abstract functions
	//--------------------------------------------------------

	@Override
	double[] getMidInnerSecAreas() {
		double straightArea = getTParam() * getLParam() * material.getLaminationFactor();
		// Corner section: half the laminated center-leg area plus the laminated yoke area t·l.
		double meanArea = 0.5 * getLaminatedCenterLegArea() + material.getLaminationFactor() * (getTParam() * getLParam());
		return new double[]{
			straightArea,
			meanArea
		};
	}

	@Override
	double[] getMidInnerSecLengths() {
		// Entries pair by index with getMidInnerSecAreas. The first is the straight yoke run (wi -
		// wm)/2, and the second is a quarter arc π/4·(t + wm/2) through the corner.
		return new double[]{
			0.5 * (getWiParam() - getWmParam()),
			Math.PI * 0.25 * (getTParam() + 0.5 * getWmParam())
		};
	}

	@Override
	public double calculateRthWinding(MagneticComponent component) {
		double hb = component.hb;
		// Winding area facing the core: both sides (2·hb) times lm + wm. The result is the winding
		// width divided by that area times the conductor lambda.
		double Awindings = 2 * hb * (getCenterLegThickness() + getWmParam());
		return component.getWindingsWidth() / (Awindings * component.winding.material.lambda);
	}

	@Override
	public String getInformation() {
		// airGapInfo() supplies the air-gap lines, so no gap line is written here.
		String coreInformation = getBasicInfo() + "\nDimensions (mm):\n" +
			airGapInfo() +
			" Height:                      h = " + dimensionFormat.format(getHParam() * 1000) +
			"\n Width:                       w = " + dimensionFormat.format(getWParam() * 1000) +
			"\n Inner width:                wi = " + dimensionFormat.format(getWiParam() * 1000) +
			"\n Mid-leg width:              wm = " + dimensionFormat.format(getWmParam() * 1000) +
			"\n Window height:              hw = " + dimensionFormat.format(getHwParam() * 1000) +
			"\n Length:                      l = " + dimensionFormat.format(getLParam() * 1000) + "\n";
		return coreInformation;
	}
}
