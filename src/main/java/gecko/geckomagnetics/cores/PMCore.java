/*
 * Models a PM-shaped core: one rectangular outer leg, a round centre leg with an optional hole of
 * diameter di, and butterfly-shaped wings joining them. The butterfly angle 2·acos(wim/wix) is the
 * shared geometric quantity; it drives the laminated areas, the mid-section areas, the thermal
 * side length and the winding arc angles. A chord-based angle from the same two widths drives the
 * volume and cooling lengths. Subclasses supply the type, window height, total height and centre
 * leg length. checkCoreDimensions is the check that keeps the acos and asin inputs in range.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.magcomponent.Inductor;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.PMInductor;
import gecko.geckomagnetics.magcomponent.PMTransformer;
import gecko.geckomagnetics.magcomponent.Transformer;
import gecko.geckomagnetics.windings.PhysicalConductor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * P Simetric core with two middle legs in series (outside middle leg has a halved cross section area and one outer leg.<br>
 * Standard cores in a 90° rectangular outer leg.<br>
 * Reported data about P shaped core differs from the data obtainable from the manufacturers for the 3D-shaped equivalent XCORE<br>
 * (the mean inner middle leg core surface is much more than expected).
 *
 * <br>In this software, this P shape is modeled as off standard XCORE45 shape by adding a square rather than trapezoid outer leg.
 */
public abstract class PMCore extends CoreRectWithRoundCenter implements OnlyInnerLeg, WithButterflyAngle {

    @Override
    double getInnerHoleDiameter() {
        // Read straight from the parameter map, unlike the other dimensions that go through
        // getters.
        return _parameterMap.get("di");
    }


    @Override
    public boolean useNewLeakageCalculation() {
        return true;
    }

    @Override
    public final double calculateVolume() {
        // One outer leg (rectangular) and rounded inner legs.
        double theta = Math.acos((2 * getWiParam() * getWiParam() / 4 - getWimParam() * getWimParam()) /
                (2 * getWiParam() * getWiParam() / 4));
        double alpha = Math.PI - theta;
        // The theta/2π share of the annulus between diameters wi and wm; four such wings of
        // thickness t are added below.
        double wingArea = theta / (2 * Math.PI) * (Math.PI * getWiParam() * getWiParam()/4 - Math.PI * getWmParam() * getWmParam()/4);
        // Sums the hollow centre leg over 2·hw, the rectangular outer leg over 2·hw, the hollow
        // mid disc over 2·t and the four wings.
        return Math.PI * (getWmParam() * getWmParam()/4 - getInnerHoleDiameter() * getInnerHoleDiameter()/4) * 2 * getHwParam() + //rounded inside inner leg
        getLParam() / 2 * (getWParam() - (getWiParam() - getWimParam()) / 2) * 2 * getHwParam() + //rectangular outer leg
                Math.PI * (getWmParam() * getWmParam()/4 - getInnerHoleDiameter() * getInnerHoleDiameter()/4) * 2 * getTParam() + //rounded e mid leg
                4* wingArea * getTParam();
    }

    @Override
    public String checkCoreDimensions() {
        // The base-class checks run first, and their message is returned unchanged if not empty.
        String superTest = super.checkCoreDimensions();
        if (!superTest.isEmpty())
            return superTest;

        // Later checks return the first failure only. Together they require 0 < di < wm < wim < wi
        // and wim < w, which keeps wim/wi below one for the acos calls.
        if (getWimParam() <= 0)
            return "Core dimensions must be non-zero and positive!";
        if (getWmParam() >= getWimParam())
            return "Mid leg diameter (" + getWmParam() + ") cannot be bigger than core minimum inner width (" +
                    getWimParam() + ")!";

        if (getInnerHoleDiameter() >= getWmParam())
            return "Inner mid leg diameter (" + getInnerHoleDiameter() +
                    ") cannot be bigger than core outer mid leg diameter (" + getWmParam() + ")!";
        if (getWimParam() >= getWParam())
            return "Minimum inner width (" + getWimParam() + ") cannot be bigger than core width (" + getWParam() +
                    ")!";
        if (getWimParam() >= getWiParam())
            return "Minimum inner width (" + getWimParam() + ") cannot be bigger than maximum inner width (" +
                    getWiParam() + ")!";

        // An empty string means every check passed.
        return "";
    }

