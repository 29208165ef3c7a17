/*
 * Turns the dimensions of an RM-style core into the areas, lengths and volumes that the magnetic
 * and thermal models use. The core has a round centre leg and two side legs whose width varies
 * between the minimum and maximum inner width. The reluctance-path helpers (corner, mid sections,
 * side leg) share getAverageLegWidth. The winding-length, cooling and forced-flow methods share
 * the angle θ, found with the law of cosines on the circle of the maximum inner width. The shown
 * subclasses set the gap layout through getWindowHeight, getTotalCoreHeight and
 * getCenterLegLength, which these formulas call.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.magcomponent.Inductor;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.RMInductor;
import gecko.geckomagnetics.magcomponent.RMTransformer;
import gecko.geckomagnetics.magcomponent.Transformer;
import gecko.geckomagnetics.magcomponent.WindingCoveredLegs;
import gecko.geckomagnetics.windings.PhysicalConductor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for all RM cores.
 * The core parameters are:
 *       dm       is mid leg diameter
 *       wim      is minimum inner width
 *       wix      is maximum inner width
 *       w        is core width
 *       h        is core height
 *       l        is core length
 *       hw       is window height
 */
public abstract class RMCore extends CoreRectWithRoundCenter implements OnlyInnerLeg {

    /**
     * Mean of the side leg widths measured at the maximum and at the minimum inner width.
     */
    double getAverageLegWidth() {
        // Averages the side-leg width at the widest and at the narrowest inner opening; e.g. w=10,
        // wix=8, wim=6 gives (1+2)/2 = 1.5.
        return (  ( (getWParam()-getWiParam())/2  +  (getWParam()-getWimParam())/2  )) /2 ;
    }

    @Override
    public final double calculateVolume() {

        double t = getTParam();
        double wi = getWiParam();                               //最大内宽
        double hw = getHwParam();

        //侧柱部分体积
        double outerVolumePart = getSideGapSingleArea() * (hw + t) * 2 ;
        //上下盖板的圆形部分
        double MAGIC_NUMBER_CIRCLE_SEGMENT = 0.7;
        // Treats both cover plates as discs of diameter wix and thickness t, scaled by the fixed
        // 0.7 factor.
        double circleSegmentVolume = (wi / 2) * (wi / 2) * Math.PI * t * 2 * MAGIC_NUMBER_CIRCLE_SEGMENT;

        // The centre leg contributes its cross-section over 2·hw, one window height per core half.
        return circleSegmentVolume + outerVolumePart + getCenterGapArea() * 2 * hw;
    }

    @Override
    public String checkCoreDimensions() {
        // Inherited checks run first, and their message wins if it is not empty.
        String superTest = super.checkCoreDimensions();
        if (!superTest.isEmpty()) {
            return superTest;
        }
        // The checks after this one enforce the order dm < wim < w. Each returns the first rule
        // broken, with the offending values, and an empty string means every rule holds.
        if (getWimParam() <= 0 ) {
            return "Core dimensions must be non-zero and positive!";
        }
        if (getWmParam() >= getWimParam()) {
            return "Mid leg diameter (" + getWmParam() + ") cannot be bigger than core minimum inner width (" + getWimParam() + ")!";
        }
        if (getWimParam() >= getWParam()) {
            return "Minimum inner width (" + getWimParam() + ") cannot be bigger than core width (" + getWParam() + ")!";
        }
        return "";
    }

    @Override
    public String toString() {
        // Prints raw stored values, unlike getInformation, which scales them to millimetres.
        String coreString = "Material:  " + material.toString() + "\n\n";
        coreString = coreString + "h     = " + dimensionFormat.format(getHParam()) + "\n";
        coreString = coreString + "w    = " + dimensionFormat.format(getWParam()) + "\n";
        coreString = coreString + "wim = " + dimensionFormat.format(getWimParam()) + "\n";
        coreString = coreString + "wix = " + dimensionFormat.format(getWiParam()) + "\n";
        coreString = coreString + "hw  = " + dimensionFormat.format(getHwParam()) + "\n";
        coreString = coreString + "gap = " + dimensionFormat.format(gapSizeSG()) + "\n";
        coreString = coreString + "dm  = " + dimensionFormat.format(getWmParam()) + "\n";
        coreString = coreString + "l      = " + dimensionFormat.format(getLParam()) + "\n";
        coreString = coreString + "hw  = " + dimensionFormat.format(getHwParam()) + "\n";
        coreString = coreString + "t       = " + dimensionFormat.format(getTParam()) + "\n";
        return coreString;
    }

