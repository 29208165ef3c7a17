/*
 * RM core whose only air gap sits in the centre leg, so the side-leg halves meet.
 */
package gecko.geckomagnetics.cores;

public class RMCoreOneGap extends RMCore implements SingleMidAirGapCore {


    @Override
    public CoreType getType() {
        return CoreType.RM_1GAP;
    }

    @Override
    double getCenterLegLength() {
        // Each half of the centre leg loses half the gap.
        return  getHwParam() - gapSizeSG()/2;
    }

    @Override
    public String toString() {
        String coreString = "RM-Core with one air gap\n";
        coreString = coreString + super.toString();
        return coreString;
    }

    @Override
    public double getWindowHeight() {
        // Two core halves, each with window height hw.
        return  2.0 * getHwParam();
    }

    @Override
    public double getTotalCoreHeight() {
        return 2.0 * getHParam();
    }
}
