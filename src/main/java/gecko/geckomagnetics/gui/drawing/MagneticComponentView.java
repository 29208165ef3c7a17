/*
 * Shows one magnetic component on a Piccolo canvas, with a toolbar above it holding zoom and reset
 * buttons, a manufacturing-view checkbox and a multi-select winding list. drawComponent stores the
 * component and colour mapper, refills the winding list and redraws through a ComponentDrawer
 * built for this panel. Changes to the list selection and to the checkbox also lead to redraw. The
 * camera's view transform is shared state: the first paint sets a 40x scale and fits the content,
 * the zoom buttons scale it about the canvas centre, and the manufacturing view adds or removes a
 * quarter-turn rotation tracked by _rotated90. The constructor calls initialize, which creates the
 * checkbox and list that redraw and updateWindingsList read.
 */
package gecko.geckomagnetics.gui.drawing;

import gecko.geckomagnetics.gui.guielements.SVGCanvasPanel;
import gecko.geckomagnetics.magcomponent.Inductor;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.windings.Winding;
import gecko.ui.JListDecorated;
import gecko.ui.helpers.ColorMapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import org.piccolo2d.PCamera;
import org.piccolo2d.PCanvas;
import org.piccolo2d.PNode;
import org.piccolo2d.event.PBasicInputEventHandler;
import org.piccolo2d.event.PInputEvent;
import org.piccolo2d.event.PMouseWheelZoomEventHandler;
import org.piccolo2d.nodes.PText;
import org.piccolo2d.util.PAffineTransformException;
import org.piccolo2d.util.PBounds;

public class MagneticComponentView extends JPanel {

    private final static Logger LOGGER = Logger.getLogger(MagneticComponentView.class.getName());
    public final PCanvas canvas;

    private final JToolBar toolBar;
    private boolean _coreChanged;
    /**
     * True until the first paint, which sets the initial camera transform and fits the view.
     */
    private boolean firstTimePainted = true;
    private final JCheckBox chkAutoReset = new JCheckBox("Auto Reset");
    private JCheckBox jcheckmanu;
    private MagneticComponent comp;
    private ColorMapper mapper;
    private JListDecorated<Winding> jdropdown;
    /**
     * Set while updateWindingsList replaces the list contents, so the selection events fired by
     * setListData and setSelectedIndices do not start a redraw partway through the update.
     */
    private boolean ignoreListListener;
    /**
     * Whether the camera view transform currently carries a +90 degree rotation, so rotate can
     * undo it and switchView can keep the rotation matched to the checkbox.
     */
    private boolean _rotated90 = false;

    public MagneticComponentView() {
        canvas = new PCanvas();
        toolBar = new JToolBar();

        setLayout(new BorderLayout());
        add(BorderLayout.NORTH, toolBar);
        add(BorderLayout.CENTER, canvas);

        initialize();
    }

    /**
     * The winding list is refreshed before redraw runs, so the selected indices that redraw reads
     * refer to the new component's windings.
     */
    public void drawComponent(MagneticComponent singleComponentActive, ColorMapper colormapper) {
        this.comp = singleComponentActive;
        updateWindingsList(singleComponentActive._windings);
        this.mapper = colormapper;
        redraw();
    }

    private void redraw() {
        try {
            ComponentDrawer drawer = ComponentDrawer.drawerFactory(this, comp, mapper);

            // In the manufacturing view the drawer receives winding id numbers, not list rows:
            // selecting rows 0 and 2 whose windings have ids 1 and 3 passes {1, 3}. Outside that
            // view it receives an empty set.
            boolean manuv = jcheckmanu.isSelected();
            drawer.setManuViewEnabled(manuv);
            if (manuv) {
                Set<Integer> widxs = new HashSet<>();
                ListModel<Winding> model = jdropdown.getModel();
                for (int widx : jdropdown.getSelectedIndices()) {
                    widxs.add(model.getElementAt(widx).getWindingIdNumber());
                }
                drawer.setWindingsManu(widxs);
            } else {
                drawer.setWindingsManu(Collections.<Integer>emptySet());
            }
            drawer.execute();
            drawer.get();
        } catch (Exception throwable) {
            LOGGER.log(Level.SEVERE, throwable.toString(), throwable);
        }
    }

    /**
     * Removes only the layer's children; nodes attached to the camera, such as the tooltip text,
     * stay in place.
     */
    public void clear() {
        canvas.getLayer().removeAllChildren();
    }

    public void dispose() {
        clear();
        this.removeAll();
    }

    /**
     * The old selection is reapplied by position, so after a change of component the same row
     * numbers stay selected even if they now hold different windings; JList ignores indices at or
     * past the new list size.
     */
    private void updateWindingsList(List _windings) {
        int[] previous_selection = jdropdown.getSelectedIndices();
        ignoreListListener = true;
        jdropdown.setListData(((List<Winding>) _windings).toArray(new Winding[]{}));
        jdropdown.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jdropdown.setSelectedIndices(previous_selection);
        ignoreListListener = false;
    }

