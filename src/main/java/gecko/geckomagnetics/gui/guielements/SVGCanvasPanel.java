/*
 * Shows an SVG document in a Batik canvas under a toolbar of three zoom buttons, and can dim the
 * whole panel with a spinning wait indicator. Each button press reaches one shared listener, which
 * maps the action command to a new value for the scale field. setScale turns that value into the
 * canvas rendering transform, and the same stored scale is re-applied whenever the canvas finishes
 * building a new graphics tree. The wait overlay lives in a JLayer wrapping this panel and is
 * switched by setBusy; its LayerUI runs a Swing timer that fades the overlay in, turns the spinner
 * and fades it out.
 */
package gecko.geckomagnetics.gui.guielements;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.LayerUI;

import org.apache.batik.bridge.UserAgent;
import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.gvt.AbstractPanInteractor;
import org.apache.batik.swing.svg.GVTTreeBuilderAdapter;
import org.apache.batik.swing.svg.GVTTreeBuilderEvent;

public class SVGCanvasPanel extends JPanel {

    public static final ImageIcon zoomInIcon = new ImageIcon(SVGCanvasPanel.class.getClassLoader().getResource("images/zoom-in.png"));
    public static final ImageIcon zoomOutIcon = new ImageIcon(SVGCanvasPanel.class.getClassLoader().getResource("images/zoom-out.png"));
    public static final ImageIcon zoomOriginalIcon = new ImageIcon(SVGCanvasPanel.class.getClassLoader().getResource("images/zoom-original.png"));
    private JSVGCanvas canvas;

    private JLayer<JPanel> layer;
    private WaitLayerUI layerUI;

