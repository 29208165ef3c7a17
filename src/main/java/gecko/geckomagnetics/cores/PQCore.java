/*
 * Geometry and thermal model shared by the PQ core variants, built on the inherited parameter
 * getters and the `_parameterMap` entries "wxo", "lxi" and "lxo", which must be present before
 * these methods run. It supplies PQ-specific inductor and transformer objects, and splits each
 * winding turn into a part inside the core and a part outside it. It also gives leg, corner and
 * curved-segment cross sections, the core volume, a natural-convection top resistance, forced-air
 * path lengths and a dimension report. The gap-dependent heights come from the subclasses.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.magcomponent.Inductor;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.PQInductor;
import gecko.geckomagnetics.magcomponent.PQTransformer;
import gecko.geckomagnetics.magcomponent.Transformer;
import gecko.geckomagnetics.magcomponent.WindingCoveredLegs;
import gecko.geckomagnetics.windings.PhysicalConductor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * PQ-Cores
 */
public abstract class PQCore extends CoreRectWithRoundCenter
        implements OnlyInnerLeg, WithButterflyAngle {

    @Override
    Inductor createUninitializedInductor() {
        return new PQInductor();
    }

    @Override
    Transformer createUninitializedTransformer() {
        return new PQTransformer();
    }

    /*
    UTILITY FUNCTION FOR WINDINGS
    */

    @Override
    public double setInnerWindingsLength(PhysicalConductor cond) {
        double wm = getWmParam();
        double windowWidth = getWindowWidth();
        // The inner radius is the mid-leg radius wm/2 plus (windowWidth − cond.x), while the outer
        // radius uses wm/2 + cond.x, so the two methods measure cond.x from opposite sides of the
        // window.
        double circleRadius = windowWidth - cond.x + wm / 2.0;
        // The fraction of a half turn π·r that lies inside the core is 2·asin(l/wi)/π; for example
        // l = wi/2 gives asin = π/6 and a factor of 1/3. If l > wi, asin returns NaN.
        double splitFactor = 2 * Math.asin(getLParam() / getWiParam()) / Math.PI;
        return Math.PI * circleRadius * splitFactor;
    }

    @Override
    public double setOuterWindingsLength(PhysicalConductor cond) {
        double wm = getWmParam();
        double circleRadius = cond.x + wm / 2.0;
        double splitFactor = 2 * Math.asin(getLParam() / getWiParam()) / Math.PI;
        // Gets the complementary share 1 − splitFactor, so the inner and outer lengths at the same
        // radius add up to π·r.
        return Math.PI * circleRadius * (1 - splitFactor);
    }

    @Override
    public Map<String, String> getRenamedParameters() {
        // LinkedHashMap keeps the insertion order; the entry pairs the "dm" label used in
        // getInformation with the wm getter.
        Map<String, String> returnValue = new LinkedHashMap<>();
        returnValue.put("dm", "wm");
        return returnValue;
    }

    /**
     * The side leg air gap area is only half the size of the center leg gap,
     * however there are two of them and thus this area has to be returned;
     */
    @Override
    public double getSideGapSingleArea() {
        // for PQ two half-gaps are one actual gap so this function returns the sum of the side and respectively
        // -1/2 the the inductor leg
        double l = getLParam();
        double wi = getWiParam();
        double w = getWParam();
        double wxo = _parameterMap.get("wxo");
        // A rectangle l × (w − wxo)/2, minus a circular sector of radius wi/2 spanning
        // 2·asin(l/wi) (area 0.25·asin(l/wi)·wi²), plus 0.25·l·wxo.
        return l * ((w - wxo) / 2.0) - 0.25 * Math.asin(l / wi) * wi * wi + 0.25 * l * wxo;
    }

    @Override
    double getSideLegFrontCoolingWidth() {
        // The width of the outer leg face lying outside wxo.
        return (getWParam() - _parameterMap.get("wxo")) / 2.0;
    }

    /**
     * Volume of the core
     *
     * @return Volume in m^3
     */
    @Override
    public double calculateVolume() {
        double centerLegArea = getCenterGapArea();
        double sideLegArea = getSideGapSingleArea();
        double segmentLength = this.getWindowWidth();
        // Each connecting segment is t thick and one window width long, with the mean of l and lxi
        // as its width, like a trapezoid.
        double segmentVol = getTParam() * segmentLength * (0.5 * getLParam() + 0.5 * _parameterMap.get("lxi"));
        // Two center-leg areas and four side-leg areas, extruded over hw + t, plus four connecting
        // segments.
        return (2 * centerLegArea + 4 * sideLegArea) * (getHwParam() + getTParam()) + 4 * segmentVol;
    }

    /**
     * Area of two corner boxes
     *
     * @return cross sectiona area of corners
     */
    @Override
    double getLaminatedCornerSectionArea() {
        // The mean of l·outerLegWidth and l·t, reduced by the material lamination factor.
        return (getLParam() * getOuterLegWidth() + getLParam() * getTParam()) / 2.0 * material.getLaminationFactor();
    }

    @Override
    public double calculateRTopNatural(ThermalData th, double ambientTemperature, boolean isBottomSide) {
        // Radiation is always included, with emissivity 0.95 passed on every call below.
        boolean radiationConsidered = true;
        double Rtop1, Rtop2, Rtop3;
        //the L is always the same
        double outerRectangleLength = this.getLParam();
        // Outer rectangle width: half of w minus a quarter each of wi and wxo.
        double outerRectangleWidthApprox = this.getWParam() / 2 - this.getWiParam() / 4 - this._parameterMap.get("wxo") / 4;
        double butterflyAverageLength = 0.5 * (this._parameterMap.get("lxi") + this._parameterMap.get("lxo"));
        double butterflyAverageWidth = this.getWParam() / 2 - outerRectangleWidthApprox - this.getWmParam() / 2;
        switch (th.orientation) {
            case HORIZONTAL -> {
                // Scaling by 0.5 equals two identical surfaces in parallel. Rtop3 treats the round
                // mid leg as a wm × π·wm/4 rectangle, which has the disc area π·wm²/4.
                Rtop1 = 0.5 * Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, outerRectangleLength, outerRectangleWidthApprox, temperature, ambientTemperature, false, radiationConsidered, 0.95);
                Rtop2 = 0.5 * Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, butterflyAverageLength, butterflyAverageWidth, temperature, ambientTemperature, false, radiationConsidered, 0.95);
                Rtop3 = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, getWmParam(), Math.PI * getWmParam() * 0.25, temperature, ambientTemperature, false, radiationConsidered, 0.95);
            }
            case VERTICAL_TOPDOWN -> {
                Thermal.PlaneType direction = Thermal.PlaneType.HORIZONTAL_TOP;
                // A bottom face uses the downward-facing horizontal convection case instead of the
                // upward one.
                if (isBottomSide) {
                    direction = Thermal.PlaneType.HORIZONTAL_BOTTOM;
                }
                Rtop1 = 0.5 * Thermal.getRthNaturalConvectionPlane(direction, outerRectangleLength, outerRectangleWidthApprox, temperature, ambientTemperature, false, radiationConsidered, 0.95);
                Rtop2 = 0.5 * Thermal.getRthNaturalConvectionPlane(direction, butterflyAverageLength, butterflyAverageWidth, temperature, ambientTemperature, false, radiationConsidered, 0.95);
                Rtop3 = Thermal.getRthNaturalConvectionPlane(direction, getWmParam(), Math.PI * getWmParam() * 0.25, temperature, ambientTemperature, false, radiationConsidered, 0.95);
            }
            case VERTICAL_LEFTRIGHT -> {
                // Same surfaces as HORIZONTAL, but with the length and width arguments swapped.
                Rtop1 = 0.5 * Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, outerRectangleWidthApprox, outerRectangleLength, temperature, ambientTemperature, false, radiationConsidered, 0.95);
                Rtop2 = 0.5 * Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, butterflyAverageWidth, butterflyAverageLength, temperature, ambientTemperature, false, radiationConsidered, 0.95);
                Rtop3 = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, getWmParam(), Math.PI * getWmParam() * 0.25, temperature, ambientTemperature, false, radiationConsidered, 0.95);
            }
            default -> {
                // The assert only fires when assertions are enabled; otherwise a very large
                // resistance is returned.
                assert (false);
                return 1E9;
            }
        }
        // Parallel combination; for example 10, 10 and 20 K/W give 1/(0.1 + 0.1 + 0.05) = 4 K/W.
        return 1 / (1 / Rtop1 + 1 / Rtop2 + 1 / Rtop3);
    }

    @Override
    public double getLaminatedSideLegArea() {
        return this.getSideGapSingleArea();
    }

    @Override
    public String coreAbbreviationString() {
        return "PQ";
    }

    @Override
    double[] getMidInnerSecAreas() {
        double t = getTParam();
        double r1 = getWiParam() / 2;
        double r2 = getWmParam() / 2;
        double wi = getWiParam();
        double lxo = _parameterMap.get("lxo");
        double sectionLength = r1 - r2;
        // The angle subtended by a chord of length lxo on a circle of diameter wi.
        double alpha = 2.0 * Math.asin(lxo / wi);
        // Angle × t × log-mean radius (r1 − r2)/ln(r1/r2); for r1 = 2·r2 the log-mean radius is
        // about 1.44·r2. Here r1 must exceed r2.
        double area = alpha * t * sectionLength / Math.log(r1 / r2);
        return new double[]{area * material.getLaminationFactor()};
    }

    @Override
    double[] getMidInnerSecLengths() {
        double outerSegLength = getWindowWidth();
        return new double[]{outerSegLength};
    }

    @Override
    public String getInformation() {
        // Parameters are held in metres and are multiplied by 1e3 for display in mm.
        String coreInformation = getBasicInfo()
                + "\nDimensions (mm):\n"
                + " Air gap:                         " + airGapFormat.format(this.gapSizeSG() * 1e3) + "\n"
                + " Height:                      h = " + dimensionFormat.format(getHParam() * 1e3) + "\n"
                + " Width:                       w = " + dimensionFormat.format(getWParam() * 1e3) + "\n"
                + " Inner width:                wi = " + dimensionFormat.format(getWiParam() * 1e3) + "\n"
                + " Mid-leg diameter:           dm = " + dimensionFormat.format(getWmParam() * 1e3) + "\n"
                + " Window height:              hw = " + dimensionFormat.format(getHwParam() * 1e3) + "\n"
                + " Length:                      l = " + dimensionFormat.format(getLParam() * 1e3) + "\n";
        return coreInformation;
    }

    @Override
    public double getButterflyAngle() {
        double wxo = _parameterMap.get("wxo");
        double wi = getWiParam();
        // For wxo = wi the angle is 0, and for wxo = 0 it is π; wxo > wi gives NaN.
        return 2.0 * Math.acos(wxo / wi);
    }

    @Override
    public double getOuterWindingAngleOneSection() {
        // The part of a half circle not taken by the butterfly angle.
        return Math.PI - getButterflyAngle();
    }

    @Override
    public double getForceCoolingFrontBackArea(WindingCoveredLegs windingCoveredLegs) {
        // Front and back faces: the outer-leg width over the full core height plus a wxo × t
        // strip, doubled.
        return 2.0 * (getSideLegFrontCoolingWidth() * getTotalCoreHeight() + _parameterMap.get("wxo") * getTParam());
    }

    @Override
    public double[] getForcedFlowLength(MagneticComponent component) {

        double windingTotalWidth = component.getWindingsWidth();
        double hb = component.hb;
        double wb = component.wb;

        // This equals w.
        double frontLine = 0.5 * getWParam() * 2;
        // Outer diameter of the winding: the mid leg, two bobbin walls of wb and the winding width
        // on both sides.
        double dMax = getWmParam() + 2 * wb + 2 * windingTotalWidth;
        double theta = this.getOuterWindingAngleOneSection();
        double alpha = this.getButterflyAngle();
        // Arc of the winding outside the core, at radius dMax/2 over the outer winding angle.
        double frontWindingOuterLength = theta * (0.5 * dMax);
        // Arc of radius w/2 over the butterfly angle.
        double outerLength = getWParam() * 0.5 * alpha;
        double avg_d = 0.5 * (dMax + this.getWParam());

        double  LFrontBack;
        double  LTopBottom;
        double  LRightLeft;
        switch (component.th.forcedAirFlow) {
            case LEFTRIGHT -> {
                // The magnitude of the speed in both inner and outer parts of the window should be roughly equal
                LFrontBack = frontLine - dMax + frontWindingOuterLength + outerLength; //B+C
                LTopBottom = this.getTotalCoreHeight() + this.getWParam();
                // The path along the flow is taken as the longer of the two crosswise paths.
                LRightLeft = Math.max(LFrontBack, LTopBottom);
            }
            case TOPBOTTOM -> {
                LRightLeft = this.getTotalCoreHeight() + this.getWParam();
                // Height from the core edge to the middle of the bobbin height hb.
                double e = this.getTParam() + this.getHwParam() - 0.5 * hb; // k
                LFrontBack = avg_d + 2 * this.getHParam();
                // Cooling path should generally be a diameter w_avg measured from the outermost point of the windings
                LFrontBack += -2 * e + 2 * Math.sqrt((windingTotalWidth + wb) * (windingTotalWidth + wb) + e * e);
                LTopBottom = Math.max(LFrontBack, LRightLeft);
            }
            case FRONTBACK -> {
                LTopBottom = avg_d + this.getTotalCoreHeight();
                // Cooling path should generally the wmax measured from the outermost point of the windings
                double d = getTParam() + this.getHwParam() - 0.5 * hb; // k
                // Replaces the straight 2·(winding + wb) with twice the hypotenuse over d.
                LTopBottom += -2 * (windingTotalWidth + wb) + 2 * Math.sqrt(d * d + (windingTotalWidth + wb) * (windingTotalWidth + wb));
                LRightLeft = frontLine - dMax + frontWindingOuterLength + outerLength; //B+C
                LFrontBack = Math.max(LTopBottom, LRightLeft);
            }
            default -> throw new RuntimeException("Unknown flow direction ");
        }

        // Order is right-left, top-bottom, then front-back twice, so the four-element array
        // repeats its last value.
        return new double[]{LRightLeft, LTopBottom, LFrontBack, LFrontBack};
    }
}
