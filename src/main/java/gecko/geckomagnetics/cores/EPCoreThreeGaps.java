/*
 * Models an EP core with one gap size on all legs. The window and total heights each include a
 * single gap. The side legs get one side air-gap reluctor, built from two 2D fringing reluctances
 * taken across the core's two cross directions.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGapType2D;

/**
 * EP core with equal air gaps on all legs. The side air gap reluctance
 * is taken from the 2D fringing model.
 */
public class EPCoreThreeGaps extends EPCore implements AllLegsSameAirGap {

    @Override
    public CoreType getType() {
        return CoreType.EP_3GAPS;
    }

    @Override
    double getCenterLegLength() {
        return getHwParam();
    }

    @Override
    void initializeSideAirgaps() {

        // The first fringing reluctance spans a length averaged from l and a quarter circle of wi,
        // over the full height h. The second uses the nonuniform model over the averaged outer-leg
        // width, with hw as the window depth.
        double sideRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, gapSizeSG(), (getLParam() + getWiParam() * Math.PI / 4) / 2, getHParam(), 0);
        double sideRyz = get2DAirGapReluctance(AirGapType2D.TYPE1NONUNIFORM, gapSizeSG(), (getOuterLegWidth() + getWParam() / 2) / 2, getHParam(), getHwParam());

        // 1.2566370614359173e-06 is μ0 = 4π·10⁻⁷, and the two 2D reluctances are multiplied and
        // then divided by the gap.
        double sideAirGapReluctance = 1.2566370614359173e-06 * sideRxz * sideRyz / gapSizeSG();
        // With a zero gap the division above gives NaN or infinity, so the reluctance is forced to
        // 0 instead.
        if (gapSizeSG() == 0)
            sideAirGapReluctance = 0;

        _airGapReluctors.add(new SideReluctorAirGap(sideAirGapReluctance, getWindowHeight() / 2, gapSizeSG()));
    }

    @Override
    public String toString() {
        String coreString = "EP-Core with equal air gaps\n";
        coreString += super.toString();
        return coreString;
    }

    @Override
    public double getWindowHeight() {
        // The two core halves each contribute hw, and the gap sits between them.
        return 2 * getHwParam() + gapSizeSG();
    }

    @Override
    public double getTotalCoreHeight() {
        return 2 * getHParam() + gapSizeSG();
    }

}
