package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.magcomponent.EPInductor;
import gecko.geckomagnetics.magcomponent.EPTransformer;
import gecko.geckomagnetics.magcomponent.Inductor;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.Transformer;
import gecko.geckomagnetics.magcomponent.WindingCoveredLegs;
import gecko.geckomagnetics.windings.PhysicalConductor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * EP is the core with the round center leg. The round leg is shown as octagonal.
 * <p>
 * <ul><li>hwParam - it is no more the whole window height, but whole height divided by Two</li><li>wpParam
 * - is the half of window height above the center leg</li><li>wmParam (dm) is the diameter of the center leg</li><li>wiParam - defines the inner width of the window</li></ul>
 * <pre>{@code
 *
 *            _              __|wp|__
 *           | |             /     \  _       _
 *           | |        ____________  |
 *          |   |      /            \          |hwParam
 *         |     |    /              \ |
 *        |       |  /                  |       dm
 *        |       | | ----          ---- |    _ |
 *        |       | |   L |        |  r  |   |  |
 *        |       |  | dm |    *   |-    |   |  |
 *        |       |   -- _        ___ _ |    wp
 *        |       |                     |  _ |
 *         |     |   --------------     wiParam
 *          |   |                       |    |
 *          |   |   -------------------| _  |
 *           | |          wmParam        _ |
 *           | |                         |  hParam
 * |_____|   _   __ -------------------| _ |
 * |___wParam___|                     _|_  |
 * </p>
 * <img src="doc-files/EPCore.svg">
 */
public abstract class EPCore extends CoreRectWithRoundCenter implements OnlyInnerLeg {

    @Override
    public double calculateVolume() {
        double h = getHParam();
        double w = getWParam();
        double l = getLParam();
        double wi = getWiParam();
        double wm = getWmParam();
        double hw = getHwParam();
        double outerRadius = wi / 2;
        double innerRadius = wm / 2;
        double subtractBlock = (outerRadius - innerRadius) * innerRadius;
        // The window is removed in two terms: a circular term and four blocks of (wi/2 - wm/2) *
        // wm/2, each over height hw. With h = 15, w = 30, l = 20, wi = 20, wm = 10 and hw = 10
        // (mm) this gives 18000 - 1570.8 - 1000 = 15429 mm³. No gap volume is removed here.
        return 2 * h * w * l - ((outerRadius * outerRadius / 2) - innerRadius * innerRadius) * Math.PI * 2 * hw - subtractBlock * 4 * hw;
    }
    
    @Override
    public String toString() {
        // Values are printed in metres here, unlike getInformation, which converts to millimetres.
        String coreString = "Material:  " + material.toString() + "\n\n";
        coreString += "h     = " + dimensionFormat.format(getHParam()) + "\n";
        coreString += "w    = " + dimensionFormat.format(getWParam()) + "\n";
        coreString += "l      = " + dimensionFormat.format(getLParam()) + "\n";
        coreString += "wi   = " + dimensionFormat.format(getWiParam()) + "\n";
        coreString += "hw  = " + dimensionFormat.format(getHwParam()) + "\n";
        coreString += "gap = " + dimensionFormat.format(gapSizeSG()) + "\n";
        coreString += "dm = " + dimensionFormat.format(getWmParam()) + "\n";
        coreString += "t       = " + dimensionFormat.format(getTParam()) + "\n";
        return coreString;
    }




    /**
     * The side leg in EP cores have no thermal resistance between side leg and
     * the end of the winding.
     */
    @Override
    public double getInnerSideRthLength() {
        return 1e-9;
    }

    @Override
    public String coreAbbreviationString() {
        return "EP";
    }

    
    //<editor-fold defaultstate="collapsed" desc="## Factories">
    @Override
    Inductor createUninitializedInductor() {
        return new EPInductor();
    }

    @Override
    Transformer createUninitializedTransformer() {
        return new EPTransformer();
    }
    
    
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="## Boundary">
    /**
     * {@inheritDoc) For the EP core the space between side leg && winding
     * decreases with the top of the window. The length is calculated as half of
     * the outer diameter of the windings. - windings is in the most outer
     * boundary
     *
     * @param cond
     */
    @Override
    public double setInnerWindingsLength(PhysicalConductor cond) {
        // - correction on the distance to the side leg with 
        //decreased space becaouse side leg is circular    
        double widthWithIsolation = cond.parentWinding.getBoundingWidth();
        // This is the distance from the conductor's outer edge to the side leg.
        double distanceToCore = getWindowWidth() - cond.x + widthWithIsolation / 2.0;

        double circumference = Math.PI * (2 * distanceToCore + getWmParam());
        // With wm = 10 mm, window width 5 mm, x = 1 mm and bounding width 2 mm: the distance is 5
        // mm, the circumference is π * 20 = 62.83 mm, and the length is 0.5 * (31.42 + 10) = 20.71
        // mm.
        return 0.5 * (0.5 * circumference + getWmParam());
    }

    /**
     * {@inheritDoc}) For the EP core the space between side leg && winding
     * decreases with the top of the window. The length is calculated as half of
     * the outer diameter of the windings. In case of the most inner winding the
     * length of the winding is a circle
     *
     * @param cond
     */
    @Override
    public double setOuterWindingsLength(PhysicalConductor cond) {
        // - correction on the distance to the side leg with 
        // decreased space becaouse side leg is circular
        double widthWithIsolation = cond.parentWinding.getBoundingWidth();
        double distanceToCore = cond.x + widthWithIsolation / 2.0;

        double circumference = Math.PI * (2 * distanceToCore + getWmParam());
        // Since π/2 > 1, half the circumference exceeds wm for any non-negative distance, so the
        // length stays positive. With x = 1 mm, bounding width 2 mm and wm = 10 mm the length is
        // 0.5 * (21.99 - 10) = 6.0 mm.
        return 0.5 * (0.5 * circumference - getWmParam());
    }

    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="## CoreEI">
    /**
     * Corner section area of the EP core in m^2
     *
     * @return corner section area
     */
    @Override
    double getLaminatedCornerSectionArea() {
        double wi = getWiParam();
        return 0.5 * (Math.PI / 4 * getTParam() * wi
                + getLParam() * getWParam() / 2.0
                - Math.PI * wi * wi / 16.0 - 0.5 * getWmParam() * 0.5 * wi);
    }

    /**
     * Special value for the corner length to calculate the thermal length for
     * EP core.
     */
    @Override
    double getCornerSectionLength() {
        // With t = 5 mm, w = 30 mm and an outer leg width of 5 mm the length is π/8 * (5 + 10) =
        // 5.89 mm.
        return Math.PI / 8 * (getTParam() + (getOuterLegWidth() + 0.5 * getWParam()) / 2);
    }

    /**
     *
     * @return m2 of the side only leg
     */
    @Override
    public double getLaminatedSideLegArea() {
        double wi = getWiParam();
        double l = getLParam();
        // Uses the same bracket as getSideGapSingleArea, so keep both in step.
        return
                (getOuterLegWidth() * l + l * wi / 2.0
                        - Math.PI * wi * wi / 16.0 - 0.5 * getWmParam() * 0.5 * wi) * material.getLaminationFactor();
    }

    /**
     * {@inheritDoc} For the EP core the side mid-leg is cylinder &amp; mid-leg
     * cross sectional is difference between two circle. outer diameters are
     * calculated between outer &amp; inner winding
     */
    @Override
    double[] getMidInnerSecAreas() {
        double t = getTParam();
        double wm = getWmParam();
        double wi = getWiParam();

        double midOuterSecArea = t * (Math.PI / 16) * (3 * wi + wm) * material.getLaminationFactor();
        double midInnerSecArea = t * (Math.PI / 4) * (wm + (wi - wm) / 4) * material.getLaminationFactor();
        double midCentreSecArea =  Math.PI / 2 * ((wm * wm / 8) + (t * wm / 2)) * material.getLaminationFactor();

        // The order is outer, inner, centre, which matches getMidInnerSecLengths index by index.
        return new double[]{midOuterSecArea, midInnerSecArea, midCentreSecArea};
    }

    /**
     * imilarly as area, the length of the outer mid-leg section is various.
     * Outer is decreased by L_cornerSec
     */
    @Override
    double[] getMidInnerSecLengths() {
        double wi = getWiParam();
        double wm = getWmParam();

        // Outer and inner are each half of (wi - wm)/2. With wi = 20 mm and wm = 10 mm each is 2.5
        // mm.
        double midOuterSecLength = (wi - wm) / 4;
        double midInnerSecLength = (wi - wm) / 4;
        double midCentreSecLength = Math.PI / 4 * (getTParam() / 2 + wm / 4);

        return new double[]{midOuterSecLength, midInnerSecLength, midCentreSecLength};
    }

    /**
     * @return cross-section area of a single side leg; m2
     */
    @Override
    public double getSideGapSingleArea() {
        double wi = getWiParam();
        double l = getLParam();
        return (getOuterLegWidth() * l + l * wi / 2.0
                - Math.PI * wi * wi / 16.0 - 0.5 * getWmParam() * 0.5 * wi);
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Geometry">
    @Override
    public Map<String, String> getRenamedParameters() {
        Map<String, String> returnValue = new LinkedHashMap<>();
        // Links the name dm, used in the output labels, with the stored parameter wm.
        returnValue.put("dm", "wm");
        return returnValue;
    }

    @Override
    public String getInformation() {

        String coreInformation = getBasicInfo() + "\nDimensions (mm):\n"
                + " Air gap:                         " + airGapFormat.format(gapSizeSG() * 1e3) + "\n"
                + " Height:                      h = " + dimensionFormat.format(getHParam() * 1e3) + "\n"
                + " Width:                       w = " + dimensionFormat.format(getWParam() * 1e3) + "\n"
                + " Inner width:                wi = " + dimensionFormat.format(getWiParam() * 1e3) + "\n"
                + " Mid-leg diameter:           dm = " + dimensionFormat.format(getWmParam() * 1e3) + "\n"
                + " Window height:              hw = " + dimensionFormat.format(getHwParam() * 1e3) + "\n"
                + " Length:                      l = " + dimensionFormat.format(getLParam() * 1e3) + "\n";
        return coreInformation;
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Thermal">
    @Override
    public double getForceCoolingBackArea(WindingCoveredLegs wcl) {
        // The back face is the width times the total core height, which each gap variant defines
        // differently.
        return getWParam() * getTotalCoreHeight();
    }
    
    @Override
    public double calculateRBackNatural(ThermalData th, double ambientTemperature, WindingCoveredLegs coveredLegs) {
        boolean radiationConsidered = true;
        // Only HORIZONTAL and VERTICAL_TOPDOWN are matched. Every other orientation uses the
        // vertical plane with width and height swapped.
        if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
            return Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM,
                    getTotalCoreHeight(), getWParam(), temperature,
                    ambientTemperature, false, radiationConsidered, 0.95);
        } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
            return Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL,
                    getTotalCoreHeight(), getWParam(), temperature,
                    ambientTemperature, false, radiationConsidered, 0.95);
        } else {
            return Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL,
                    getWParam(),  getTotalCoreHeight(), temperature,
                    ambientTemperature, false, radiationConsidered, 0.95);
        }
    }

    /**
     *  Flow lengths for forced air convection, depending on the air flow direction
     *  (LEFTRIGHT, TOPBOTTOM or FRONTBACK).
     *
     * @param component component to calculate thermal resistance
     * @return lengths {right/left, top/bottom, front, back} to calculate heat convection
     */
    @Override
    public double[] getForcedFlowLength(MagneticComponent component) {
        double hb = component.hb;
        double wb = component.wb;
        double windingTotalWidth = component.getWindingsWidth();
        double wl = getOuterLegWidth();
        double Lfront, Lback, Ltb, Llr;
        // A null flow direction throws NullPointerException from the enum switch, and an unmatched
        // direction throws at default.
        switch (component.th.forcedAirFlow){
            case LEFTRIGHT:
                double d = windingTotalWidth + wb;
                double e = wl + (getWindowWidth() - windingTotalWidth - wb);
                // The front path goes around the winding: the straight length loses 2 * e and
                // gains two diagonals with sides d and e. Each case keeps the longest candidate
                // for the entry along the flow.
                Lfront = getLParam() + getWParam() - 2*e+2*Math.sqrt(Math.pow(d, 2) + Math.pow(e, 2));
                Lback = getLParam() + getWParam();
                Ltb = 2 * getHParam() + getWParam();
                Llr = Math.max(Lfront, Lback);
                Llr = Math.max(Llr, Ltb);
                break;
            case TOPBOTTOM:
                Llr = 2*getHParam() + getWParam();
                double ee = getTParam() + getHwParam() - 0.5 * hb;
                Lback = getLParam() + 2 * getHParam() ;
                Lfront = getLParam() + 2 * getHParam();
                Lfront += - 2*ee + 2 * Math.sqrt((windingTotalWidth + wb) * (windingTotalWidth + wb) + ee * ee);
                Ltb = Math.max(Lfront, Lback);
                Ltb = Math.max(Ltb, Llr);
                break;
            case FRONTBACK:
                Ltb = getLParam() + getHParam()*2;
                double dd = getTParam() + getHwParam() - 0.5* hb;
                Ltb+= - windingTotalWidth - wb + Math.sqrt(dd * dd + (windingTotalWidth + wb) * (windingTotalWidth + wb));
                Llr = getLParam() + getWParam() - windingTotalWidth - wb + Math.sqrt(Math.pow( wl + getWindowWidth() - windingTotalWidth - wb, 2) + (windingTotalWidth
                                        + wb) * (windingTotalWidth + wb));
                Lfront = Math.max(Ltb, Llr);
                Lback =Lfront;
                break;
            default:
                throw  new RuntimeException("Unknown flow direction");
                }

            // The order is {left/right, top/bottom, front, back}, and callers index the array by
            // position.
            return new double[]{Llr, Ltb, Lfront, Lback};
    }



    //</editor-fold>
}
