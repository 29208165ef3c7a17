package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGapType2D;

/**
 * Inheriting class of EFDCore for the special case of an EFD core where all legs have the same air gap
 *
 * @see EFDCore
 */
public class EFDCoreThreeGaps extends EFDCore implements AllLegsSameAirGap {
	@Override
	public CoreType getType() {
		return CoreType.EFD_3GAPS;
	}

	//--------------------------------------------------------
	// Internal functions
	//--------------------------------------------------------

	@Override
	void initializeSideAirgaps() {
		// Same side gap model as the E core: an xz section across l and a yz section across the
		// outer leg width.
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
	public double getWindowHeight() {
		// All legs are gapped, so the window includes the gap. Example: hw 8 mm, gap 0.5 mm gives
		// 16.5 mm.
		return 2 * getHwParam() + gapSizeSG();
	}

	@Override
	public String toString() {
		String coreString = "EFD-Core with equal air gaps\n";
		coreString += super.toString();
		return coreString;
	}

	@Override
	public double getTotalCoreHeight() {
		// With no gap placed, or a zero gap, the halves touch and the height is 2h.
		if (_airGaps.isEmpty() || _airGaps.get(0)._gapSize == 0)
			return 2 * getHParam();
		else
			return 2 * getHParam() + _airGaps.get(0)._gapSize;
	}
}
