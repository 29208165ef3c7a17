/*
 * RM core with the same gap in every leg. The gap adds to the window and overall heights and
 * brings its own side-leg reluctor.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGapType2D;

public class RMCoreThreeGaps extends RMCore implements AllLegsSameAirGap {

    @Override
    public CoreType getType() {
        return CoreType.RM_3GAPS;
    }

    /**
     * Adds the side leg air gap reluctance, combined from the 2D reluctances in the xz and yz planes.
     */
    @Override
    void initializeSideAirgaps() {
        // Reluctance due to fringing field
        double sideRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, gapSizeSG(), getLParam(), getHParam(), 0);
        // The 1.414 factor widens the averaged side-leg width used in the yz plane.
        double sideRyz = get2DAirGapReluctance(AirGapType2D.TYPE1NONUNIFORM, gapSizeSG(), getAverageLegWidth() * 1.414,getHParam(), getHwParam());

        // Combines the xz and yz 2D reluctances with a fixed constant, divided by the gap size.
        double sideAirGapReluctance = 1.2566370614359173e-06 * sideRxz * sideRyz / gapSizeSG();

        // Places the side gap at mid window height.
        _airGapReluctors.add(new SideReluctorAirGap(sideAirGapReluctance, getWindowHeight() / 2, gapSizeSG()));
    }

    @Override
    double getCenterLegLength() {
        return getHwParam() ;
    }

    @Override
    public String toString() {
        String coreString = "RM-Core with equal air gaps\n";
        coreString = coreString + super.toString();
        return coreString;
    }


    @Override
    public double getWindowHeight() {
        // Both halves plus the gap between them.
        return  2.0 * getHwParam() + gapSizeSG();
    }

    @Override
    public double getTotalCoreHeight() {
        return 2.0 * getHParam() + gapSizeSG();
    }
}