    @Override
    public double calculateRTopNatural(ThermalData th, double ambientTemperature, boolean isBottomSide) {
        double MAGIC_NUMBER = 0.9;
        // Scales the inherited top-surface resistance by a fixed 0.9 factor.
        return MAGIC_NUMBER * super.calculateRTopNatural(th, ambientTemperature, isBottomSide);
    }

    @Override
    public String getInformation() {
        String coreInformation = getBasicInfo() + "\n";
        coreInformation = coreInformation + "Dimensions (mm):\n";
        // The factor 1000 converts the stored dimensions to the millimetres named in the header.
        coreInformation = coreInformation + " Air gap:                         " + airGapFormat.format(gapSizeSG() * 1000.0) + "\n";
        coreInformation = coreInformation + " Height:                      h = " + dimensionFormat.format(getHParam() * 1000.0) + "\n";
        coreInformation = coreInformation + " Width:                       w = " + dimensionFormat.format(getWParam() * 1000.0) + "\n";
        coreInformation = coreInformation + " Minimum Inner width:       wim = " + dimensionFormat.format(getWimParam() * 1000.0) + "\n";
        coreInformation = coreInformation + " Maximum Inner width:       wix = " + dimensionFormat.format(getWiParam() * 1000.0) + "\n";
        coreInformation = coreInformation + " Mid leg diameter:           dm = " + dimensionFormat.format(getWmParam() * 1000.0) + "\n";
        coreInformation = coreInformation + " Window height:              hw = " + dimensionFormat.format(getHwParam() * 1000.0) + "\n";
        coreInformation = coreInformation + " Length:                      l = " + dimensionFormat.format(getLParam() * 1000.0) + "\n";
        return coreInformation;
    }

    @Override
    double getLaminatedCornerSectionArea() {
        // Uses the mean of plate thickness t and average leg width as the corner depth, times l
        // and the lamination factor.
        return (getLParam() * (getTParam() + getAverageLegWidth()) / 2 *
                material.getLaminationFactor());
    }

    @Override
    double getCornerSectionLength() {
        // Quarter-circle arc, π/2·r, with r = (t + average leg width)/4.
        return Math.PI / 8 * (getTParam() + getAverageLegWidth());
    }

    @Override
    public String coreAbbreviationString() {
        return "RM";
    }

    @Override
    double[] getMidInnerSecAreas() {

        // Both mid sections share the area l·t. The array order {outer, inner} must match
        // getMidInnerSecLengths.
        double midOuterSecArea =  getLParam() * getTParam() * material.getLaminationFactor();   //面积为 l*t
        double midInnerSecArea =  getLParam() * getTParam() * material.getLaminationFactor();   //面积为 l*t
        return new double[]{midOuterSecArea, midInnerSecArea};
    }

    @Override
    double[] getMidInnerSecLengths() {

        // E.g. wix=8, dm=4 gives an outer length of 2 and an inner length of 2.
        double midOuterSecLength =  (getWiParam() - getWmParam()) / 2;  //（最大内宽-中柱直径）/2
        double midInnerSecLength = (getWmParam() / 2);                  // 中柱直径/2
        return new double[]{midOuterSecLength, midInnerSecLength};
    }

    @Override
    public double getLaminatedSideLegArea() {
        return getLParam() * getAverageLegWidth() * material.getLaminationFactor();
    }

    @Override
    Inductor createUninitializedInductor() {
        return new RMInductor();
    }

    @Override
    Transformer createUninitializedTransformer() {
        return new RMTransformer();
    }

    /**
     * Angle between the maximum inner width circle and the minimum inner width opening.
     */
    private double calculateTheta(){
        // Law of cosines with radius r = wix/2: cos θ = (2r² − wim²)/(2r²), the angle that the
        // chord wim subtends. E.g. wix=2, wim=√2 gives acos(0) = π/2. It needs wim ≤ wix, or acos
        // returns NaN.
        return  Math.acos(((2*getWiParam()*getWiParam()/4-getWimParam()*getWimParam())/(2*getWiParam()*getWiParam()/4)));
    }

    @Override
    public final double setInnerWindingsLength(PhysicalConductor cond) {
        double theta = calculateTheta();
        //计算绕线与中心线的距离
        double widthWithIsolation = cond.parentWinding.getBoundingWidth();
        // Converts the conductor position x into a distance from the core and adds half the
        // winding's bounding width.
        double distToCore = getWindowWidth() - cond.x + widthWithIsolation / 2;

         // Winding length along an arc of angle π−θ on the diameter dm+2·dist; e.g. dm=4, dist=1,
         // θ=π/2 gives 0.5·6·π/2 ≈ 4.71.
         return (0.5 *(getWmParam()+2*distToCore)* (Math.PI - theta));
    }

