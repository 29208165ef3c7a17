/*
 * Supplies the ETD geometry for a rectangular core with a round center leg, covering winding turn
 * lengths, leg and corner areas, volume and one mid-section. Each turn is split between the
 * cut-out and the rest by an angle derived from l and the winding diameter. Inner and outer
 * sections receive complementary fractions of the same half-turn. The volume counts two core
 * halves, each of window height hw.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.magcomponent.ETDInductor;
import gecko.geckomagnetics.magcomponent.ETDTransformer;
import gecko.geckomagnetics.magcomponent.Inductor;
import gecko.geckomagnetics.magcomponent.Transformer;
import gecko.geckomagnetics.windings.PhysicalConductor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parent class for ETD cores that provides the basic overview dimensions
 */
public abstract class ETDCore extends CoreRectWithRoundCenter implements OnlyInnerLeg{

    @Override
    public boolean useNewLeakageCalculation() {
        return true;
    }

    /**
     * The distance to the core is measured from the far window wall, plus half the winding's
     * bounding width. The split factor is (π − acos(1 − 2l²/d²))/π. For example, d = l·√2 gives
     * acos(0) = π/2, so the split is 0.5. If l exceeds d, the acos argument falls below −1 and
     * gives NaN.
     */
    @Override
    public double setInnerWindingsLength(PhysicalConductor cond) {
        double widthWithIsolation = cond.parentWinding.getBoundingWidth();
        // Insulated distance to core
        double distanceToCore = getWindowWidth() - cond.x
                                               + widthWithIsolation / 2;

        double diameter = getWmParam() + 2 * distanceToCore;
        // The split factor defines which part of the cylinder radius centered
        // to the outer leg the winding is in the cutout
        double splitFactor = (Math.PI - Math.acos(1 - 2 * getLParam() * getLParam() / (diameter * diameter)))
                              / Math.PI;
        return Math.PI * (distanceToCore + getWmParam() / 2) * (1 - splitFactor);
    }

    @Override
    Inductor createUninitializedInductor() {
        return new ETDInductor();
    }

    @Override
    Transformer createUninitializedTransformer() {
        return new ETDTransformer();
    }

    /**
     * This uses the same split formula as the inner length but returns the split fraction itself.
     * Unlike the inner method, it also stores the result in cond.individualLength.
     */
    @Override
    public double setOuterWindingsLength(PhysicalConductor cond) {
        double widthWithIsolation = cond.parentWinding.getBoundingWidth();
        // Insulated distance to core
        double distanceToCore = cond.x + widthWithIsolation / 2;

        double diameter = getWmParam() + 2 * distanceToCore;
        // The split factor defines which part of the cylinder radius centered
        // to the outer leg the winding is in the cutout
        double splitFactor = (Math.PI - Math.acos(1 - 2 * getLParam() * getLParam() / (diameter * diameter)))
                              / Math.PI;
        cond.individualLength = Math.PI * (distanceToCore + getWmParam() / 2) * splitFactor;
        return Math.PI * (distanceToCore + getWmParam() / 2) * splitFactor;
    }

    @Override
    public Map<String, String> getRenamedParameters() {
        Map<String, String> returnValue = new LinkedHashMap<>();
        returnValue.put("dm", "wm");
        return returnValue;
    }

    /**
     * The volume is two plates of t·w·l, four side-leg pieces and two center-leg pieces, with each
     * piece one half's hw tall.
     */
    @Override
    public double calculateVolume() {
        double hw = getHwParam();
        double t = getTParam();
        double w = getWParam();
        double l = getLParam();

        double centerLegArea = getCenterGapArea();
        double sideLegArea = getSideGapSingleArea();

        return 2 * t * w * l + 4 * sideLegArea * hw + 2 * centerLegArea * hw;
    }

    /**
     * The area is the rectangle w/2·l minus the circular section cut by the wi circle, so l must
     * not exceed wi or the root returns NaN.
     */
    @Override
    public double getSideGapSingleArea() {
        double w = getWParam();
        double wi = getWiParam();
        double l = getLParam();
        return w / 2 * l - l / 4 * Math.sqrt(wi * wi - l * l)
                         - wi * wi / 4 * Math.asin(l / wi);
    }

    @Override
    double getLaminatedCornerSectionArea() {
        return getLParam() * (getOuterLegWidth() + getTParam()) / 2
               * material.getLaminationFactor();
    }

    /**
     * This uses outer-leg width times l, not getSideGapSingleArea().
     */
    @Override
    public double getLaminatedSideLegArea() {
        return getOuterLegWidth() * getLParam()
               * material.getLaminationFactor();
    }

    @Override
    public String coreAbbreviationString() {
        return "ETD";
    }

    @Override
    double[] getMidInnerSecAreas() {
        return new double[] {getTParam() * getLParam()
                             * material.getLaminationFactor() };
    }

    /**
     * The single mid-section length is half of wi.
     */
    @Override
    double[] getMidInnerSecLengths() {
        return new double[] {0.5 * getWiParam()};
    }
}
