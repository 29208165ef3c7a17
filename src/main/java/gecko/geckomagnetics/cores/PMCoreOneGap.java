package gecko.geckomagnetics.cores;

/**
 * P Simetric core with two middle legs in series (outside middle leg has a halved cross section area) and one outer leg.<br>
 * Reported data about P shaped core differs from the data obtainable from the manufacturers for the 3D-shaped equivalent XCORE<br>
 * (the mean inner middle leg core surface is much more than expected).
 *
 * <br>In this software, this P shape is modeled as off standard XCORE45 shape by adding a square rather than trapezoid outer leg.
 */
public class PMCoreOneGap extends PMCore implements SingleMidAirGapCore {
    /**
     * {@inheritDoc}
     */
    @Override
    public CoreType getType() {
        return CoreType.PM_1GAP;
    }

    @Override
    public String toString() {
        String coreString = "PM-Core with one air gap\n";
        coreString += super.toString();
        return coreString;
    }


    @Override
    public double getWindowHeight() {
        // Only the mid leg is gapped, so the halves touch and the heights are exactly twice hw and
        // h.
        return 2 * getHwParam();
    }

    @Override
    public double getTotalCoreHeight() {
        return 2 * getHParam();
    }

    @Override
    double getCenterLegLength() {
        // The single mid gap takes half its size from each half leg; e.g. hw 5 mm, gap 0.4 mm
        // gives 4.8 mm.
        return getHwParam() - gapSizeSG() / 2.0;
    }



}
