/*
 * Builds a Piccolo2D picture of a magnetic component's cross-section on a SwingWorker. The static
 * factory picks a concrete drawer from the component type and its core type. Each subclass builds
 * its core node in the constructor, fills in bobbins and windings in doInBackground, and swaps the
 * result into the canvas layer in done. The base constructor lowers the canvas render quality and
 * keeps the canvas layer, which every subclass replaces wholesale. Call setManuViewEnabled and
 * setWindingsManu before execute, because several subclasses copy manuview and selWindings at the
 * start of doInBackground.
 */
package gecko.geckomagnetics.gui.drawing;

import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.cores.ToroidCore;
import gecko.geckomagnetics.cores.UCore;
import gecko.geckomagnetics.magcomponent.EInductorThreePhase;
import gecko.geckomagnetics.magcomponent.InductorGeneral;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.ui.helpers.ColorMapper;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.Set;

import javax.swing.SwingWorker;

import org.piccolo2d.PLayer;
import org.piccolo2d.PNode;
import org.piccolo2d.nodes.PPath;
import org.piccolo2d.nodes.PText;
import org.piccolo2d.util.PPaintContext;

public abstract class ComponentDrawer extends SwingWorker {

    public static boolean showCrossHairs = true;
    /**
     * When false, addCoordinateAxisArrows returns at once. The flag is static, so it applies to
     * every drawer created afterwards.
     */
    public static boolean showOrigin = true;

    protected final PLayer _layer;

    /**
     * reference to the surrounding view
     */
    protected final MagneticComponentView _view;

    /**
     * Read by subclasses while building nodes to turn on pin labels and winding selection. It is
     * false until setManuViewEnabled is called.
     */
    boolean manuview;

    /**
     * Winding indices passed on to the winding and label builders. It stays null unless
     * setWindingsManu has been called.
     */
    Set<Integer> selWindings;

    /**
     * The order of the tests matters. An InductorGeneral always gets the simplified drawer
     * whatever its core, then toroid and U cores are chosen by core type, and only after that is
     * EInductorThreePhase tested; anything else falls back to the symmetric drawer. A null
     * colormapper puts the drawers that take it into measurement mode, and the toroid drawer
     * ignores it.
     */
    static ComponentDrawer drawerFactory(MagneticComponentView view,
            MagneticComponent singleComponentActive, ColorMapper colormapper) {

        ComponentDrawer drawer;

        if (singleComponentActive instanceof InductorGeneral) {
            drawer = new ComponentDrawerSimplified(view,
                    (InductorGeneral) singleComponentActive, colormapper);

        } else if (singleComponentActive.core instanceof ToroidCore) {
            drawer = new ComponentDrawerToroid(view, singleComponentActive);

        } else if (singleComponentActive.core instanceof UCore) {
            drawer = new ComponentDrawerUtype(view,
                    singleComponentActive, colormapper);

        } else if (singleComponentActive instanceof EInductorThreePhase) {
            drawer = new ComponentDrawerE3phase(view, singleComponentActive, colormapper);

        } else {

            drawer = new ComponentDrawerSymetric(view, singleComponentActive,
                    colormapper);
        }
        return drawer;

    }

    public ComponentDrawer(MagneticComponentView view) {
        _view = view;
        // The quality is set on the shared canvas, so it also affects whatever the canvas shows
        // later.
        view.canvas.setDefaultRenderQuality(PPaintContext.LOW_QUALITY_RENDERING);
        _layer = view.canvas.getLayer();
    }

