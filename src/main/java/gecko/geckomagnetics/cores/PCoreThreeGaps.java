package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGapType2D;

/**
 * P core with two middle legs in series (outside middle leg has a halved cross section area) and one outer leg.<br/>
 * P-shape cores may be very similar to XCORE45 shaped cores except that P shape have a 90° rectangular outer leg.<br/>
 * In this software, this P shape is modeled as off standard XCORE45 shape by adding a square rather than trapezoid outer leg.
 */
public class PCoreThreeGaps extends PCore implements AllLegsSameAirGap {


    @Override
    public CoreType getType() {
        return CoreType.P_3GAPS;
    }

    /**
     * Builds one side-leg reluctor from two 2D gap models. Each 2D value is scaled by the vacuum
     * permeability and divided by the gap size, so a zero gap divides by zero.
     */
    @Override
    void initializeSideAirgaps() {
        //xz plane: distributed airgap around the corner, uniform airgap with correction factors
        double sideRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, gapSizeSG(), (getWParam() + getWiParam()) * Math.PI / 4.0, getHParam(), 0);
        //yz plane: nonuniform airgap around side leg with correction factors
        double sideRyz = get2DAirGapReluctance(AirGapType2D.TYPE1NONUNIFORM, gapSizeSG(), (getWParam() - getWiParam()) / 2.0, getHParam(), getHwParam());
        // vacuum permeability
        double sideAirGapReluctance = 1.2566370614359173e-06 * sideRxz * sideRyz / gapSizeSG();
        _airGapReluctors.add(new SideReluctorAirGap(sideAirGapReluctance, getWindowHeight() / 2.0, gapSizeSG()));
    }

    @Override
    public String toString() {
        String coreString = "P-Core with equal air gaps\n";
        coreString += super.toString();
        return coreString;
    }

    @Override
    public double getWindowHeight() {
        // With every leg gapped the two halves sit one gap apart, so window and core height each
        // grow by that gap; e.g. hw 5 mm, gap 0.2 mm gives 10.2 mm.
        return 2 * getHwParam() + gapSizeSG();
    }

    @Override
    public double getTotalCoreHeight() {
        return 2 * getHParam() + gapSizeSG();
    }

    @Override
    public double calculateRemovalFraction() {
        // Share of the volume taken by the outer leg band of width (w - wi) over both halves,
        // height 2h.
        return getLParam() * (getWParam() - getWiParam()) * 2.0 * getHParam() / calculateVolume();
    }

}
