/*
 * Gives rectangular U cores their per-turn winding lengths around the straight legs, plus a
 * bounding-box volume that includes outer windings. The two length methods are wired in by
 * UCore.getLegsConfiguration as setters for the inner and outer window sections.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.windings.PhysicalConductor;

import java.util.List;

abstract class UCoreRectangular extends UCore {
    @Override
    public final double setInnerWindingsLength(PhysicalConductor cond) {
        final double HALF_WARNING = 0.5;
        double widthWithIsolation = cond.parentWinding.getBoundingWidth();

        // The distance from the core counts the conductor's offset from its leg plus half its
        // bounding width. It is measured from the far wall ww − x, unless the conductor sits on
        // the second leg.
        double distToCore = (getWwParam() - cond.x + widthWithIsolation / 2.0);
        if (cond.onSecondLeg) {
            distToCore = cond.x + widthWithIsolation / 2.0;
        }
        // The result is half a turn around a leg of thickness l, with the distance added on both
        // sides.
        return HALF_WARNING * (getLParam() + 2.0 * distToCore);
    }

    @Override
    public final double setOuterWindingsLength(PhysicalConductor cond) {
        final double HALF_WARNING = 0.5;
        double widthWithIsolation = cond.parentWinding.getBoundingWidth();
        double distToCore = cond.x + widthWithIsolation / 2.0;
        double frontLength = getOuterLegWidth() + 2.0 * distToCore;
        double sideLength = getLParam() + 2.0 * distToCore;
        // The outer turn covers two front faces plus one side face, and the 0.5 factor halves that
        // sum.
        return HALF_WARNING * (2.0 * frontLength + sideLength);
    }


    @Override
    public double calculateBoxedVolumeWithWindings(List<PhysicalConductor> innerWindings,
                                                   List<PhysicalConductor> outerWindings) {
        // The box grows by the widest outer-winding extent on each side, and the height stays the
        // core height. An empty outer list gives the bare core box.
        double maxX = 0.0;

        for (PhysicalConductor outC : outerWindings) {
            maxX = Math.max(outC.x + outC.parentWinding.getBoundingWidth() / 2.0, maxX);
        }
        final double boxedLength = getStackedCoreLength() + 2.0 * maxX;
        final double boxedWidth = getCoreWidth() + 2.0 * maxX;


        return getTotalCoreHeight() * boxedLength * boxedWidth;
    }
}
