/*
 * PQ core with the same gap on every leg, which separates the two halves by gapSizeSG. The window
 * and total heights therefore include one gap while the center leg keeps the full hw.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGapType2D;

/**
 * PQ-Cores with three air gaps
 *
 */
public class PQCoreThreeGaps extends PQCore implements AllLegsSameAirGap {

    @Override
    public CoreType getType() {
        return CoreType.PQ_3GAPS;
    }

    @Override
    double getCenterLegLength() {
        return getHwParam();
    }

    @Override
    public double getWindowHeight() {
        return 2 * getHwParam() + gapSizeSG();
    }

    @Override
    public String toString() {
        String coreString = "PQ-Core with three air gaps\n";
        coreString += super.toString();
        return coreString;
    }

    @Override
    public double getTotalCoreHeight() {
        return 2 * getHParam() + gapSizeSG();
    }

    @Override
    void initializeSideAirgaps() {
        double sideRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, gapSizeSG(), getLParam(), getHParam(), 0);
        double sideRyz = get2DAirGapReluctance(AirGapType2D.TYPE1NONUNIFORM, gapSizeSG(), getOuterLegWidth(), getHParam(), getHwParam());
        // The two 2D factors are multiplied by π·4e-7 and divided by the gap length; the side
        // reluctor sits at half the window height.
        double sideAirGapReluctance = Math.PI * 4e-7 * sideRxz * sideRyz / gapSizeSG();
        _airGapReluctors.add(new SideReluctorAirGap(sideAirGapReluctance, getWindowHeight() / 2, gapSizeSG()));
    }
}
