/*
 * Draws a toroidal core seen from above as a light-gray ring centred on the origin, and hangs its
 * windings on that ring. The constructor builds the ring by subtracting the inner-diameter disc
 * from the outer-diameter disc. attachWindings must be called afterwards to fill the shared
 * windingNodes container. That container is a child of the ring, so the windings share the ring's
 * transform.
 */
package gecko.geckomagnetics.gui.drawing;

import gecko.geckomagnetics.cores.ToroidCore;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.PhysicalConductor;

import java.awt.Color;
import java.util.Iterator;

import org.piccolo2d.PNode;
import org.piccolo2d.nodes.PArea;
import org.piccolo2d.nodes.PPath;

public class PNodeCorePolar extends PNode {

    final ToroidCore _toroidCore;
    final MagneticComponent comp;
    private final PArea _area_toroid_core;
    private final PNode windingNodes = new PNode();

    /**
     *
     * @param comp An inductive Component
     */
    public PNodeCorePolar(MagneticComponent comp) {
        this.comp = comp;
        // The cast requires the component's core to be a ToroidCore; any other core type throws
        // ClassCastException here.
        ToroidCore core = ((ToroidCore) comp.core);
        this._toroidCore = core;
        double width_o, height_o;
        width_o = height_o = _toroidCore.getOuterDiameter();
        double width_i, height_i;
        width_i = height_i = _toroidCore.getInnerDiameter();

        // Each ellipse starts at minus half its diameter, so the ring is centred on (0,0); for
        // example, an outer diameter of 40 spans -20 to 20 on both axes.
        _area_toroid_core = new PArea(
                org.piccolo2d.nodes.PPath.createEllipse(-width_o / 2,
                        -width_o / 2,
                        width_o,
                        height_o).getPath());
        PArea area_inner_section = new PArea(org.piccolo2d.nodes.PPath.createEllipse(-width_i * 0.5,
                -height_i * 0.5,
                width_i,
                height_i).getPath());
        // Removing the inner disc leaves an annulus, so the hole stays transparent rather than
        // gray.
        _area_toroid_core.subtract(area_inner_section.getArea());

        _area_toroid_core.setStroke(null);
        _area_toroid_core.setPaint(Color.LIGHT_GRAY);
        this.addChild(_area_toroid_core);
        // Windings are attached to the ring rather than to this node, so moving or scaling the
        // ring carries them along.
        _area_toroid_core.addChild(windingNodes);
    }

    /**
     * Add winding nodes to the core node
     */
    public void attachWindings() {
        // Create winding PNodes
        // ---------------------
        PNodeWindingCreator cr = new PNodeWindingCreator();
        //inner windings
        for (Iterator iterator = comp.innerWindings.iterator(); iterator.hasNext();) {
            Conductor iw = (Conductor) iterator.next();
            if (iw instanceof PhysicalConductor) {
                PhysicalConductor iw_pc = (PhysicalConductor) iw;
                // Inner windings pass 1 as the second argument, where outer windings pass -1.
                PNodeWinding iwPath = cr.createWinding(iw_pc, 1, null, false, 1);
                windingNodes.addChild(iwPath);
            }
        }
        //outer windings
        for (Iterator outerIterator = comp.outerWindings.iterator(); outerIterator.hasNext();) {
            Conductor ow = (Conductor) outerIterator.next();
            if (ow instanceof PhysicalConductor) {
                PhysicalConductor ow_pc = (PhysicalConductor) ow;
                PNodeWinding owPath = cr.createWinding(ow_pc, -1, null, false, 1);
                windingNodes.addChild(owPath);
            }
        }
    }

}//PNodeCorePolar