    public enum Measurements {ALL, BOBBINS, WINDINGS}

    ;

    public void setMeasurement(Measurements measurement) {
        switch (measurement) {
            case ALL:
                break;
            case BOBBINS:
                break;
        }
    }

    public void unsetMeasurement(Measurements measurement) {
    }

    /**
     * A PAffineTransformException thrown while painting is logged at FINE and does not stop the
     * method. The first-paint setup runs here because the canvas then has its laid-out size for
     * the fit to use.
     */
    @Override
    public void paint(Graphics g) {
        try {
            super.paint(g);
        } catch (PAffineTransformException e) {
            LOGGER.log(Level.FINE, "Inverse transform for failed (probably due to zooming", e);
        }

        if (firstTimePainted) {
            canvas.getCamera().setViewTransform(new AffineTransform(40, 0, 0, 40, 0, 0));
            resetView(0);
            firstTimePainted = false;
        }
    }

    public final void initialize() {

        // Replaces Piccolo's default drag-to-zoom handler with wheel zoom centred on the mouse
        // position.
        canvas.removeInputEventListener(canvas.getZoomEventHandler());

        PMouseWheelZoomEventHandler mouseWheelZoomEventHandler = new PMouseWheelZoomEventHandler();
        mouseWheelZoomEventHandler.zoomAboutMouse();
        canvas.addInputEventListener(mouseWheelZoomEventHandler);

        final JButton butZoomIn = new JButton(SVGCanvasPanel.zoomInIcon);
        final JButton butZoomOut = new JButton(SVGCanvasPanel.zoomOutIcon);
        final JButton butReset = new JButton(SVGCanvasPanel.zoomOriginalIcon);
        final JButton butRotate = new JButton("R");
        jcheckmanu = new JCheckBox("Virtual Winding Machine View");

        toolBar.add(butZoomIn);
        toolBar.add(butZoomOut);
        toolBar.add(butReset);

        toolBar.add(jcheckmanu);

        // Each list cell shows the winding as "id: caption".
        jdropdown = new JListDecorated<>((Winding w) -> (w.getWindingIdNumber()  + ": " + w.getCaption()));
        jdropdown.addListSelectionListener(this::listenForListSelection);
        toolBar.add(jdropdown);

        toolBar.setFloatable(false);
        jcheckmanu.addActionListener((ev) -> {
            switchView();
        });

        butZoomIn.addActionListener((ev) -> zoomIn());
        butZoomOut.addActionListener((ev) -> zoomOut());
        // The reset button animates the fit over 250 ms; the first paint and the PNG export use 0
        // ms.
        butReset.addActionListener((ev) -> resetView(250));
        butRotate.addActionListener((ev) -> rotate());
        validate();

        final PCamera camera = canvas.getCamera();
        // The tooltip is a child of the camera, so it stays in screen coordinates at any zoom; it
        // is not pickable, so it never becomes the picked node itself.
        final PText tooltipNode = new PText();
        tooltipNode.setPickable(false);
        camera.addChild(tooltipNode);
        tooltipNode.setPaint(Color.WHITE);

        // this shows a tooltip whenever there is a mouse input
        camera.addInputEventListener(new PBasicInputEventHandler() {
            public void mouseMoved(final PInputEvent event) {
                updateToolTip(event);
            }

            public void mouseDragged(final PInputEvent event) {
                updateToolTip(event);
            }

            // Shows the picked node's "tooltip" attribute beside the cursor; a node without that
            // attribute gives null text. The canvas position is converted into camera-local
            // coordinates and then shifted 8 units right and 8 up.
            public void updateToolTip(final PInputEvent event) {
                final PNode n = event.getPickedNode();
                final String tooltipString = (String) n.getAttribute("tooltip");

                final Point2D p = event.getCanvasPosition();

                event.getPath().canvasToLocal(p, camera);

                tooltipNode.setText(tooltipString);
                tooltipNode.setOffset(p.getX() + 8, p.getY() - 8);
            }
        });
    }

    /**
     * Fits the view with no animation before the capture, renders the root to an image, copies
     * that image into an ARGB buffer and passes it to ScreenImage; a write failure is logged and
     * not rethrown.
     */
    public void saveViewToPNGFile(final String outputFile) {
        resetView(0);

        try {
            Image img = canvas.getRoot().toImage();
            BufferedImage bimage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D bGr = bimage.createGraphics();
            bGr.drawImage(img, 0, 0, null);
            bGr.dispose();
            ScreenImage.writeImage(bimage, outputFile);
        } catch (java.io.IOException ex) {
            LOGGER.log(Level.SEVERE, "Error writing winding losses image to file!", ex);
        }
    }

    /**
     * The canvas centre in component pixels is mapped into view coordinates, so scaling keeps the
     * middle of the visible area fixed.
     */
    private void zoom(double scale) {
        final Rectangle canvasBounds = canvas.getBounds();
        final Point2D canvasCenter = new Point2D.Double((canvasBounds.getCenterX()), (canvasBounds.getCenterY()));
        final Point2D cameraPoint = canvas.getCamera().localToView(canvasCenter);
        canvas.getCamera().scaleViewAboutPoint(scale, cameraPoint.getX(), cameraPoint.getY());
    }

