/*
 * Models a pot core, round with a central hole of diameter di, on top of CoreRectWithRoundCenter,
 * and supplies the geometry the shared core code calls: volume, dimension checks, winding turn
 * lengths, magnetic section areas and lengths, cooling surfaces and thermal resistances.
 * Dimensions come from the parameter getters and from _parameterMap, and w, wm, wi, hw, t, h and l
 * are combined into annular areas and circular arc lengths. getAlpha supplies the bend angle used
 * by both the corner and the middle section areas. Inductors and transformers built for this core
 * are PInductor and PTransformer instances.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.magcomponent.Inductor;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.PInductor;
import gecko.geckomagnetics.magcomponent.PTransformer;
import gecko.geckomagnetics.magcomponent.Transformer;
import gecko.geckomagnetics.magcomponent.WindingCoveredLegs;
import gecko.geckomagnetics.mdm.json.CylinderSymmetricCore;
import gecko.geckomagnetics.windings.PhysicalConductor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class PCore extends CoreRectWithRoundCenter implements OnlyInnerLeg, CylinderSymmetricCore {

    @Override
    public boolean useNewLeakageCalculation() {
        return true;
    }

    @Override
    double getInnerHoleDiameter() {
        return _parameterMap.get("di");
    }

    @Override
    public final double calculateVolume() {
        // Three annular volumes: center leg between wm and di over height 2·hw, two plates between
        // w and di of thickness t, and the outer wall between w and wi over 2·hw.
        return Math.PI * (getWmParam() * getWmParam() / 4 - getInnerHoleDiameter() * getInnerHoleDiameter() / 4) * 2 * getHwParam()// center leg
                + 2.0 * Math.PI * (getWParam() * getWParam() / 4 - getInnerHoleDiameter() * getInnerHoleDiameter() / 4) * getTParam()// top leg
                + Math.PI * (getWParam() * getWParam() / 4 - getWiParam() * getWiParam() / 4) * 2 * getHwParam();// lateral legs
    }

    @Override
    public String checkCoreDimensions() {
        // The parent's checks run first and its message is returned unchanged; an empty string
        // means the dimensions passed.
        String superTest = super.checkCoreDimensions();
        if (!superTest.isEmpty()) {
            return superTest;
        }
        if (getInnerHoleDiameter() < 0.) {
            return "Core dimensions must be non-zero and positive!";
        }
        // di must stay strictly below both w and wm, or the annuli used for the volume and areas
        // would vanish or turn negative.
        if (getInnerHoleDiameter() >= getWParam()) {
            return "Inner diameter (" + getInnerHoleDiameter() + ") cannot be bigger than core diameter (" + getWParam() + ")!";
        }
        if (getInnerHoleDiameter() >= getWmParam()) {
            return "Inner diameter (" + getInnerHoleDiameter() + ") cannot be bigger than outer diameter (" + getWmParam() + ")!";
        }

        return "";
    }

    @Override
    public String toString() {
        // lets start with the P-core's material
        String coreString = "Material:  " + material.toString() + "\n\n";

        // and dimensions
        coreString += "h     = " + dimensionFormat.format(getHParam()) + "\n";
        // The labels d and dm print getWParam and getWmParam, matching the d→w and dm→wm renames
        // in getRenamedParameters.
        coreString += "d     = " + dimensionFormat.format(getWParam()) + "\n";
        coreString += "l      = " + dimensionFormat.format(getLParam()) + "\n";
        coreString += "wi   = " + dimensionFormat.format(getWiParam()) + "\n";
        coreString += "hw  = " + dimensionFormat.format(getHwParam()) + "\n";
        coreString += "gap = " + dimensionFormat.format(gapSizeSG()) + "\n";
        coreString += "dm  = " + dimensionFormat.format(getWmParam()) + "\n";
        coreString += "di     = " + dimensionFormat.format(getInnerHoleDiameter()) + "\n";
        coreString += "t       = " + dimensionFormat.format(getTParam()) + "\n";

        return coreString;
    }

    @Override
    public double getInnerSideRthLength() {
        return 1e-09;
    }

    @Override
    public double calculateRTopNatural(ThermalData th, double ambientTemperature, boolean isBottomSide) {
        boolean radiationConsidered = true;
        switch (th.orientation) {
            case HORIZONTAL:
                // HORIZONTAL and VERTICAL_LEFTRIGHT both treat the side as a vertical plane of w
                // by a quarter circumference π·w/4.
                return Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, getWParam(), Math.PI * getWParam() * 0.25, temperature, ambientTemperature, false, radiationConsidered, 0.95);
            case VERTICAL_TOPDOWN: {
                Thermal.PlaneType direction = Thermal.PlaneType.HORIZONTAL_TOP;
                if (isBottomSide) {
                    direction = Thermal.PlaneType.HORIZONTAL_BOTTOM;
                }

                // Top-down mounting swaps the two plane sides and picks the top or bottom plane
                // from isBottomSide.
                return Thermal.getRthNaturalConvectionPlane(direction, Math.PI * getWParam() * 0.25, getWParam(), temperature, ambientTemperature, false, radiationConsidered, 0.95);
            }
            case VERTICAL_LEFTRIGHT:
                return Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, getWParam(), Math.PI * getWParam() * 0.25, temperature, ambientTemperature, false, radiationConsidered, 0.95);
        }
        // Reached only if the orientation matches no case; with assertions enabled this fails,
        // otherwise 1e12 is returned.
        assert false;
        return 1e12;
    }

    @Override
    public String getInformation() {
        String coreInformation = getBasicInfo();
        coreInformation += "\nDimensions (mm):" + "\n Air gap:                         " + airGapFormat.format(gapSizeSG() * 1000) + "\n Height:                      h = " + dimensionFormat.format(getHParam() * 1000) + "\n Diameter:                    w = " + dimensionFormat.format(getWParam() * 1000) + "\n Inner diameter:             wi = " + dimensionFormat.format(getInnerHoleDiameter() * 1000) + "\n Outer diameter:             dm = " + dimensionFormat.format(getWmParam() * 1000) + "\n Inner width:                wi = " + dimensionFormat.format(getWiParam() * 1000) + "\n Window height:              hw = " + dimensionFormat.format(getHwParam() * 1000) + "\n Length:                      l = " + dimensionFormat.format(getLParam() * 1000) + "\n";

        return coreInformation;
    }

    @Override
    Inductor createUninitializedInductor() {
        return new PInductor();
    }

    @Override
    Transformer createUninitializedTransformer() {
        return new PTransformer();
    }

    @Override
    public String coreAbbreviationString() {
        return "P";
    }

    /*
     * Admittedly a bit complicated, but note the following:
     * Here, we do not only consider the special case of circular conductors (they may also be rectangular and may need more space for their
     * rectangular nature), but we also assume that windings can consist out of several layers (or at least one layer).
     */
    @Override
    public final double setInnerWindingsLength(PhysicalConductor cond) {
        double widthWithIsolation = cond.parentWinding.getBoundingWidth();
        // Distance from the conductor's outer edge to the core, found from its x position and half
        // the winding's bounding width.
        double distToCore = getWindowWidth() - cond.x + widthWithIsolation / 2;
        double windingDiameter = 2 * distToCore + getWmParam();
        // Half the circumference of that diameter; e.g. window width 5, x 2, width 1 gives 3.5, so
        // with wm 10 the diameter is 17 and the result π/2·17 ≈ 26.7.
        return Math.PI / 2 * windingDiameter;
    }

    @Override
    public final double setOuterWindingsLength(PhysicalConductor cond) {
        // Outer windings get a negligible length instead of zero.
        return 1e-22;
    }

    @Override
    double getLaminatedCornerSectionArea() {
        final double meanRadius = (getWParam() + getWiParam()) / 4;
        // Mean radius (w + wi)/4 is the average of the outer and inner radii; the area multiplies
        // its half by the bend angle and by t plus the outer leg width, then by the lamination
        // factor.
        return (meanRadius / 2) * getAlpha() * (getTParam() + getOuterLegWidth()) * material.getLaminationFactor();
    }

    @Override
    double getCenterLegLength() {
        return getHwParam();
    }

    @Override
    double[] getMidInnerSecAreas() {
        double rOuter = getWiParam() / 2;
        double rInner = getWmParam() / 2;
        double sectionLength = rOuter - rInner;
        double t = getTParam();

        // Logarithmic mean width of the annular section; e.g. radii 4 and 2 give 2/ln 2 ≈ 2.885.
        double meanWidth = sectionLength / Math.log(rOuter / rInner);
        double area = getAlpha() * t * meanWidth;

        double meanRadius = (getWmParam() / 2 + getInnerHoleDiameter() / 2) / 2;
        double centerCornerArea = (meanRadius / 2) * Math.PI * (getTParam() + (getWmParam() - getInnerHoleDiameter()) / 2) * material.getLaminationFactor();

        // One element, paired by index with the single length from getMidInnerSecLengths.
        return new double[]{area * material.getLaminationFactor()};
    }

    @Override
    double[] getMidInnerSecLengths() {
        // e.g. wi 20 and wm 10 give (20 - 5)/2 = 7.5.
        double sectionLength = (getWiParam() - getWmParam() / 2) / 2;
        double innerCornerLength = Math.PI / 8. * ((getWmParam() - getInnerHoleDiameter()) / 2 + getTParam());

        return new double[]{sectionLength};
    }

    @Override
    public double getLaminatedSideLegArea() {
        return (getWParam() * getWParam() - getWiParam() * getWiParam()) * Math.PI / 8.0 * material.getLaminationFactor();
    }

    // an angle in radiant describing either the 180° bend from one side-leg to the other, or the 270° bend from the center leg to one of the side
    // legs (the inner ones...)
    double getAlpha() {
        // we assume the length to be curved like a circle from the center leg to the side legs over their center.
        // from this, calculate the perimeter.

        double totalCircumference = (getWiParam() + getWParam()) / 2 * Math.PI;

        // Accounts for the fact that its a little shorter
        double fraction = 1 - getLParam() / totalCircumference;
        // Example: wi 20 and w 30 give a circumference of 25π ≈ 78.5; with l 7.85 the fraction is
        // 0.9 and the angle ≈ 2.83 rad.
        return Math.PI * fraction;

    }

    @Override
    public double getSideGapSingleArea() {
        // Each of the two side gaps gets half the center gap's area.
        return getCenterGapArea() / 2;
    }

    @Override
    public double calculateBoxedVolumeWithWindings(List<PhysicalConductor> innerWindings, List<PhysicalConductor> outerWindings) {
        // Square footprint w×w times the total core height, regardless of the winding lists.
        double boxedArea = getWParam() * getWParam();
        return boxedArea * getTotalCoreHeight();
    }

    @Override
    public Map<String, String> getRenamedParameters() {
        // A LinkedHashMap keeps the renames in insertion order, dm before d.
        Map<String, String> returnValue = new LinkedHashMap<>();
        returnValue.put("dm", "wm");
        returnValue.put("d", "w");
        return returnValue;
    }

    /*
     * Per side
     */
    @Override
    public double getLeftRightCoolingSurfaceLength() {
        // A quarter of the circumference π·w.
        return (Math.PI * getWParam() / 4d);
    }

    @Override
    public double getLeftRightCoolingArea() {
        return getWParam() * Math.PI / 4. * getTotalCoreHeight();
    }

    @Override
    public double getForceCoolingFrontBackArea(WindingCoveredLegs wcl) {
        // Front and back use 2·h as height, unlike the left/right area, which uses the total core
        // height.
        return getWParam() * Math.PI / 4. * (2.0 * getHParam());
    }

    @Override
    public double calculateRFrontNatural(ThermalData th, double ambientTemperature, boolean isBackSide, WindingCoveredLegs wcl) {
        double quarterLength = getLeftRightCoolingSurfaceLength();
        boolean radiationConsidered = true;
        // Horizontal mounting makes front and back horizontal planes, chosen by isBackSide; the
        // other orientations use vertical planes with the sides swapped.
        if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
            Thermal.PlaneType direction = Thermal.PlaneType.HORIZONTAL_TOP;
            if (isBackSide) {
                direction = Thermal.PlaneType.HORIZONTAL_BOTTOM;
            }
            return Thermal.getRthNaturalConvectionPlane(direction, getTotalCoreHeight(), quarterLength, temperature, ambientTemperature, false, radiationConsidered, 0.95);
        } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
            return Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, getTotalCoreHeight(), quarterLength, temperature, ambientTemperature, false, radiationConsidered, 0.95);
        } else {
            return Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, quarterLength, getTotalCoreHeight(), temperature, ambientTemperature, false, radiationConsidered, 0.95);
        }
    }

    @Override
    public double[] getForcedFlowLength(MagneticComponent component) {
        double LFrontBack = 0;
        double LRightLeft = 0;
        double LTopBottom = 0;
        // For each flow direction, the length along the flow is the larger of the other two; e.g.
        // LEFTRIGHT with w 30, l 7, h 10 gives a curved length of about 40.1 and a top/bottom
        // length of 50, so left/right is 50.
        switch (component.th.forcedAirFlow) {
            case LEFTRIGHT:
                LFrontBack = Math.PI * (getWParam() / 2) - getLParam(); // curved length
                LTopBottom = 2 * getHParam() + getWParam(); // twice center leg plus width of winding
                LRightLeft = Math.max(LFrontBack, LTopBottom);
                break;
            case TOPBOTTOM:
                LRightLeft = 2 * getHParam() + getWParam(); // two side legs
                LFrontBack = LRightLeft; // same in this core
                LTopBottom = Math.max(LFrontBack, LRightLeft);
                break;
            case FRONTBACK:
                LTopBottom = 2 * getHParam() + getWParam(); // left height + right height which are the inner sides
                LRightLeft = Math.PI * (getWParam() / 2) - getLParam(); // curved length
                LFrontBack = Math.max(LTopBottom, LRightLeft);
                break;
            default:
                throw new RuntimeException("Unknown flow direction ");
        }

        // The front/back length fills both the third and the fourth slot.
        return new double[]{LRightLeft, LTopBottom, LFrontBack, LFrontBack};
    }

}
