/*
 * Draws an InductorGeneral as a rectangular core with its front-plane conductors, the bobbin
 * outlines and the hb and wb dimension arrows. Windings are built on the worker thread into a node
 * held in a field. done, on the event thread, adds the core, bobbins and that node to the layer,
 * and adds pin labels in manual view. createBobbins returns a lazy Guava view, so bobbin nodes are
 * built only when the layer iterates it.
 */
package gecko.geckomagnetics.gui.drawing;

import com.google.common.collect.Lists;

import gecko.geckomagnetics.cores.BobbinForDrawing;
import gecko.geckomagnetics.cores.BobbinPosition;
import gecko.geckomagnetics.cores.CoreRect;
import gecko.geckomagnetics.cores.OnlyInnerLeg;
import gecko.geckomagnetics.magcomponent.InductorGeneral;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.ui.helpers.ColorMapper;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.piccolo2d.PNode;
import org.piccolo2d.nodes.PPath;
import org.piccolo2d.nodes.PText;

/**
 * Drawing class for the simplified component model consisting of a fully
 * rectangular shape.
 */
class ComponentDrawerSimplified extends ComponentDrawer {

    private final InductorGeneral _symComponent;

    private final ColorMapper _colormapper;

    private final boolean _measurement;

    private final PNodeCoreCartesian _pCoreRect;

    /**
     * Filled by doInBackground and read by done, which relies on the SwingWorker ordering of the
     * two.
     */
    private PNode _windings;

    public ComponentDrawerSimplified(MagneticComponentView view,
            InductorGeneral singleComponentActive, ColorMapper colormapper) {
        super(view);

        this._symComponent = singleComponentActive;

        this._colormapper = colormapper;
        _measurement = colormapper == null;
        _pCoreRect = new PNodeCoreCartesian((CoreRect) _symComponent.core);
        addCoordinateAxisArrows(_pCoreRect, _symComponent.core);

    }

    @Override
    protected Object doInBackground() throws Exception {
        // The conductor list is fetched again in done, so both calls see the component's
        // conductors separately.
        _windings = createWindings(_symComponent.getCondcutorsFrontPlane());
        return null;
    }

    private PNode createWindings(List<Conductor> condcutorsXYPlane) {

        PNode pnode = new PNode("Windings");

        PNodeWindingCreator cr = new PNodeWindingCreator();
        // The fixed line width keeps windings drawn in model units regardless of core size.
        cr.glb_linewidth = 0.0002;

        for (Conductor c : condcutorsXYPlane) {
            // Each conductor becomes its own child node. selWindings may still be null if no
            // winding selection was set.
            pnode.addChild(cr.createWinding(c, 1, _colormapper, selWindings,1));
        }

        if (showOrigin) {
        }

        return pnode;
    }

    @Override
    protected void done() {
        _layer.removeAllChildren();

        _layer.addChild(_pCoreRect);
        // The core node is centred on the origin before the bobbins and windings are added at
        // their absolute coordinates.
        _pCoreRect.centerFullBoundsOnPoint(0, 0);

        List<BobbinForDrawing> bobbins = _symComponent.getBobbins();
        // With inner-leg-only cores the hb arrow moves to the inner-left bobbin, because there is
        // no outer-left one to carry it.
        final boolean onlyInnerBobbins = _symComponent.core instanceof OnlyInnerLeg;
        _layer.addChildren(createBobbins(bobbins, onlyInnerBobbins));

        /**
         * Windings
         */
        _layer.addChild(_windings);

        /**
         * one conductor per [winding identifier, turn number]
         */
        List<Conductor> list = _symComponent.getCondcutorsFrontPlane();
        // Keyed by (winding id, turn number). A later conductor with the same key replaces an
        // earlier one, so at most one conductor per turn is labelled. Only conductors whose pin
        // direction equals their direction sign are kept.
        Map<Dimension, PhysicalConductor> reduce = new HashMap<>();

        for (Conductor c : list) {
            if (c instanceof PhysicalConductor) {
                PhysicalConductor pc = (PhysicalConductor) c;
                if (pc.getPinDirection() == pc.direction.sign) {
                    Dimension d = new Dimension(pc.getWindingIdNumber(),
                            pc.getTurnNumber());
                    reduce.put(d, pc);
                }
            }
        }

        // Pin labels are drawn only in manual view. selWindings decides which windings get labels.
        if (manuview) {
            List<PNodeArrowLabel> lbls = PNodeCoreCartesian
                    .createBobbinPinLabels(_pCoreRect, reduce.values(), selWindings);
            _layer.addChildren(lbls);

        }
    }

