/*
 * Models an EP core whose only air gap is on the center leg, so the window height is twice hw with
 * no gap added, and the gap's slice of the center leg is removed from its length and from the
 * volume.
 */
package gecko.geckomagnetics.cores;

/**
 * One air gap version, that means, that on the central leg one air gap is
 * introduces
 */
public class EPCoreOneGap extends EPCore implements SingleMidAirGapCore {

    @Override
    public CoreType getType() {
        return  CoreType.EP_1GAP;
    }

    @Override
    double getCenterLegLength() {
        // Each half of the center leg loses half the gap.
        return getHwParam() - gapSizeSG() / 2.0;
    }

    @Override
    public String toString() {
        String coreString = "EP-Core with one air gap\n";
        coreString += super.toString();
        return coreString;
    }

    @Override
    public double getWindowHeight() {
        return 2.0 * getHwParam();
    }

    @Override
    public double getTotalCoreHeight() {
        return 2.0* getHParam();
    }

    @Override
    public double calculateVolume() {
       return super.calculateVolume() - getCenterGapArea() * gapSizeSG();
    }
}
