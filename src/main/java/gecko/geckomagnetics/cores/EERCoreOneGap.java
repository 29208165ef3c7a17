/*
 * Specializes the EER core for a single gap in the center leg. Window height and total height
 * leave the gap out, and the center leg is shortened by it. getInformation reports the dimensions
 * in millimetres, with wxo included.
 */
package gecko.geckomagnetics.cores;

/**
 * @see EERCore
 */
public class EERCoreOneGap extends EERCore implements SingleMidAirGapCore {
	@Override
	public CoreType getType() {
		return CoreType.EER_1GAP;
	}

	//--------------------------------------------------------
	// Overridden functions
	//--------------------------------------------------------

	@Override
	double getCenterLegLength() {
		// Each of the two center-leg halves loses half the gap, for example 10 mm minus 0.5 mm.
		return getHwParam() - gapSizeSG() / 2;
	}

	//--------------------------------------------------------
	// Public abstract functions
	//--------------------------------------------------------

	@Override
	public double getWindowHeight() {
		return 2 * getHwParam();
	}


	@Override
	public String getInformation() {
		// Metre values are multiplied by 1000. The wm value is labelled dm, matching
		// getRenamedParameters in EERCore.
		String coreInformation = getBasicInfo() + "\nDimensions (mm):" +
			"\n Air gap:                         " + airGapFormat.format(gapSizeSG() * 1000) +
			"\n Height:                      h = " + dimensionFormat.format(getHParam() * 1000) +
			"\n Width:                       w = " + dimensionFormat.format(getWParam() * 1000) +
			"\n Inner width:                wi = " + dimensionFormat.format(getWiParam() * 1000) +
			"\n Mid-leg diameter:           dm = " + dimensionFormat.format(getWmParam() * 1000) +
			"\n Window height:              hw = " + dimensionFormat.format(getHwParam() * 1000) +
			"\n Length:                      l = " + dimensionFormat.format(getLParam() * 1000) +
			"\n Outer cut width:           wxo = " + dimensionFormat.format(_parameterMap.get("wxo") * 1000) + "\n";
		return coreInformation;
	}

	@Override
	public double getTotalCoreHeight() {
		return 2 * getHParam();
	}
}
