package gecko.geckomagnetics.cores;

/**
 * One air gap version, that means, that on the central leg one air gap is
 * introduces
 */
public class EPCCoreOneGap extends EPCCore implements SingleMidAirGapCore {




    //<editor-fold defaultstate="collapsed" desc="## Core">
    /**
     * Sets type:  EPC Core with one air gap on the center leg
     */
    @Override
    public CoreType getType() {
        return CoreType.EPC_1GAP;
    }
    
    /**
     * Center leg length shortened by half of the air gap
     */
    @Override
    public double getCenterLegLength() {
        // Each half of the center leg loses half of the single gap. With hw = 10 mm and a 1 mm gap
        // the length is 9.5 mm.
        return super.getCenterLegLength() - gapSizeSG() / 2.0;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="## Geometry">
    @Override
    public String toString() {
        String coreString = "EPC-Core with only middle air gap\n";
        coreString += super.toString();
        return coreString;
    }

    /**
     * One air gap so whole hw to one side
     */
    @Override
    public double getWindowHeight() {
        // The gap is cut from the center leg only, so it does not add to the window height.
        return 2.0 * getHwParam();
    }

    @Override
    public double getTotalCoreHeight() {
        return 2.0*getHParam();
    }

    @Override
    public double calculateVolume() {
        // Removes the gap volume, which is the center-leg area times the gap size.
        return super.calculateVolume() - getCenterGapArea() * gapSizeSG();
    }
    //</editor-fold>
}
