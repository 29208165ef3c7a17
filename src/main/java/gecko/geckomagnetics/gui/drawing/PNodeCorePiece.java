/*
 * Builds the cross-section of a rectangular core as one grey area: the outer rectangle minus two
 * winding windows, minus one rectangle per air gap. The result is then mirrored vertically. All
 * sizes come from the CoreRect getters and its air-gap list.
 */
package gecko.geckomagnetics.gui.drawing;

import gecko.geckomagnetics.AirGap;
import gecko.geckomagnetics.AirGapWithYPos;
import gecko.geckomagnetics.CoreLeg;
import gecko.geckomagnetics.cores.CoreRect;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

import org.piccolo2d.nodes.PArea;
import org.piccolo2d.nodes.PPath;

public class PNodeCorePiece {

    public static PArea EU_new(CoreRect core) {

        PPath rect_outer = PPath.createRectangle(0, 0, core.getCoreWidth(), core.getTotalCoreHeight());

        // The left window starts one outer-leg width in from the left edge; the second window
        // mirrors it, so its right edge sits one outer-leg width from the right edge. Both start
        // at y = TParam.
        PPath rect_window = PPath.createRectangle(core.getOuterLegWidth(), core.getTParam(), core.getWindowWidth(), core.getWindowHeight());

        PPath rect_window2 = PPath.createRectangle((core.getCoreWidth() - core.getOuterLegWidth() - core.getWindowWidth()), core.getTParam(), core.getWindowWidth(), core.getWindowHeight());

        PArea area_outer = new PArea(rect_outer.getPath());
        PArea area_window = new PArea(rect_window.getPath());
        PArea area_window2 = new PArea(rect_window2.getPath());

        area_outer.subtract(area_window.getArea());
        area_outer.subtract(area_window2.getArea());

        area_outer.setStroke(null);

        // implement the gaps
        for (AirGap ag : core._airGaps) {
            double gapSize = ag._gapSize;
            double yStart = (core.getTotalCoreHeight() - gapSize) / 2;
            if (ag instanceof AirGapWithYPos)
                yStart += ((AirGapWithYPos) ag)._yPos;

            double gapWidth = core.getCoreWidth();
            double xStart = 0;

            // A centre-leg gap is WmParam wide and centred: for a core width of 30 and WmParam 10
            // it spans x from 10 to 20.
            if (ag._leg == CoreLeg.CENTER) {
                gapWidth = core.getWmParam();
                xStart = core.getCoreWidth() / 2 - gapWidth / 2;
            }
            if (ag._leg == CoreLeg.LEFT || ag._leg == CoreLeg.LEFT_AND_RIGHT) {
                gapWidth = core.getOuterLegWidth();
            }
            if (ag._leg == CoreLeg.RIGHT) {
                gapWidth = core.getOuterLegWidth();
                xStart = core.getCoreWidth() - gapWidth;
            }
            Area gapArea = new Area(PPath.createRectangle(xStart, yStart, gapWidth, gapSize).getPath());
            area_outer.subtract(gapArea);
            // LEFT_AND_RIGHT has already cut the left slab above; this cuts the matching slab at
            // the right leg.
            if (ag._leg == CoreLeg.LEFT_AND_RIGHT) {
                gapWidth = core.getOuterLegWidth();
                xStart = core.getCoreWidth() - gapWidth;
                gapArea = new Area(PPath.createRectangle(xStart, yStart, gapWidth, gapSize).getPath());
                area_outer.subtract(gapArea);
            }
        }

        area_outer.setPaint(Color.lightGray);
        // Maps y to H − y, so the slab from 11.5 to 12.5 in the example ends up at 7.5 to 8.5.
        // Since Piccolo's y axis points down, a positive _yPos places the gap above the middle on
        // screen.
        area_outer.transformBy(new AffineTransform(1, 0, 0, -1, 0, core.getTotalCoreHeight()));
        return area_outer;
    }
}