    public SVGCanvasPanel() {
        super(new BorderLayout());
        JToolBar toolbar = new JToolBar();
        JButton zoomPlus = new JButton(zoomInIcon);
        zoomPlus.setToolTipText("Enlarge");
        //add buttons to the toolbar; button to zoom in, zoom out and zoom reset
        zoomPlus.setActionCommand("plus");
        // zoomListener and scale are declared below the constructor, but as field initializers
        // they are set before this body runs, so the listener is not null here.
        zoomPlus.addActionListener(zoomListener);
        zoomPlus.setFocusPainted(false);

        toolbar.add(zoomPlus);
        JButton zoomMinus = new JButton(zoomOutIcon);
        zoomMinus.setToolTipText("Shrink");
        zoomMinus.setActionCommand("minus");
        zoomMinus.addActionListener(zoomListener);
        zoomMinus.setFocusPainted(false);
        toolbar.add(zoomMinus);

        JButton zoomRestore = new JButton(zoomOriginalIcon);
        zoomRestore.setToolTipText("Restore");
        zoomRestore.setActionCommand("restore");
        zoomRestore.addActionListener(zoomListener);
        zoomRestore.setFocusPainted(false);
        toolbar.add(zoomRestore);

        toolbar.setFloatable(false);

        add(toolbar, BorderLayout.NORTH);

        // Create a JSVGCanvas that silently ignores errors and messages.
        canvas
                = new JSVGCanvas(null, true, false) {
                    @Override
                    protected UserAgent createUserAgent() {
                        return new CanvasUserAgent() {
                            @Override
                            public void displayError(Exception ex) {
                            }

                            @Override
                            public void displayError(String message) {
                            }

                            @Override
                            public void displayMessage(String message) {
                            }
                        };
                    }
                };

        // Enable/disable functionality
        canvas.setEnablePanInteractor(true);
        // Only panning stays on, because zooming goes through the toolbar and setScale; with the
        // canvas's own zoom, image zoom, rotate and reset gestures off, they cannot change the
        // transform behind the scale field.
        canvas.setEnableImageZoomInteractor(false);
        canvas.setEnableRotateInteractor(false);
        canvas.setEnableZoomInteractor(false);
        canvas.setEnableResetTransformInteractor(false);

        // Also pan on a plain left-button press
        AbstractPanInteractor panInteractor
                = new AbstractPanInteractor() {
                    @Override
                    public boolean startInteraction(InputEvent ie) {
                        // Only button 1 is tested, so a left press with Shift, Ctrl or other
                        // modifiers held also starts a pan.
                        int mods = ie.getModifiers();
                        return
                                ie.getID() == MouseEvent.MOUSE_PRESSED
                                && (mods & InputEvent.BUTTON1_MASK) != 0;
                    }
                };
        canvas.getInteractors().add(panInteractor);

        // Re-apply the current zoom once the graphics tree has been built.
        canvas.addGVTTreeBuilderListener(new GVTTreeBuilderAdapter() {
            public void gvtBuildCompleted(GVTTreeBuilderEvent e) {
                // invokeLater runs setScale on the Swing event thread after pending events and
                // reads the scale field at that moment, so a newly built document is shown at the
                // zoom last chosen with the buttons.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setScale(scale);
                    }
                });
            }
        });

        add(canvas, BorderLayout.CENTER);

        layerUI = new WaitLayerUI();
        // The layer wraps this panel itself; the overlay only paints if callers put getLayer()
        // into their container instead of the panel.
        layer = new JLayer<JPanel>(this, layerUI);
    }

    /** The scale is used to keep track of the zoom */
    private double scale = 1.0;
    /**
     * The factor by which to change the scale for zooming in and out
     */
    private static final double delta = 0.1;
    /** action listeners for the buttons */
    private ActionListener zoomListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            switch (e.getActionCommand()) {
                case "plus":
                    setScale(scale + delta);
                    break;
                case "minus":
                    // Zoom-out is floored at delta: from 0.15 the button gives max(0.05, 0.1) =
                    // 0.1, so the scale never reaches zero or goes negative.
                    setScale(Math.max(scale - delta, delta));
                    break;
                case "restore":
                    // Restore passes exactly 1.0, which takes the reset branch in setScale.
                    setScale(1.0);
                    break;
            }
        };
    };

    public JSVGCanvas getCanvas() {
        return canvas;
    }

    public JLayer<JPanel> getLayer() {
        return layer;
    }

    public double getScale() {
        return scale;
    }

    /**
     * Only an exact 1.0 resets the canvas transform, which also drops any pan offset; a value
     * reached by repeated 0.1 steps can differ from 1.0 by rounding and then takes the scaling
     * branch.
     */
    public void setScale(double scale) {
        this.scale = scale;
        if (scale == 1.0) {
            canvas.resetRenderingTransform();
        } else {
            AffineTransform transform = canvas.getRenderingTransform();
            double scalex = transform.getScaleX();
            double scaley = transform.getScaleY();
            // The new offset keeps the document point under the canvas centre fixed: with width
            // 400, translateX 0, old scale 1 and new scale 1.1, tx = (0 - 200) * 1.1 / 1 + 200 =
            // -20, and the point that was at x = 200 lands at -20 + 1.1 * 200 = 200.
            double tx = (transform.getTranslateX() - canvas.getWidth() / 2.0) * scale / scalex + canvas.getWidth() / 2.0;
            double ty = (transform.getTranslateY() - canvas.getHeight() / 2.0) * scale / scaley + canvas.getHeight() / 2.0;
            // setToTranslation discards the old transform, so the result is a pure
            // translate-then-scale with no rotation or shear.
            transform.setToTranslation(tx, ty);
            transform.scale(scale, scale);
            canvas.setRenderingTransform(transform, true);
        }
    }

    /**
     * Stopping only begins a fade-out, so isBusy stays true until the overlay has faded to
     * nothing.
     */
    public void setBusy(boolean busy) {
        if (busy) {
            layerUI.start();
        } else {
            layerUI.stop();
        }
    }

    public boolean isBusy() {
        return layerUI.isRunning();
    }

    /**
     * mFadeCount climbs from 1 to mFadeLimit while shown and counts back to 0 after stop, and that
     * count scales every alpha painted.
     */
    static class WaitLayerUI extends LayerUI<JPanel> implements ActionListener {

        private boolean mIsRunning;
        private boolean mIsFadingOut;

        private Timer mTimer;

        private int mAngle;
        private int mFadeCount;
        private int mFadeLimit = 15;

        private WaitLayerUI() {
        }

        @Override
        public void paint(Graphics g, JComponent c) {

            int w = c.getWidth();
            int h = c.getHeight();

            // Paint the view.
            super.paint(g, c);

            if (!mIsRunning) {
                return;
            }

            Graphics2D g2 = (Graphics2D) g.create();

            // fade runs from 1/15 to 1 and the gray cover is at most half opaque, e.g. 0.5 * 7/15
            // ≈ 0.23 when mFadeCount is 7.
            float fade = (float) mFadeCount / (float) mFadeLimit;
            // Gray it out.
            Composite urComposite = g2.getComposite();
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .5f * fade));
            g2.fillRect(0, 0, w, h);
            g2.setComposite(urComposite);

            // Paint the wait indicator.
            int s = Math.min(w, h) / 13;
            int cx = w / 2;
            int cy = h / 2;
            g2.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            // Spokes are a thirteenth of the smaller side, running from s to 2s out from the
            // centre: a 400 x 300 panel gives s = 23 and, by integer division, a 5 px stroke.
            g2.setStroke(new BasicStroke(s / 4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2.setPaint(Color.white);
            // The wheel is turned by mAngle degrees, then each spoke turns it a further 30 degrees
            // back, so twelve spokes close one full circle.
            g2.rotate(Math.PI * mAngle / 180, cx, cy);
            for (int i = 0; i < 12; i++) {
                float scale = (11.0f - (float) i) / 11.0f;
                g2.drawLine(cx + s, cy, cx + s * 2, cy);
                g2.rotate(-Math.PI / 6, cx, cy);
                // The alpha set after each spoke is used by the next: the second spoke gets fade,
                // the third 10/11 of it, down to 1/11 for the last, leaving a fading trail.
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, scale * fade));
            }

            // All rotation and hints were applied to the copy from create, so disposing it leaves
            // the caller's graphics unchanged.
            g2.dispose();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (mIsRunning) {
                // The event reaches applyPropertyChange of each JLayer using this UI, which
                // repaints it; old and new values must differ or no event fires.
                firePropertyChange("tick", 0, 1);
                // Three degrees a tick at 41 ms gives one turn every 120 ticks, about 4.9 s.
                mAngle += 3;
                if (mAngle >= 360) {
                    mAngle = 0;
                }
                if (mIsFadingOut) {
                    // After stop the count drops by one per tick, and only at 0 is the UI marked
                    // idle and the timer stopped, so a fully faded-in overlay takes 15 ticks to
                    // vanish.
                    if (--mFadeCount == 0) {
                        mIsRunning = false;
                        mTimer.stop();
                    }
                } else if (mFadeCount < mFadeLimit) {
                    mFadeCount++;
                }
            }
        }

        public void start() {
            // A start during a fade-out cancels the fade-out and keeps the running timer.
            if (mIsRunning) {
                mIsFadingOut = false;
                return;
            }

            // Start the animation timer.
            mIsRunning = true;
            mIsFadingOut = false;
            mFadeCount = 1;

            int fps = 24;
            // Integer division gives 41 ms, about 24 ticks a second.
            int tick = 1000 / fps;
            mTimer = new Timer(tick, this);
            mTimer.start();
        }

        public void stop() {
            // When not running this has no visible effect, and the next start clears the flag
            // again.
            mIsFadingOut = true;
        }

        public boolean isRunning() {
            return mIsRunning;
        }

        @Override
        public void applyPropertyChange(PropertyChangeEvent pce, JLayer l) {
            if (("tick".equals(pce.getPropertyName()))) {
                l.repaint();
            }
        }
    }

}