    @Override
    public final double setOuterWindingsLength(PhysicalConductor cond) {
        double theta = calculateTheta();
        //计算绕线与中心线的距离
        double widthWithIsolation = cond.parentWinding.getBoundingWidth();
        double distToCore = cond.x + widthWithIsolation / 2;

        // The outer part covers the complementary angle θ, on the diameter windowWidth+2·dist.
        return (0.5 * (getWindowWidth()+2*distToCore)* (theta));
    }

    @Override
    public double calculateBoxedVolumeWithWindings(List<PhysicalConductor> innerWindings, List<PhysicalConductor> outerWindings) {

        double maxX = 0;
        for (PhysicalConductor outC : outerWindings) {
            // Finds the farthest outer edge of any outer winding. An empty list leaves 0, so the
            // length falls back to max(dm, wix/√2).
            maxX = Math.max(outC.x + outC.parentWinding.getBoundingWidth(), maxX);
        }

        //Length
        double boxedLength = Math.max(getWmParam() + 2 * maxX, getWiParam() / Math.sqrt(2));

        // Box volume = total core height × the length above × getCoreWidth.
        return getTotalCoreHeight() * boxedLength * getCoreWidth();
    }

    @Override
    public double getSideGapSingleArea() {
        return getAverageLegWidth() * getLParam();
    }

    @Override
    public Map<String, String> getRenamedParameters() {
        Map<String, String> returnValue = new LinkedHashMap<>();
        // LinkedHashMap keeps the insertion order of the two pairs.
        returnValue.put("dm", "wm");
        returnValue.put("wix", "wi");
        return returnValue;
    }

    /**
     * 功能描述: 最小内宽开口在最大内宽圆上所对的角度
     */
    final double getAlpha(){
        // Equals π−θ from calculateTheta for 0 ≤ wim ≤ wix. E.g. wim=wix gives 0, and wim=√2,
        // wix=2 gives π/2.
        return (2*Math.acos(getWimParam()/getWiParam()));
    }

    @Override
    public double getLeftRightCoolingSurfaceLength() {
        double sideDiameter = (getWParam() + getWiParam()) / 2;             //侧面平均直径
        // Repeats the θ formula. The arc spans π−θ on the mean of the outer and inner diameters.
        double theta = Math.acos(((2*getWiParam()*getWiParam()/4-getWimParam()*getWimParam())/(2*getWiParam()*getWiParam()/4)));
        double alpha = Math.PI-theta;

        return (sideDiameter*0.5* (alpha));

    }

    @Override
    public double getLeftRightCoolingArea() {
        double theta = Math.acos(((2*getWiParam()*getWiParam()/4-getWimParam()*getWimParam())/(2*getWiParam()*getWiParam()/4)));
        double sideDiameter = (getWParam() + getWiParam()) / 2;             //侧面平均直径
        double alpha = Math.PI-theta;
        double  outerLength = sideDiameter*0.5* (alpha);
        // Multiplies the same arc length by the total core height to get the area.
        return getTotalCoreHeight() * outerLength;
    }

    @Override
    public double getInnerSideRthLength() {
        double shieldingFactor = 0.5;   // 受屏蔽的因子，相当于只有一半的面积参与换热
        // Arc length of angle alpha on radius wix/2, halved by the shielding factor.
        return (getAlpha()*getWiParam()/2 * shieldingFactor);
    }