    /**
     * Corner leg length as corner core section for each leg (on one side) EXCEPT the two legs which touch the central
     * leg.
     */
    @Override
    public double getInnerSideRthLength() {
        // Halves the arc length at radius wi/2 over the butterfly angle.
        double shieldingFactor = 0.5;
        return getButterflyAngle() * getWiParam() / 2 * shieldingFactor;
    }

    @Override
    public String toString() {
        // Values are printed unscaled, unlike getInformation which multiplies by 1000 for
        // millimetres.
        String coreString = "Material:  " + material.toString() + "\n\n";
        coreString += "h       = " + dimensionFormat.format(getHParam()) + "\n";
        coreString += "w       = " + dimensionFormat.format(getWParam()) + "\n";
        coreString += "wim  = " + dimensionFormat.format(getWimParam()) + "\n";
        coreString += "wix    = " + dimensionFormat.format(getWiParam()) + "\n";
        coreString += "hw    = " + dimensionFormat.format(getHwParam()) + "\n";
        coreString += "gap   = " + dimensionFormat.format(gapSizeSG()) + "\n";
        coreString += "dm    = " + dimensionFormat.format(getWmParam()) + "\n";
        coreString += "di      = " + dimensionFormat.format(getInnerHoleDiameter()) + "\n";
        coreString += "l        = " + dimensionFormat.format(getLParam()) + "\n";
        coreString += "hw    = " + dimensionFormat.format(getHwParam()) + "\n";
        coreString += "t        = " + dimensionFormat.format(getTParam()) + "\n";
        return coreString;
    }

    @Override
    public String getInformation() {
        String coreInformation = getBasicInfo() + "\n" +
                "Dimensions (mm):\n Air gap:                         " + airGapFormat.format(
                gapSizeSG() * 1000) + "\n" +
                " Height:                      h = " + dimensionFormat.format(getHParam() * 1000) + "\n" +
                " Width:                       w = " + dimensionFormat.format(getWParam() * 1000) + "\n" +
                " Minimum inner width:       wim = " + dimensionFormat.format(getWimParam() * 1000) + "\n" +
                " Maximum inner width:       wix = " + dimensionFormat.format(getWiParam() * 1000) + "\n" +
                " Outer mid leg diameter:     dm = " + dimensionFormat.format(getWmParam() * 1000) + "\n" +
                " Inner mid leg diameter:     di = " + dimensionFormat.format(getInnerHoleDiameter() * 1000) + "\n" +
                " Window height:              hw = " + dimensionFormat.format(getHwParam() * 1000) + "\n" +
                " Length:                      l = " + dimensionFormat.format(getLParam() * 1000) + "\n";
        return coreInformation;
    }

    @Override
    public String coreAbbreviationString() {
        return "PM";
    }

    @Override
    Inductor createUninitializedInductor() {
        return new PMInductor();
    }

    @Override
    Transformer createUninitializedTransformer() {
        return new PMTransformer();
    }

    @Override
    double getLaminatedCornerSectionArea() {
        // (w+wi)/2·π·a/2π equals the arc length at the mean radius (w+wi)/4. It is multiplied by
        // the mean of the yoke thickness h−hw and the leg depth (w−wi)/2, then by the lamination
        // factor.
        double laminatedArea = (getWParam() + getWiParam()) / 2 * Math.PI * getButterflyAngle() / (2 * Math.PI) *//pi r2 *a/2pi
                ((getHParam() - getHwParam()) + (getWParam() - getWiParam()) / 2) / 2
                * material.getLaminationFactor();
        return laminatedArea;
    }

    @Override
    public double getLaminatedSideLegArea() {
        // The annulus area π(w²−wi²)/4, reduced to the butterfly-angle share a/2π and multiplied
        // by the lamination factor.
        return (getWParam() * getWParam() - getWiParam() * getWiParam()) * Math.PI / 4 *
                getButterflyAngle() / (2 * Math.PI) * material.getLaminationFactor();
    }

