package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.CoreLeg;

/**
 * Multi Gap UU type Core (with both left and right leg the same height)
 */
public class UUCoreMultiGapEqualDistance extends UUCoreMultiGap implements MultiGapEqualDistance {

	@Override
	void initializeAdditionalGaps() {
		// With no setting, gaps go on all legs. CoreLeg.valueOf throws for a name that matches no
		// constant.
		String leg = _stringParameterMap.getOrDefault("airGapLegs", "ALL");
		CoreLeg at = CoreLeg.valueOf(leg);
		// This must be set before the super call, which builds the per-leg sorted lists from
		// _airGaps.
		_airGaps = createMultiAirgaps(_parameterMap,at);
		super.initializeAdditionalGaps();
	}

	@Override
	public CoreType getType() {
		return CoreType.UU_MULTIGAP;
	}
}
