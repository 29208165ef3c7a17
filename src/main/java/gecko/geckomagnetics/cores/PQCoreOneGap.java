/*
 * PQ core with a gap in the center leg only: the window and total heights are twice the half-core
 * values, the center leg loses half the gap, and the gap's slab of center-leg area is removed from
 * the volume.
 */
package gecko.geckomagnetics.cores;

/**
 * PQ-Cores with one middle gap
 *
 */
public class PQCoreOneGap extends PQCore implements SingleMidAirGapCore {

    @Override
    public CoreType getType() {
        return CoreType.PQ_1GAP;
    }

    @Override
    double getCenterLegLength() {
        return getHwParam() - gapSizeSG() * 0.5;
    }

    @Override
    public double getWindowHeight() {
        return 2 * getHwParam();
    }

    @Override
    public String toString() {
        String coreString = "PQ-Core with only middle air gap\n";
        coreString += super.toString();
        return coreString;
    }

    @Override
    public double calculateVolume() {
        return super.calculateVolume() - getCenterGapArea() * gapSizeSG();
    }

    @Override
    public double getTotalCoreHeight() {
        return 2 * getHParam();
    }
}