    /**
     * Inner leg surface is butterfly crossed, let's approximate them with two trapezoids
     */
    @Override
    double[] getMidInnerSecAreas() {
        double h1 = getHParam();
        double h2 = getHwParam();
        double l = getLParam();
        double wi = getWiParam();
        double t = getTParam();

        // Outer section: the mean of the wing chord sin(a/2)·wi and l, times t. For a = 2π/3 and
        // wi = 20 mm the chord is about 17.3 mm.
        double midOuterSecArea = (Math.sin(getButterflyAngle() / 2.0) * wi + l) / 2 * t * material.getLaminationFactor();
        double midInnerSecArea = l * t * material.getLaminationFactor();

        // The order [outer, inner] matches the lengths returned by getMidInnerSecLengths.
        return new double[]{midOuterSecArea, midInnerSecArea};
    }

    @Override
    double[] getMidInnerSecLengths() {
        double midOuterSecLength = getWindowWidth();
        // The inner section length is the centre leg radius.
        double midInnerSecLength = getWmParam() / 2.0;
        return new double[]{midOuterSecLength, midInnerSecLength};
    }

    /**
     * Inner winding, butterfly crossed area, with trapezoid geometric shape
     */
    @Override
    public final double  setInnerWindingsLength(PhysicalConductor cond) {
        double theta = getOuterWindingAngleOneSection();
        double widthWithIsolation = cond.parentWinding.getBoundingWidth();
        // The conductor's distance from the core, taken from the window width minus x, plus half
        // the winding's bounding width.
        double distToCore = getWindowWidth() - cond.x + widthWithIsolation / 2;
        // Arc length at radius wm/2 + distToCore over π − theta, which equals the butterfly angle.
        return .5 * (getWmParam() + 2 * distToCore) * (Math.PI - theta);
    }

    /*
     * Outer winding, quarter circular touching centered butterfly shaped inner leg
     * with trapezoid geometric shape
     */
    @Override
    public final double setOuterWindingsLength(PhysicalConductor cond) {
        double widthWithIsolation = cond.parentWinding.getBoundingWidth();
        // Distance measured from x directly, plus half the bounding width. The arc below covers
        // the outer winding angle theta.
        double distToCore = cond.x + widthWithIsolation / 2;
        double theta = getOuterWindingAngleOneSection();
        return .5 * (getWmParam() + 2 * distToCore) * theta;
    }

    @Override
    public double calculateBoxedVolumeWithWindings(List<PhysicalConductor> innerWindings
            , List<PhysicalConductor> outerWindings) {
        // Both winding lists are ignored; the box is total height × core width².
        return getTotalCoreHeight() * getCoreWidth() * getCoreWidth();
    }

//--------------------------CORE THERMAL BEHAVIOR ----------------------------------

    /**
     * Area not exposed for side legs because half corner core section excluded
     */
    @Override
    public double getSideGapSingleArea() {
        double wix = getWiParam(), w = getWParam(), wim = getWimParam();
        double MAGICNUMBER = 1.2;
        // wim is widened by this factor before the angle is taken. The ratio is capped at one, so
        // wim·1.2 beyond wix gives a zero segment.
        wim *= MAGICNUMBER;

        // The ratio is capped at one so asin stays defined. For wim = 10 and wix = 20, 12/20 gives
        // asin ≈ 0.6435.
        double outerangle = Math.asin(Math.min(1.0, wim / wix));
        // π minus twice outerangle; in the example about 1.854 rad.
        double segmentAngle = 2 * (Math.PI / 2 - outerangle);

        // The segmentAngle/2π share of the annulus between w and wix.
        double outerCircSegment = Math.PI * (w * w / 4 - wix * wix / 4) * segmentAngle / (2 * Math.PI);
        return (outerCircSegment);
    }

    @Override
    public Map<String, String> getRenamedParameters() {
        // LinkedHashMap keeps the two renamings in insertion order.
        Map<String, String> returnValue = new LinkedHashMap<String, String>();
        returnValue.put("wix", "wi");
        returnValue.put("dm", "wm");
        return returnValue;
    }