    /**
     * Lists.transform gives a lazy view, and the lambda runs for each element every time the
     * collection is iterated. Here that happens when addChildren walks it.
     */
    private Collection createBobbins(List<BobbinForDrawing> bobbins,
            boolean onlyInner) {

        return Lists.transform(bobbins, r -> {
            PPath rect = PPath.createRectangle(r.xstart, r.ystart, r.xwidth,
                    r.yheight);

            // The stroke is tiny because coordinates are in model units, where 0.0001 is already a
            // visible line at typical zoom.
            rect.setStroke(new BasicStroke(0.0001f));
            rect.setPaint(null);
            // The height arrow sits 0.0008 to the left of the outer-left bobbin and spans its full
            // height. Its midpoint is used as the arrow's label position.
            if (!onlyInner && r.position == BobbinPosition.OUTER_LEFT) {

                PNodeArrow hbarrow = PNodeArrow
                        .bothArrows(new Point2D.Double(
                                        r.xstart - 0.0008f,
                                        r.ystart),
                                new Point2D.Double(
                                        r.xstart - 0.0008f,
                                        r.ystart + r.yheight),
                                r.ystart + 0.5 * r.yheight);

                hbarrow.setLineWidth(3.0e-4f);

                PText hb = new PText("hb");
                // Font 100 shrunk by 1e-5 gives text about 0.001 high in model units. The white
                // paint gives the label an opaque background over the arrow.
                hb.setFont(PNodeDistanceLabel.createFont(100));
                hb.centerBoundsOnPoint(
                        r.xstart - 0.0008f, r.ystart + 0.5 * r.yheight);
                hb.scaleAboutPoint(0.00001, r.xstart - 0.0008f,
                        r.ystart + 0.5 * r.yheight);
                hb.setPaint(Color.WHITE);
                hbarrow.addChild(hb);
                rect.addChild(hbarrow);

            } else if (onlyInner && r.position == BobbinPosition.INNER_LEFT) {

                PNodeArrow hbarrow = PNodeArrow
                        .bothArrows(new Point2D.Double(
                                        r.xstart
                                                - r.xwidth,
                                        r.ystart),
                                new Point2D.Double(
                                        r.xstart
                                                - r.xwidth,
                                        r.ystart + r.yheight),
                                r.ystart + 0.5 * r.yheight);

                hbarrow.setLineWidth(3.0e-4f);

                PText hb = new PText("hb");
                hb.setFont(PNodeDistanceLabel.createFont(100));
                hb.centerBoundsOnPoint(r.xstart - r.xwidth,
                        r.ystart + 0.5 * r.yheight);
                hb.scaleAboutPoint(0.00001, r.xstart - r.xwidth,
                        r.ystart + 0.5 * r.yheight);
                hb.setPaint(Color.WHITE);
                hbarrow.addChild(hb);

                PPath topline = PPath.createLine(r.xstart, r.ystart,
                        r.xstart - 0.5 * r.xwidth, r.ystart);
                topline.lineTo(r.xstart - r.xwidth, r.ystart);
                topline.setStroke(new BasicStroke((float) 0.125e-4, BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_ROUND));
                topline.setStrokePaint(Color.GRAY);
                hbarrow.addChild(topline);

                PPath botline = PPath.createLine(r.xstart, r.ystart + r.yheight,
                        r.xstart - 0.5 * r.xwidth, r.ystart + r.yheight);
                botline.lineTo(r.xstart - r.xwidth, r.ystart + r.yheight);
                botline.setStroke(new BasicStroke((float) 0.125e-4, BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_ROUND));
                botline.setStrokePaint(Color.GRAY);
                hbarrow.addChild(botline);

                rect.addChild(hbarrow);
            }

            // The width arrow marks wb to the right of the inner-left bobbin. Two gray leader
            // lines rise from the bobbin top by half the bobbin height, and the arrow runs between
            // them at 0.425 of the height. With ystart 0.01 and yheight 0.02 the leaders reach y =
            // 0 and the arrow sits at y = 0.0015.
            if (r.position == BobbinPosition.INNER_LEFT) {

                PPath leftline = PPath.createLine(r.xstart + r.xwidth, r.ystart,
                        r.xstart + r.xwidth, r.ystart - 0.25 * r.yheight);
                leftline.lineTo(r.xstart + r.xwidth, r.ystart - 0.5 * r.yheight);

                leftline.setStroke(new BasicStroke((float) 0.125e-4, BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_ROUND));

                leftline.setStrokePaint(Color.GRAY);

                PPath rightline = PPath.createLine(r.xstart + r.xwidth + r.wb,
                        r.ystart, r.xstart + r.xwidth + r.wb, r.ystart
                                - 0.25 * r.yheight);
                rightline.lineTo(r.xstart + r.xwidth + r.wb, r.ystart - 0.5
                        * r.yheight);

                rightline.setStroke(new BasicStroke((float) 0.125e-4, BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_ROUND));

                rightline.setStrokePaint(Color.GRAY);

                PNodeArrow wbarrow = PNodeArrow.bothArrows(new Point2D.Double(
                                r.xstart + r.xwidth, r.ystart - 0.425 * r.yheight),
                        new Point2D.Double(r.xstart + r.xwidth + r.wb, r.ystart
                                - 0.425 * r.yheight), r.xstart + r.xwidth + 0.5
                                * r.wb);
                wbarrow.setLineWidth(1.0e-4f);
                wbarrow.addChild(leftline);
                wbarrow.addChild(rightline);

                PText wb = new PText("wb");
                wb.setFont(PNodeDistanceLabel.createFont(100));
                // The label is placed 0.001 further up than the arrow, so it does not sit on the
                // line.
                wb.centerBoundsOnPoint(r.xstart + r.xwidth + 0.5 * r.wb, r.ystart
                        - 0.425 * r.yheight - 0.001f);
                wb.scaleAboutPoint(0.00001,
                        r.xstart + r.xwidth + 0.5 * r.wb, r.ystart
                        - 0.425 * r.yheight - 0.001f);
                wb.setPaint(Color.WHITE);
                wbarrow.addChild(wb);

                rect.addChild(wbarrow);
            }
            return rect;
        });

    }

}
