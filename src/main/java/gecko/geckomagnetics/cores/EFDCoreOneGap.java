/*
 * Models an EFD core gapped only in the center leg. Window height and total height leave the gap
 * out, while the center leg and the volume shrink by it.
 */
package gecko.geckomagnetics.cores;

/**
 * @see EFDCore
 */
public class EFDCoreOneGap extends EFDCore implements SingleMidAirGapCore {
	@Override
	public CoreType getType() {
		return CoreType.EFD_1GAP;
	}

	@Override
	double getCenterLegLength() {
		// Starts from EFDCore's full hw and removes half the gap per center-leg half.
		return super.getCenterLegLength() - gapSizeSG() / 2;
	}

	//--------------------------------------------------------
	// Public abstract functions
	//--------------------------------------------------------

	@Override
	public double getWindowHeight() {
		return 2 * getHwParam();
	}

	@Override
	public String toString() {
		String coreString = "EFD-Core with only middle air gap\n";
		coreString += super.toString();
		return coreString;
	}

	/**
	 * Removes the gap slab, which is the center-gap area times the gap size.
	 */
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
