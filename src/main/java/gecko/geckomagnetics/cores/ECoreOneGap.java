/*
 * Models an E core whose only air gap is in the center leg. The window height and total height
 * leave the gap out, while the center-leg length and the volume are both reduced by it.
 */
package gecko.geckomagnetics.cores;

/**
 * @see ECore
 */
public class ECoreOneGap extends ECore implements SingleMidAirGapCore {
	@Override
	public CoreType getType() {
		return CoreType.EE_1GAP;
	}

	@Override
	double getCenterLegLength() {
		// Each center-leg half loses half the gap. For example, hw 10 mm and a 1 mm gap give 9.5
		// mm.
		return getHwParam() - gapSizeSG() / 2;
	}

	@Override
	public double getWindowHeight() {
		return 2 * getHwParam();
	}

	@Override
	public String toString() {
		String coreString = "E-Core with only middle air gap\n";
		coreString += super.toString();
		return coreString;
	}

	//--------------------------------------------------------
	// Public abstract functions
	//--------------------------------------------------------
	@Override
	public double calculateVolume() {
		//substract volume of the additional center-gap
		return super.calculateVolume() - getCenterGapArea() * gapSizeSG();
	}

	@Override
	public double getTotalCoreHeight() {
		return 2 * getHParam();
	}
}
