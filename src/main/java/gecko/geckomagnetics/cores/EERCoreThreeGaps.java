package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGapType2D;

/**
 * Inheriting class of EERCore for the special case of an EER core where all legs have the same air gap
 *
 * @see EERCore
 */
public class EERCoreThreeGaps extends EERCore implements AllLegsSameAirGap {
	@Override
	public CoreType getType() {
		return CoreType.EER_3GAPS;
	}

	//--------------------------------------------------------
	// Internal functions
	//--------------------------------------------------------

	@Override
	void initializeSideAirgaps() {
		// Same side gap model as the E core: an xz section across the depth l and a yz section
		// across the outer leg width.
		double sideRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, gapSizeSG(),
			getLParam(), getHParam(), 0);
		double sideRyz = get2DAirGapReluctance(AirGapType2D.TYPE1NONUNIFORM, gapSizeSG(),
			getOuterLegWidth(), getHParam(), getHwParam());
		// A zero gap divides by zero here.
		double sideAirGapReluctance = 1.2566370614359173e-06 * sideRxz * sideRyz / gapSizeSG();
		//for this special case, it is assumed that the vertical position of the side airgaps is in the middle of the window
		_airGapReluctors.add(new SideReluctorAirGap(sideAirGapReluctance, getWindowHeight() / 2, gapSizeSG()));
	}

	//--------------------------------------------------------
	// Public abstract functions
	//--------------------------------------------------------
	@Override
	double getCenterLegLength() {
		// The gap lies between the halves rather than inside the leg, so each half keeps the full
		// hw.
		return getHwParam();
	}

	@Override
	public double getWindowHeight() {
		// This requires _airGaps to be non-empty, so gaps must be placed before this is called.
		// Example: hw 10 mm, gap 1 mm gives 21 mm.
		return 2 * getHwParam() + _airGaps.get(0)._gapSize;
	}

	@Override
	public String toString() {
		String coreString = "EER-Core with equal air gaps\n";
		coreString += super.toString();
		return coreString;
	}

	@Override
	public String getInformation() {
		// Dimensions are stored in meters and multiplied by 1000 for mm.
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
		// With no gap placed, or a zero gap, the halves touch. Example: h 15 mm, gap 1 mm gives 31
		// mm.
		if (_airGaps.isEmpty() || _airGaps.get(0)._gapSize == 0)
			return 2 * getHParam();
		else
			return 2 * getHParam() + _airGaps.get(0)._gapSize;
	}
}
