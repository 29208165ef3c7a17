/*
 * Specializes the ETD core for one gap size on all three legs. The window height adds the first
 * gap entry between the two halves. The total height does the same but tolerates an empty or zero
 * gap. The side legs get a reluctor combined from two 2D fringing reluctances over l and the
 * outer-leg width, placed at half the window height.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGapType2D;

/**
 * ETD core with equal air gaps on all three legs (side, center, side).
 */
public class ETDCoreThreeGaps extends ETDCore implements AllLegsSameAirGap{	

    @Override
    public CoreType getType() {
        return CoreType.ETD_3GAPS;
    }

    /**
     * The two 2D reluctances are multiplied, scaled by μ0 = 4π·10⁻⁷ and divided by the gap size.
     */
    @Override
    void initializeSideAirgaps() {

        double sideRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, gapSizeSG(), getLParam(), getHParam(), 0);
        double sideRyz = get2DAirGapReluctance(AirGapType2D.TYPE1NONUNIFORM, gapSizeSG(), getOuterLegWidth(), getHParam(), getHwParam());

        double sideAirGapReluctance = 1.2566370614359173e-06 * sideRxz * sideRyz / gapSizeSG();

        _airGapReluctors.add(new SideReluctorAirGap(sideAirGapReluctance, getWindowHeight() / 2, gapSizeSG()));
    }

    @Override
    double getCenterLegLength() {
        return getHwParam();
    }

    /**
     * This reads the first gap entry directly, so _airGaps must already hold at least one gap;
     * otherwise get(0) throws IndexOutOfBoundsException.
     */
    @Override
    public double getWindowHeight() {
        return 2 * getHwParam() + _airGaps.get(0)._gapSize;
    }

    @Override
    public String toString(){
    	String coreString = "ETD-Core with equal air gaps\n";
    	coreString += super.toString();
    	return coreString;
    }

    @Override
    public String getInformation(){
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

    /**
     * An empty gap list or a zero first gap gives just two halves of h; otherwise the first gap is
     * added between them.
     */
    @Override
    public double getTotalCoreHeight() {
        if (_airGaps.isEmpty() || _airGaps.get(0)._gapSize == 0)
            return 2 * getHParam();
        else
            return 2 * getHParam() + _airGaps.get(0)._gapSize;
    }
}