    @Override
    public double calculateRFrontNatural(ThermalData th, double ambientTemperature, boolean isBackSide, WindingCoveredLegs coveredLegs) {
        boolean radiationConsidered = true;
        double diffDiameters = getOuterLegWidth();
        double frontLine = getWimParam();

        if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
            Thermal.PlaneType dir = Thermal.PlaneType.HORIZONTAL_TOP;
            if (isBackSide) {
                dir = Thermal.PlaneType.HORIZONTAL_BOTTOM;
            }
            // Two front faces, the cover plate (t by wim) and the side leg (window height by outer
            // leg width). Each resistance is halved, then they are combined in parallel; e.g. 4
            // and 4 become 2 and 2, giving 1.
            double Rfront1 = Thermal.getRthNaturalConvectionPlane(dir, getTParam(), frontLine, temperature,
                    ambientTemperature, false, radiationConsidered, 0.95);
            Rfront1 = Rfront1 * 0.5;
            double Rfront2 = Thermal.getRthNaturalConvectionPlane(dir, getWindowHeight(), diffDiameters, temperature,
                    ambientTemperature, false, radiationConsidered, 0.95);
            Rfront2 = Rfront2 * 0.5;
            return 1.0 / (1.0 / Rfront1 + 1.0 / Rfront2);
        } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
            double Rfront1 = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, getTParam(), frontLine, temperature, ambientTemperature, false, radiationConsidered, 0.95);
            Rfront1 = Rfront1 * 0.5;
            double Rfront2 = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, getWindowHeight(), diffDiameters, temperature, ambientTemperature, false, radiationConsidered, 0.95);
            Rfront2 = Rfront2 * 0.5;
            return 1.0 / (1.0 / Rfront1 + 1.0 / Rfront2);
        } else
        {
            // For the remaining orientation the two plane dimensions are passed in swapped order.
            double Rfront1 = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, frontLine, getTParam(), temperature, ambientTemperature, false, radiationConsidered, 0.95);
            Rfront1 = Rfront1 * 0.5;
            double Rfront2 = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, diffDiameters, getWindowHeight(), temperature, ambientTemperature, false, radiationConsidered, 0.95);
            Rfront2 = Rfront2 * 0.5;
            return 1.0 / (1.0 / Rfront1 + 1.0 / Rfront2);
        }
    }

    @Override
    public double getForceCoolingFrontBackArea(WindingCoveredLegs wcl) {
        double frontLine = getWimParam();
        // Counts two side-leg faces and two cover-plate faces.
        return (getWindowHeight() * getOuterLegWidth() * 2 + frontLine * getTParam() * 2);
    }

    @Override
    public double[] getForcedFlowLength(MagneticComponent component) {
        double hb = component.hb;
        double wb = component.wb;
        double windingTotalWidth = component.getWindingsWidth();

        double theta = Math.acos(((2*getWiParam()*getWiParam()/4-getWimParam()*getWimParam())/(2*getWiParam()*getWiParam()/4)));
        double alpha = Math.PI-theta;
        double frontLine = getWimParam();
        double sideDiameter = (getWParam() + getWiParam()) / 2;             //侧面平均直径
        // Diameter over the outer winding surface; e.g. dm=4, wb=0.5, winding width 1 gives 7.
        double dMax = getWmParam()+ 2*wb + 2 * windingTotalWidth;             //外绕线直径
        double frontWindingOuterLength = theta*(0.5*(dMax));
              double avg_d = 0.5 * (dMax + getWiParam());
        double outerLength = sideDiameter*0.5* (alpha);


        double LFrontBack;
        double LTopBottom;
        double LRightLeft;

        // In every case, the length along the flow direction is the larger of the two crosswise
        // lengths computed in that case.
        switch (component.th.forcedAirFlow) {
            case LEFTRIGHT:
                LFrontBack = frontLine - dMax + frontWindingOuterLength+outerLength;       // Длина обдува вдоль передней и задней сторон
                LTopBottom = 2 * getHParam() + getWParam();
                LRightLeft = Math.max(LFrontBack, LTopBottom);
                break;
            case TOPBOTTOM:
                LRightLeft = 2 * getHParam() + getWParam();

                // e is t+hw−hb/2. The path swaps a straight 2e for two hypotenuses over the
                // winding build.
                double e = getTParam() + getHwParam() - hb / 2;

                LFrontBack = avg_d + 2 * getHParam();
                LFrontBack -=  2 * e;
                LFrontBack += 2 * Math.sqrt((windingTotalWidth+wb)*(windingTotalWidth+wb) + e*e);

                LTopBottom = Math.max(LFrontBack, LRightLeft);
                break;
            case FRONTBACK:
                LTopBottom = avg_d + 2 * getHParam();
                double d = getTParam() + getHwParam() - hb / 2;
                LTopBottom -= 2*(windingTotalWidth+wb);
                LTopBottom += 2 * Math.sqrt(d*d + (windingTotalWidth+wb)*(windingTotalWidth+wb));
                LRightLeft = frontLine - dMax + frontWindingOuterLength+outerLength;
                LFrontBack = Math.max(LTopBottom, LRightLeft);
                break;
            default:
                // Any other flow direction is rejected with a RuntimeException.
                throw new RuntimeException("Unknown flow direction ");
        }

        // Result order is {right-left, top-bottom, front, back}, and the front and back lengths
        // are equal.
        return new double[]{LRightLeft, LTopBottom, LFrontBack, LFrontBack};
    }

}
