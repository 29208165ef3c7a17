package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGapType2D;

/**
 * P Simetric core with two middle legs in series (outside middle leg has a halved cross section area) and one outer leg.<br>
 * Reported data about P shaped core differs from the data obtainable from the manufacturers for the 3D-shaped equivalent XCORE<br>
 * (the mean inner middle leg core surface is much more than expected).
 *
 * <br>In this software, this P shape is modeled as off standard XCORE45 shape by adding a square rather than trapezoid outer leg.
 */
public class PMCoreThreeGaps extends PMCore implements AllLegsSameAirGap {


    @Override
    public CoreType getType() {
        return CoreType.PM_3GAPS;
    }

    @Override
    void initializeSideAirgaps() {
        //xz plane: airgap around the corner over the butterfly angle
        double sideRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, gapSizeSG(),
                (getWParam() + getWiParam()) / 4 * getButterflyAngle(), getHParam(), 0);
        //yz plane: nonuniform airgap around side leg with correction factors
        double sideRyz = get2DAirGapReluctance(AirGapType2D.TYPE1NONUNIFORM, gapSizeSG(), (getWParam() - getWiParam()) / 2.0, getHParam(), getHwParam());
        // vacuum permeability
        double sideAirGapReluctance = 1.2566370614359173e-06 * sideRxz * sideRyz / gapSizeSG();
        // The side reluctor sits at half the window height, which already includes the gap.
        _airGapReluctors.add(new SideReluctorAirGap(sideAirGapReluctance, getWindowHeight() / 2.0, gapSizeSG()));
    }


    @Override
    double getCenterLegLength() {
        // The gaps lie between the halves rather than inside the leg, so the center leg keeps the
        // full hw and the window grows instead.
        return getHwParam();
    }

    @Override
    public double getWindowHeight() {
        return 2 * getHwParam() + gapSizeSG();
    }


    @Override
    public String toString() {
        String coreString = "PM-Core with equal air gaps\n";
        coreString += super.toString();
        return coreString;
    }

    @Override
    public double getTotalCoreHeight() {
        // One gap separates the two halves, so the gap adds to twice h.
        return 2 * getHParam() + gapSizeSG();
    }


}
