/*
 * Specializes the ERI core for a single gap in the center leg. The window height is hw, and the
 * center leg is that height minus the gap. The gap position and its fringing-corrected reluctance
 * are both derived from the "gap" parameter. getInformation prints every dimension converted from
 * metres to millimetres.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGapType2D;
import gecko.geckomagnetics.AirGapWithYPos;
import gecko.geckomagnetics.CoreLeg;

/**
 * ERI core with a middle air gap.
 */
public class ERICoreOneGap extends ERICore {

    @Override
    public String getInformation() {

        // Each length is stored in metres and multiplied by 1000 for the millimetre display.
        String coreInformation = getBasicInfo() + "\nDimensions (mm):\n"
                + " Air gap:                         " + airGapFormat.format(gapSizeSG() * 1000)
                + "\n Height:                      h = " + dimensionFormat.format(getHParam() * 1000)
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
        String coreString = "ERI-Core with assymetric middle air gap\n";
        coreString += super.toString();
        return coreString;
    }

    @Override
    public double getWindowHeight() {
        return getHwParam();
    }

    @Override
    double getCenterLegLength() {
        return getWindowHeight() - gapSizeSG();
    }

    @Override
    public CoreType getType() {
        return CoreType.ERI_1GAP;
    }

    /**
     * The gap is centred in the window. For example, hw = 10 mm with a 1 mm gap gives a position
     * of 4.5 mm. A gap size of zero or below adds nothing.
     */
    @Override
    public void initPlaceAirGaps() {
        double gapSize = _parameterMap.get("gap");
        if (gapSize > 0) {
            double gapPosition = getWindowHeight() / 2 - gapSize / 2;
            _airGaps.add(new AirGapWithYPos(gapSize, CoreLeg.CENTER, gapPosition));
        }
    }

    /**
     * The 2D model reluctance Rr is divided by the ideal gap/(μ0·r) to give a fringing factor. Its
     * square then scales the ideal reluctance g/(μ0·π·r²) of the round leg.
     */
    @Override
    final void initializeCentralAirgaps() {
        double r = 0.5 * getWmParam();

        double gapSize = _parameterMap.get("gap");

        // Reluctance of a middle air gap from the 2D model
        double Rr = get2DAirGapReluctance(AirGapType2D.TYPE3UNIFORM, gapSize, 2 * r,
                (getWindowHeight() - gapSize) / 2, 0);
        double sigmar = 2 * Rr / (gapSize / (1.2566370614359173e-06 * r));

        double Rairgap = (sigmar * sigmar * gapSize) / (1.2566370614359173e-06 * (r * r * Math.PI));
        _airGapReluctors.add(new MainReluctorAirGap(Rairgap, getWindowHeight(), gapSize));

    }
}