    public void zoomIn() {
        zoom(1.3);
    }

    public void zoomOut() {
        // inverse of the zoom-in factor 1.3
        zoom(0.7692307692307692);
    }

    /**
     * Widens the layer bounds before fitting them. The first add takes (1.2·width, 1.2·height) as
     * an absolute point, and the second moves the top-left corner out by 20% of the size. Content
     * at (0,0) sized 10×5 becomes (-2,-1) to (12,6). If the fit throws, the transform is reset to
     * the 40x scale and the fit is retried at once.
     */
    public void resetView(long time_in_ms) {
        LOGGER.fine("Resetting Canvas");
        final PCamera camera = canvas.getCamera();
        PBounds bounds = canvas.getLayer().getGlobalFullBounds();
        double width = bounds.getWidth();
        double height = bounds.getHeight();
        bounds.add(width * 1.2, height * 1.2);
        bounds.add(bounds.getX() - width * 0.2, bounds.getY() - height * 0.2);
        try {
            camera.animateViewToCenterBounds(bounds, true, time_in_ms);
        } catch (PAffineTransformException e) {
            LOGGER.log(Level.FINE, "Resetting zoom Transformation", e);
            canvas.getCamera().setViewTransform(new AffineTransform(40, 0, 0, 40, 0, 0));
            camera.animateViewToCenterBounds(bounds, true, 0);
        }
    }

    private void listenForListSelection(javax.swing.event.ListSelectionEvent ev) {
        // Skips events while a selection is still being adjusted, such as during a drag, and while
        // updateWindingsList is refilling the list.
        if (!ignoreListListener && !ev.getValueIsAdjusting()) {
            redraw();
        }
    }

    /**
     * Turns the current view transform a quarter turn about the view origin, alternating direction
     * with _rotated90 so two calls cancel each other. Only an Inductor is refitted afterwards.
     */
    private void rotate() {
        final PCamera camera = canvas.getCamera();
        AffineTransform transform = camera.getViewTransform();
        if (_rotated90) {
            transform.rotate(-Math.PI / 2);
            _rotated90 = false;
        } else {
            transform.rotate(Math.PI / 2);
            _rotated90 = true;
        }
        camera.setViewTransform(transform);
        if (comp instanceof Inductor) {
            resetView(0);
        }

    }

    /**
     * Turning the manufacturing view on selects every winding and makes sure the view is rotated;
     * turning it off clears the selection and makes sure the view is unrotated.
     */
    void switchView() {
        if (jcheckmanu.isSelected()) {
            jdropdown.setSelectionInterval(0, jdropdown.getModel().getSize() - 1);
            if (!_rotated90)
                rotate();
        } else {
            jdropdown.clearSelection();
            if (_rotated90)
                rotate();
        }

        redraw();
    }

    public void enableManuView(boolean enable) {
        if (!enable) {
            // clear and uncheck the cbox. This way, when the cbox is subsequently enabled, the stuff doesn't reappear
            boolean wasManu = jcheckmanu.isSelected();
            jcheckmanu.setSelected(false);
            jdropdown.clearSelection();
            if (wasManu)
                switchView();
        }
        // Enabling only re-enables the checkbox; the view stays off until the user checks it.
        jcheckmanu.setEnabled(enable);
    }

    /**
     * Rotates in place each PText that is a direct child of an arrow label or winding on the
     * bobbins of the first core node in the layer; the break stops the loop after that first core
     * node.
     */
    private void rotateText(double theta) {
        for (Iterator iter = canvas.getLayer().getChildrenIterator(); iter.hasNext(); ){
            Object child = iter.next();
            System.out.println("layer child: " + child.toString());
            if (!(child instanceof PNodeCoreCartesian))
                continue;

            PNodeCoreCartesian pCoreRect = (PNodeCoreCartesian)child;
            for (PNodeBobbin bobbin : pCoreRect._bobbins){
                System.out.println("found bobbin");
                for (Iterator bobbinIter = bobbin.getChildrenIterator(); bobbinIter.hasNext(); ){
                    PNode bobbinChild = (PNode) bobbinIter.next();
                    if (!(bobbinChild instanceof PNodeArrowLabel || bobbinChild instanceof PNodeWinding))
                        continue;
                    System.out.println("found a bobbin child");

                    for (Iterator arrowOrWindingIter = bobbinChild.getChildrenIterator(); arrowOrWindingIter.hasNext();){
                        PNode arrowOrWindingChild = (PNode) arrowOrWindingIter.next();
                        if (arrowOrWindingChild instanceof PText){
                            System.out.println("bobbin child has text");
                            arrowOrWindingChild.rotateInPlace(theta);
                        }
                    }
                }
            }
            break;
        }

    }
}