    /**
     * This adds visual arrows indicating the x and y axis to a <code>PNode</code>.
     *
     * @param _pCoreRect the base node
     * @param core       the <code>Core</code> which dimension might be used for
     *                   calcualting reasonable arrow sizes
     */
    final void addCoordinateAxisArrows(PNode _pCoreRect, Core core) {
        if (!showOrigin) {
            return;
        }
        // The arrow length starts as the mean of core width and total height and is then clamped.
        // With width 0.02 and height 0.1 the mean is 0.06, and its quarter 0.015 exceeds width/2 =
        // 0.01 but not height/2 = 0.05, so the third branch gives 3 * 0.01 = 0.03 and an axis of
        // 0.0075. In every branch the axis ends up 0.75 of the smaller half-extent it overshot.
        double characteristicLength = (core.getCoreWidth()
                + core.getTotalCoreHeight()) / 2.0;
        if (0.25 * characteristicLength > core.getTotalCoreHeight() / 2.0 && 0.25
                * characteristicLength > core.getCoreWidth() / 2.0) {
            characteristicLength = 3 * Math.min(core.getTotalCoreHeight() / 2.0,
                    core.getCoreWidth() / 2.0);
        } else if (0.25 * characteristicLength > core.getTotalCoreHeight() / 2.0) {
            characteristicLength = 3 * core.getTotalCoreHeight() / 2.0;
        } else if (0.25 * characteristicLength > core.getCoreWidth() / 2.0) {
            characteristicLength = 3 * core.getCoreWidth() / 2.0;
        }

        PPath xLine = PPath.createLine(0, 0, characteristicLength / 4, 0);
        xLine.setPaint(null);
        xLine.setStrokePaint(Color.RED);

        PPath yLine = PPath.createLine(0, 0, 0, -characteristicLength / 4);
        yLine.setStrokePaint(Color.RED);
        yLine.setPaint(null);

        // Arrowheads, stroke and font all scale with characteristicLength, so the arrows look the
        // same relative to cores of any size.
        double arrowSize = characteristicLength / 60;
        // The arrowhead is drawn by extending the same path from the shaft end to one side, the
        // tip, the other side and back to the shaft end.
        xLine.lineTo(+characteristicLength / 4, arrowSize / 2);
        xLine.lineTo(characteristicLength / 4 + arrowSize, 0);
        xLine.lineTo(+characteristicLength / 4, -arrowSize / 2);
        xLine.lineTo(+characteristicLength / 4, 0);

        float strokeWidth = ((float) characteristicLength) / 300;
        // Text is laid out at a large font size and then shrunk by 1e-5 below to model units. For
        // a length of 0.03 the stroke is 1e-4 and the font size is round(97.56) = 98.
        int fontSize = (int) Math.round(strokeWidth * 1 / (1.025e-6));

        PText xAxisLabel = new PText("x");
        xAxisLabel.setFont(PNodeDistanceLabel.createFont(fontSize));
        xAxisLabel.centerBoundsOnPoint(-arrowSize / 5, arrowSize / 5);
        xAxisLabel.scaleAboutPoint(0.00001, arrowSize, arrowSize);
        // A fully transparent background, so only the glyphs cover the core.
        xAxisLabel.setPaint(new Color(0, 0, 0, 0));
        xLine.addChild(xAxisLabel);

        yLine.lineTo(arrowSize / 2, -characteristicLength / 4);
        yLine.lineTo(0, -characteristicLength / 4 - arrowSize);
        yLine.lineTo(-arrowSize / 2, -characteristicLength / 4);
        yLine.lineTo(0, -characteristicLength / 4);

        PText yAxisLabel = new PText("y");
        yAxisLabel.setFont(PNodeDistanceLabel.createFont(fontSize));
        yAxisLabel.centerBoundsOnPoint(-4 * arrowSize / 5, -10 * arrowSize / 5);
        yAxisLabel.scaleAboutPoint(0.00001, -4 * arrowSize / 5, -10 * arrowSize
                / 5);
        yAxisLabel.setPaint(new Color(0, 0, 0, 0));
        yLine.addChild(yAxisLabel);

        // Both axes get the core's origin transform, so the arrows start at the core's coordinate
        // origin rather than at the node's local zero.
        xLine.setTransform(core.plotOriginToCenterCoordinates());
        yLine.setTransform(core.plotOriginToCenterCoordinates());

        xLine.setStroke(new BasicStroke(strokeWidth));
        yLine.setStroke(new BasicStroke(strokeWidth));

        // Added as children of the core node, so they follow any later transform of that node,
        // such as the mirroring in the U drawer.
        _pCoreRect.addChild(yLine);
        _pCoreRect.addChild(xLine);

    }

    /**
     * This only has an effect if called before the worker runs, since subclasses copy the flag at
     * that point.
     */
    void setManuViewEnabled(boolean selected) {
        this.manuview = selected;
    }

    void setWindingsManu(Set<Integer> widxs) {
        this.selWindings = widxs;
    }
}
