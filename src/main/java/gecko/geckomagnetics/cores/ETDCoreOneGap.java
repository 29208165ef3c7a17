/*
 * Specializes the ETD core for a gap only in the center leg. The window is two halves of hw each,
 * and each center-leg half is shortened by half the gap. The volume removes the gap cylinder from
 * the base calculation, and the total height counts two halves of h with no gap.
 */
package gecko.geckomagnetics.cores;

/**
 * ETD core with only a center air gap.
 */
public class ETDCoreOneGap extends ETDCore
									   implements SingleMidAirGapCore{	

    @Override
    public CoreType getType() {
        return CoreType.ETD_1GAP;
    }

    /**
     * Half the gap is removed from each half's center leg; for example, hw = 10 mm with a 1 mm gap
     * gives 9.5 mm.
     */
    @Override
    double getCenterLegLength() {
        return getHwParam()- gapSizeSG() / 2;
    }

    @Override
    public double getWindowHeight() {
        return 2 * getHwParam();
    }

    @Override
    public String toString(){
    	String coreString = "ETD-Core with only middle air gap\n";
    	coreString += super.toString();
    	return coreString;
    }

    /**
     * The base volume counts the center leg over the full 2·hw, so the gap's cylinder, center area
     * times gap, is subtracted.
     */
    @Override
    public double calculateVolume() {
        return super.calculateVolume() - getCenterGapArea() * gapSizeSG();
    }

    @Override
    public String getInformation(){
		// Lengths in metres are multiplied by 1000 for the millimetre display.
		String coreInformation = getBasicInfo() + "\nDimensions (mm):\n" +
				" Air gap:                         " + airGapFormat.format(gapSizeSG() * 1000) +
				"\n Height:                      h = " + dimensionFormat.format(getHParam() * 1000) +
				"\n Width:                       w = " + dimensionFormat.format(getWParam() * 1000) +
				"\n Inner width:                wi = " + dimensionFormat.format(getWiParam() * 1000) +
				"\n Mid-leg diameter:           dm = " + dimensionFormat.format(getWmParam() * 1000) +
				"\n Window height:              hw = " + dimensionFormat.format(getHwParam() * 1000) +
				"\n Length:                      l = " + dimensionFormat.format(getLParam() * 1000) + "\n";
		return coreInformation;
		}

    @Override
    public double getTotalCoreHeight() {
        return 2 * getHParam();
    }
}
