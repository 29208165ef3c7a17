/*
 * Holds the geometry shared by ERI cores, whatever their center gap count: a rectangular body with
 * a round center leg and cut-outs of width wxo. Subclasses supply the window height, the total
 * height and the gap placement. The methods here turn l, w, wi, wm, t and wxo into winding turn
 * lengths, leg areas, volume and cooling area. Winding lengths divide one half-turn between the
 * inner and outer sections using the angle 2·atan(l/wi). The butterfly angle derived from wxo and
 * wi sets the outer winding angle.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.magcomponent.ERIInductor;
import gecko.geckomagnetics.magcomponent.ERITransformer;
import gecko.geckomagnetics.magcomponent.Inductor;
import gecko.geckomagnetics.magcomponent.Transformer;
import gecko.geckomagnetics.magcomponent.WindingCoveredLegs;
import gecko.geckomagnetics.windings.PhysicalConductor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parent class for all versions of the ERI core. Contains parts
 * of the implementation that are independent of the number of
 * middle air gaps.
 */
public abstract class ERICore extends CoreRectWithRoundCenter
                       implements OnlyInnerLeg, WithButterflyAngle{

    @Override
    Inductor createUninitializedInductor() {
        return new ERIInductor();
    }

    @Override
    Transformer createUninitializedTransformer() {
        return new ERITransformer();
    }

    /**
     * The inner winding length measures the radius from the far window wall, so the conductor
     * distance is windowWidth − x plus half of wm. It takes the fraction 2·atan(l/wi)/π of a half
     * circle. For example, l = wi gives atan(1) = π/4, so the fraction is 0.5.
     */
    @Override
    public double setInnerWindingsLength(PhysicalConductor cond) {
        double wm = getWmParam();
        double windowWidth = getWindowWidth();
        // Insulated distance to core
        double circleRadius = windowWidth - cond.x + wm / 2;
        // Factor that shows what part of the winding is in cutout
        double splitFactor = 2 * Math.atan(getLParam() / getWiParam()) / Math.PI;

        return Math.PI * circleRadius * splitFactor;
    }

    /**
     * The outer winding length uses the complement of the inner split factor, so for the same
     * radius the inner and outer lengths add up to π·r.
     */
    @Override
    public double setOuterWindingsLength(PhysicalConductor cond) {
        double wm = getWmParam();
        // Insulated distance to core
        double circleRadius = cond.x + wm / 2;
        // Factor that shows what part of the winding is in cutout
        double splitFactor = 2 * Math.atan(getLParam() / getWiParam()) / Math.PI;
        return Math.PI * circleRadius * (1 - splitFactor);
    }

    /**
     * The map has a single entry, linking the displayed name dm to the stored parameter wm.
     */
    @Override
    public Map<String, String> getRenamedParameters() {
        Map<String, String> returnValue = new LinkedHashMap<>();
        returnValue.put("dm", "wm");
        return returnValue;
    }

    /**
     * lInner is half a chord of the wi circle at offset wxo, so wxo must not exceed wi or the
     * square root returns NaN. The area is a circular-section piece plus two equal rectangles
     * between lInner and l.
     */
    @Override
    public double getSideGapSingleArea() {
        double louter = getLParam();
        double wxo = _parameterMap.get("wxo");
        double wi = getWiParam();
        double lInner = Math.sqrt(wi * wi - wxo * wxo);
        double w = getWParam();
        // Area of the circular section part
        double innerAra = lInner * w / 2 - lInner / 4 * Math.sqrt(wi * wi - lInner * lInner) - Math.asin(lInner / wi) * wi * wi / 4;
        // Area of the rectangular part
        double rectangleArea = ((louter - lInner) * (getWParam() - wxo)) / 4;
        return innerAra + 2 * rectangleArea;
    }

    /**
     * This is half of what is left of w after the wxo cut-out.
     */
    @Override
    double getSideLegFrontCoolingWidth() {
        return (getWParam() - _parameterMap.get("wxo")) / 2;
    }

    /**
     * The volume adds two plates of thickness (total − window)/2 over l·w, and two side legs over
     * the full window height. The center leg is counted over the window height minus the gap.
     */
    @Override
    public double calculateVolume() {
        double thickness = (getTotalCoreHeight() - getWindowHeight()) / 2;
        double length = getLParam();
        double rectangularVol = thickness * length * getWParam();
        double centerLegArea = getCenterGapArea();
        double centerLegLength = getWindowHeight() - gapSizeSG();

        double centerVol = centerLegArea * centerLegLength;

        double sideLegVol = getSideGapSingleArea() * getWindowHeight();

        return rectangularVol * 2 + sideLegVol * 2 + centerVol;
    }

    /**
     * This is the mean of l times the outer-leg width and l times t, reduced by the lamination
     * factor.
     */
    @Override
    double getLaminatedCornerSectionArea() {
        return (getLParam() * getOuterLegWidth() + getLParam() * getTParam()) / 2
               * material.getLaminationFactor();
    }

    @Override
    public double getLaminatedSideLegArea() {
        return getSideGapSingleArea() * material.getLaminationFactor();
    }

    @Override
    public String coreAbbreviationString() {
       return "ERI";
    }

    /**
     * The area uses a log-mean over the ring between r1 = wi/2 and r2 = wm/2, spanning the angle
     * 2·atan(l/wi). Equal radii make ln(r1/r2) zero, which would divide by zero.
     */
    @Override
    double[] getMidInnerSecAreas() {
        double t = getTParam();
        double r1 = getWiParam() / 2;
        double r2 = getWmParam() / 2;
        double wi = getWiParam();
        double l = getLParam();
        double sectionLength = (r1 - r2);
        double alpha = 2 * Math.atan(l / wi);
        double area = alpha * t * sectionLength / Math.log(r1 / r2);

        return new double[] {area * material.getLaminationFactor() };
    }

    @Override
    double[] getMidInnerSecLengths() {
        // This is one segment running from the center-leg axis across the whole window.
        double outerSegLength = getWindowWidth() + getWmParam() / 2;
        return new double[] { outerSegLength};
    }

    @Override
    public double getTotalCoreHeight() {
        return getHParam();
    }

    /**
     * For example, wxo = wi/2 gives acos(0.5) = π/3, so the angle is 2π/3 and the outer winding
     * angle becomes π/3.
     */
    @Override
    public double getButterflyAngle() {
        double wxo = _parameterMap.get("wxo");
        double wi = getWiParam();
        return 2 * Math.acos(wxo / wi);
    }

    @Override
    public double getOuterWindingAngleOneSection() {
        return Math.PI - getButterflyAngle();
    }

    @Override
    public int getNumberOfCenterLegSections() {
        return 1;
    }

    @Override
    public int getNumberOfSideLegSections() {
        return 2;
    }

    /**
     * The area counts two faces, each a side-leg strip over the total height plus the wxo cut-out
     * over t.
     */
    @Override
    public double getForceCoolingFrontBackArea(WindingCoveredLegs windingCoveredLegs) {
        return 2 * (getSideLegFrontCoolingWidth() * getTotalCoreHeight() + _parameterMap.get("wxo") * getTParam());
    }

}
