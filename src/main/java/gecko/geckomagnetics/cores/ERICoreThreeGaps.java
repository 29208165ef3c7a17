/*
 * Models an ERI core with the same gap in the center and side legs. The height h is derived from
 * t, hw and the gap rather than stored. The window and the center leg both span hw plus one gap.
 * One gap entry covers all legs. A center reluctor and a side reluctor are each built at height hw
 * + gap/2 from 2D fringing reluctances.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGapType2D;
import gecko.geckomagnetics.AirGapWithYPos;
import gecko.geckomagnetics.CoreLeg;

/**
 * ERI core with three air gaps, left, right and center. For the sake
 * of consistency, here the left and right are called side air gaps.
 */
public class ERICoreThreeGaps extends ERICore{

    /**
     * The height is two plates, the window and one gap; for example, t = 3, hw = 10 and gap = 1
     * give 17.
     */
    @Override
    public double getHParam() {
        return 2 * _parameterMap.get("t") + _parameterMap.get("hw") + _parameterMap.get("gap");
    }

    @Override
    public String getInformation() {

        // The thickness t is shown in place of h because h is derived here.
        String coreInformation = getBasicInfo() + "\nDimensions (mm):\n"
                + " Air gap:                         " + airGapFormat.format(gapSizeSG() * 1000)
                + "\n Thickness:                   t = " + dimensionFormat.format(getTParam() * 1000)
                + "\n Width:                       w = " + dimensionFormat.format(getWParam() * 1000)
                + "\n Inner width:                wi = " + dimensionFormat.format(getWiParam() * 1000)
                + "\n Mid-leg diameter:           dm = " + dimensionFormat.format(getWmParam() * 1000)
                + "\n Window height:              hw = " + dimensionFormat.format(getHwParam() * 1000)
                + "\n Length:                      l = " + dimensionFormat.format(getLParam() * 1000)
                + "\n Outer cut width:           wxo = " + dimensionFormat.format(_parameterMap.get("wxo") * 1000) + "\n";
        return coreInformation;
    }

    @Override
    public String toString() {
        String coreString = "ERI-Core with three air gaps\n";
        coreString += super.toString();
        return coreString;
    }

    @Override
    public double getWindowHeight() {
        return getHwParam() + gapSizeSG();
    }

    @Override
    double getCenterLegLength() {
        // The center leg runs the whole window, gap included.
        return getWindowHeight();
    }

    @Override
    public CoreType getType() {
        return CoreType.ERI_3GAPS;
    }

    @Override
    public void initPlaceAirGaps() {
        double gapSize = _parameterMap.get("gap");
        if (gapSize > 0) {
            double gapPosition = getWindowHeight() / 2 - gapSize / 2;
            // CoreLeg.ALL marks this single entry as the gap on every leg, centred in the window.
            _airGaps.add(new AirGapWithYPos(gapSize, CoreLeg.ALL, gapPosition));
        }
    }

    @Override
    final void initializeCentralAirgaps() {
        double r = 0.5 * getWmParam();

        double gapSize = _parameterMap.get("gap");

        // Reluctance of a middle air gap from the 2D model
        double Rr = get2DAirGapReluctance(AirGapType2D.TYPE3UNIFORM, gapSize, 2 * r,
                (getCenterLegLength()) / 2, 0);
        double sigmar = 2 * Rr / (gapSize / (1.2566370614359173e-06 * r));

        double Rairgap = (sigmar * sigmar * gapSize) / (1.2566370614359173e-06 * (r * r * Math.PI));
        _airGapReluctors.add(new MainReluctorAirGap(Rairgap, getHwParam() + gapSizeSG() / 2, gapSize));
    }

    @Override
    void initializeSideAirgaps(){
        // The side reluctor is built only when the gap is positive, which also keeps the division
        // by gapSizeSG() below from seeing zero.
        if ( gapSizeSG() > 0){
            // 1) Two fringing fields that are orthogonal to
            //    the core (Z-direction) are always there
            double sideRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM,
                                                   gapSizeSG(), getLParam(), 
                                                   (getHwParam() + 2 * getTParam()) / 2, 0);
            // 2) Fringing field orthogonal to the side, 
            //    but on both sides of the legs
            double sideRyz = get2DAirGapReluctance(AirGapType2D.TYPE2NONUNIFORM,
                                                   gapSizeSG(), getOuterLegWidth(),
                                                   getHwParam() + getTParam(), getHwParam());

            double sideAirGapReluctance = 1.2566370614359173e-06 * sideRxz * sideRyz / gapSizeSG();

            _airGapReluctors.add(new SideReluctorAirGap(sideAirGapReluctance, 
                                                        getHwParam() + gapSizeSG() / 2, 
                                                        gapSizeSG()));
        }
    }
}
