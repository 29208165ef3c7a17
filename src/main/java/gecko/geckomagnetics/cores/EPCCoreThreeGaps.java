/*
 * Models an EPC core with an air gap of the same size on the center leg and the side legs, adding
 * a side-leg gap reluctance to the EPC base and counting the gap in the window and total core
 * height.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGapType2D;

/**
 * All side legs have the same gap
 */
public class EPCCoreThreeGaps extends EPCCore implements AllLegsSameAirGap{


    @Override
    public CoreType getType() {
        return CoreType.EPC_3GAPS;
    }

    @Override
    void initializeSideAirgaps() {
        double w = getWParam();
        // Mean of the side-leg widths at the narrow and wide window points, e.g. w=20, wim=10,
        // wix=14 gives 0.5*(5+3)=4.
        double avgOuterLegWidth = 0.5 * (0.5 * (w - getWimParam() ) + 0.5 * (w - getWiParam()));
        double sideRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM,
                gapSizeSG(), getLParam(), getHParam(), 0);
        double sideRyz = get2DAirGapReluctance(AirGapType2D.TYPE1NONUNIFORM,
                gapSizeSG(), avgOuterLegWidth, getHParam(), getHwParam());
        // vacuum permeability
        double sideAirGapReluctance = 1.2566370614359173e-06 * sideRxz * sideRyz / gapSizeSG();
        // The side gap is placed at mid window height.
        _airGapReluctors.add(new SideReluctorAirGap(sideAirGapReluctance, getWindowHeight() / 2.0, gapSizeSG()));
    }

    /**
     * Window height including the air gap
     */
    @Override
    public double getWindowHeight() {
        return 2.0 * getHwParam() + gapSizeSG();
    }
    
    @Override
    public String toString() {
        String coreString = "EPC-Core with equal air gaps\n";
        coreString += super.toString();
        return coreString;
    }

    /**
     * Three air gap so calculated for whole height
     */
    @Override
    public double getTotalCoreHeight() {
        // Falls back to the ungapped height when no gap is recorded or the first gap has zero
        // size.
        if (!_airGaps.isEmpty() && _airGaps.get(0)._gapSize != 0) {
            return 2.0 * getHParam() + _airGaps.get(0)._gapSize;
        } else {
            return 2.0 * getHParam();
        }
    }
}
