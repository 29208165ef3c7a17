package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGapType2D;

/**
 * Inheriting class of ECore for the special case of an E core where all legs have the same air gap
 *
 * @see ECore
 */
public class ECoreThreeGaps extends ECore implements AllLegsSameAirGap {
	@Override
	public CoreType getType() {
		return CoreType.EE_3GAPS;
	}

	//--------------------------------------------------------
	// Internal functions
	//--------------------------------------------------------

	@Override
	void initializeSideAirgaps() {
		// The side gap reluctance combines two 2D cross-sections: xz across the depth l, and yz
		// across the outer leg width with the window height hw.
		double sideRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, gapSizeSG(),
			getLParam(), getHParam(), 0);
		double sideRyz = get2DAirGapReluctance(AirGapType2D.TYPE1NONUNIFORM, gapSizeSG(),
			getOuterLegWidth(), getHParam(), getHwParam());
		// The constant times both 2D reluctances is divided by the gap, so a zero gap divides by
		// zero.
		double sideAirGapReluctance = 1.2566370614359173e-06 * sideRxz * sideRyz / gapSizeSG();
		//for this special case, it is assumed that the vertical position of the side airgaps is in the middle of the window
		_airGapReluctors.add(new SideReluctorAirGap(sideAirGapReluctance, getWindowHeight() / 2, gapSizeSG()));
	}

	//--------------------------------------------------------
	// Public abstract functions
	//--------------------------------------------------------
	@Override
	public double getWindowHeight() {
		// Every leg is gapped, so the gap separates the halves. Example: hw 10 mm, gap 1 mm gives
		// 21 mm.
		return 2 * getHwParam() + gapSizeSG();
	}

	@Override
	public String toString() {
		String coreString = "E-Core with equal air gaps\n";
		coreString += super.toString();
		return coreString;
	}

	@Override
	public double getTotalCoreHeight() {
		// With no gap placed, or a zero gap, the halves touch and the height is just 2h.
		if (_airGaps.isEmpty() || _airGaps.get(0)._gapSize == 0)
			return 2 * getHParam();
		else
			return 2 * getHParam() + _airGaps.get(0)._gapSize;
	}
}