    /**
     * Version with butterfly center leg
     * See also {@link #calculateRTopNatural(ThermalData, double, boolean)} for the case {@link gecko.geckomagnetics.ThermalData.Orientation#VERTICAL_TOPDOWN }
     */
    @Override
    public double getLeftRightCoolingSurfaceLength() {
        double wix = getWiParam(), w = getWParam(), wim = getWimParam();

        // Same chord angle as in calculateVolume; alpha is its supplement.
        double theta = Math.acos((2 * wix * wix / 4 - wim * wim) / (2 * wix * wix / 4));
        double alpha = Math.PI - theta;
        // Arc at the outer radius w/2; with theta = π/3 and w = 30 mm this is 15·2π/3 ≈ 31.4 mm.
        return w * 0.5 * alpha;
    }

    @Override
    public double getLeftRightCoolingArea() {
        double wix = getWiParam(), w = getWParam(), wim = getWimParam();

        double theta = Math.acos((2 * wix * wix / 4 - wim * wim) / (2 * wix * wix / 4));
        double alpha = Math.PI - theta;
        double outerLength = w * 0.5 * alpha;
        // The outer arc length spread over the total core height.
        return getTotalCoreHeight() * outerLength;
    }

    /**
     * Natural cooling calculation for vertical cases.
     *
     * @return Rth in [K/W]
     */
    @Override
    public double calculateRTopNatural(ThermalData th, double ambientTemperature, boolean isBottomSide) {
        double Rth1 = 0, Rth2 = 0, Rth3 = 0;


        // Same chord angle as calculateVolume; alpha below sets the arc lengths of each cooling
        // face.
        double theta = Math.acos((2 * getWiParam() * getWiParam() / 4 - getWimParam() * getWimParam()) /
                (2 * getWiParam() * getWiParam() / 4));
        double alpha = Math.PI - theta;

        // Radial depth of the outer leg.
        double diffDiameters = (getWParam() - getWiParam()) / 2.0;
        boolean radiationConsidered = true;

        double outerLength = getWParam() * 0.5 * alpha;
        double innerLength = getWiParam() * 0.5 * alpha;
        double averageLength = 0.5 * (innerLength + outerLength);
        // Mean of the centre leg arc (radius wm/2) and the inner arc (radius wi/2).
        double innerButterflyAvgLength = 0.5 * (getWmParam() * 0.5 * alpha + innerLength);
        // Evaluates to w.
        double frontLine = 0.5 * getWParam()*2 ;

        // The orientation picks the plane type. In the final branch the two plane dimensions are
        // passed in swapped order.
        if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
            Rth1 = Thermal.
                    getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, averageLength, diffDiameters,
                            temperature, ambientTemperature, false, radiationConsidered,
                            0.95);
            // Halving a resistance is the same as putting two equal faces in parallel.
            Rth1 = 0.5*Rth1;
            // The width 0.5·frontLine − diffDiameters reduces to wi/2.
            Rth2 = Thermal.
                    getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, innerButterflyAvgLength,
                            0.5 * frontLine - (diffDiameters), temperature, ambientTemperature, false, radiationConsidered, 0.95);
            Rth2 = 0.5* Rth2;

            //cylindrical plate midleg
            Rth3 = Thermal.
                    getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, getWmParam(), Math.PI * (getWmParam())*0.25,
                     temperature, ambientTemperature, false, radiationConsidered, 0.95);

        } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
            // Top and bottom faces differ only in the horizontal plane type passed on.
            Thermal.PlaneType direction = Thermal.PlaneType.HORIZONTAL_TOP;
            if (isBottomSide) {
                direction = Thermal.PlaneType.HORIZONTAL_BOTTOM;
            }
            Rth1 =
                    Thermal.getRthNaturalConvectionPlane(direction, averageLength, diffDiameters,
                            temperature, ambientTemperature, false, radiationConsidered, 0.95);
            Rth1 = 0.5*Rth1;
            Rth2 = Thermal.getRthNaturalConvectionPlane(direction, innerButterflyAvgLength, 0.5 * frontLine - (diffDiameters),
                    temperature, ambientTemperature, false, radiationConsidered, 0.95);
            Rth2 = 0.5*Rth2;
            //cylindrical plate midleg
            Rth3 = Thermal.
                    getRthNaturalConvectionPlane(direction, getWmParam(), Math.PI * (getWmParam())*0.25,
                        temperature, ambientTemperature, false, radiationConsidered, 0.95);
        } else {
            Rth1 =
                    Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, diffDiameters, averageLength,
                            temperature, ambientTemperature, false, radiationConsidered, 0.95);
            Rth1 = 0.5*Rth1;
            Rth2 = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, 0.5*frontLine - (diffDiameters),
                    innerButterflyAvgLength ,temperature, ambientTemperature, false, radiationConsidered, 0.95);
            Rth2 = 0.5*Rth2;
            //cylindrical plate midleg
            Rth3 = Thermal.
                    getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, getWmParam(), Math.PI * (getWmParam())*0.25,
                            temperature, ambientTemperature, false, radiationConsidered, 0.95);
        }

        // The three faces act in parallel, so their conductances add.
        return 1 / (1 / Rth1 + 1 / Rth2 + 1 / Rth3);
    }


    @Override
    public double getButterflyAngle() {
        // angle in radians
        return 2 * Math.acos(getWimParam() / getWiParam());
    }

    @Override
    public double getOuterWindingAngleOneSection() {
        // The supplement of the butterfly angle, π/3 in the same example.
        return Math.PI - getButterflyAngle();

    }

    @Override
    public double[] getForcedFlowLength(MagneticComponent component) {
        double hb = component.hb;
        double wb = component.wb;
        double windingTotalWidth = component.getWindingsWidth();
        double theta = getOuterWindingAngleOneSection();
        double alpha = getButterflyAngle();
        // The centre leg diameter plus twice the bobbin wb and twice the total winding width.
        double dMax = getWmParam() + 2 * wb + 2 * windingTotalWidth; //outer diameter of round winding

        //L for curved winding side
        double frontWindingOuterLength = theta * (0.5 * dMax);
        //L for front left right (the butterfly sides)
        double outerLength = getWParam() * 0.5 * alpha;
        // Mean of the winding outer diameter and the core width.
        double avg_d = 0.5 * (dMax + getWParam());
        double frontLine = 0.5 * getWParam()*2 ;

        double LFrontBack, LTopBottom, LRightLeft;

        // In each case the length along the flow direction is the largest of the other two. The
        // last two array entries are both LFrontBack.
        switch (component.th.forcedAirFlow) {
            case LEFTRIGHT:
                LFrontBack = (frontLine - dMax) + frontWindingOuterLength + outerLength;
                LTopBottom = 2 * getHParam() + getWParam();
                LRightLeft = Math.max(LFrontBack, LTopBottom);
                break;
            case TOPBOTTOM:
                LRightLeft = 2 * getHParam() + getWParam();

                // Offset used to replace a straight run of 2·e with two hypotenuses spanning the
                // winding depth.
                double e = (getTParam() + getHwParam() - 0.5 * hb);

                LFrontBack = avg_d + 2 * getHParam();
                LFrontBack += -2 * e + 2 * Math.sqrt((windingTotalWidth + wb) * (windingTotalWidth + wb) + e * e);

                LTopBottom = Math.max(LFrontBack, LRightLeft);
                break;
            case FRONTBACK:
                LTopBottom = avg_d + 2 * getHParam();
                double d = (getTParam() + getHwParam() - 0.5 * hb);
                // Here 2·(windingTotalWidth+wb) is subtracted instead, and the same hypotenuse is
                // added.
                LTopBottom += -2 * (windingTotalWidth + wb) +
                        2 * Math.sqrt(d * d + (windingTotalWidth + wb) * (windingTotalWidth + wb));

                LRightLeft = (frontLine - dMax) + frontWindingOuterLength + outerLength;
                LFrontBack = Math.max(LTopBottom, LRightLeft);
                break;
            default:
                // Any other flow value stops the calculation with an unchecked exception.
                throw new RuntimeException("Unknown flow direction ");
        }

        //              left right,             top bot,    front back, front back main
        return new double[]{LRightLeft, LTopBottom, LFrontBack, LFrontBack};
    }


}
