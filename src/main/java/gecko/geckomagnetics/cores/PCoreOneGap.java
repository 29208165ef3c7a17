/*
 * Single-middle-gap P-core: the window and core heights are twice hw and h, the center leg is
 * shortened by half the gap, and the core reports type P_1GAP.
 */
package gecko.geckomagnetics.cores;

public class PCoreOneGap extends PCore implements SingleMidAirGapCore {

    @Override
    public CoreType getType() {
        return CoreType.P_1GAP;
    }

    @Override
    double getCenterLegLength() {
        return super.getCenterLegLength() - 0.5 * gapSizeSG();
    }

    @Override
    public String toString() {
        String coreString = "P-Core with one air gap\n";
        coreString += super.toString();

        return coreString;
    }

    @Override
    public double getWindowHeight() {
        return 2.0 * getHwParam();
    }

    @Override
    public double getTotalCoreHeight() {
        return 2.0 * getHParam();
    }

    @Override
    public double calculateRemovalFraction() {
        // Fraction of the core volume taken by the l-wide slice through the wall between w and wi,
        // over the full core height.
        return getLParam() * (getWParam() - getWiParam()) * getTotalCoreHeight() / calculateVolume();
    }
}
