/*
 * Builds a Swing panel that draws a magnetic component with its conductors coloured by loss
 * density and adds a colour legend beside it. The constructor gathers the component's conductor
 * lists according to its concrete type, then calculateColorStepsMultiPhase scans them for the
 * lowest and highest loss density and builds the colour mapper and legend step values.
 * initializeColors and addLegend then read those shared steps, so the order of these calls
 * matters. A CMChoke skips all of this: it is drawn before any mapper is built and gets no legend.
 */
package gecko.geckomagnetics.gui.results;

import gecko.geckomagnetics.cores.Core;
import gecko.geckomagnetics.cores.UCore;
import gecko.geckomagnetics.foilwindings.ConductorRectangle;
import gecko.geckomagnetics.foilwindings.SimulationResult;
import gecko.geckomagnetics.gui.drawing.MagneticComponentView;
import gecko.geckomagnetics.magcomponent.CMChoke;
import gecko.geckomagnetics.magcomponent.EInductorThreePhase;
import gecko.geckomagnetics.magcomponent.Inductor;
import gecko.geckomagnetics.magcomponent.InductorGeneral;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.Transformer;
import gecko.geckomagnetics.magcomponent.UInductor;
import gecko.geckomagnetics.magcomponent.UInductorSplit;
import gecko.geckomagnetics.magcomponent.UInductorTwoPhase;
import gecko.geckomagnetics.magcomponent.UTransformer;
import gecko.geckomagnetics.magcomponent.UTransformerSplit;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.ui.helpers.ColorMapper;
import gecko.ui.helpers.ColorMapperTwoColor;
import gecko.ui.helpers.ColorMapperTwoColorLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WindingLossesPanel extends javax.swing.JPanel {

    Window _parent;
    Core core;

    /**
     * Sets the length of colors, colorsRGB and steps, which are sized when each instance is
     * created.
     */
    public static int NUMBER_OF_COLORS = 20;

    public static Color MINVALUE_COLOR = new Color(0x2e3192);
    public static Color MAXVALUE_COLOR = new Color(0xed1c24);

    /**
     * Hex colour strings, one per normalised position from 0 to 1, filled by initializeColors.
     */
    public String colors[] = new String[NUMBER_OF_COLORS];
    /**
     * Swatch colour for each legend step, taken from the mapper at the matching entry of steps.
     */
    public Color colorsRGB[] = new Color[NUMBER_OF_COLORS];

    private double steps[] = new double[NUMBER_OF_COLORS];
    /**
     * Running extremes of loss density, reset before each scan. The max starts at the smallest
     * positive double and the min at the largest double, so the first scanned value replaces the
     * min.
     */
    private double _maxVal = Double.MIN_VALUE;
    private double _minVal = Double.MAX_VALUE;

    /**
     * Built in calculateColorStepsMultiPhase from the scanned extremes and passed to the view for
     * drawing.
     */
    private ColorMapper _colorMapper;
    private MagneticComponentView magneticComponentView;
    /**
     * Conductors that held the current minimum and maximum, updated together with _minVal and
     * _maxVal.
     */
    private Conductor _minWind;
    private Conductor _maxWind;
    private boolean isIcore = false;
    /**
     * Set only for Transformer and Inductor components; true when the core is a UCore.
     */
    private boolean isUcore;
    private boolean firstTime = true;

    @Override
    public void paint(Graphics g) {
        super.paint(g); 
        // The flag is cleared before the reset, so the view is reset with 0 only on the first
        // paint.
        if (firstTime) {
            firstTime = false;
            magneticComponentView.resetView(0);
        }
    }
    
    @SuppressWarnings("unchecked")
    public WindingLossesPanel(MagneticComponent magComponent) {
        initComponents();
        magneticComponentView = new MagneticComponentView();
        boolean split=false;
        List<List<Conductor>> windingList;
        // Collects the inner and outer winding lists of the three-phase inductor so that all of
        // them take part in the min/max scan.
        if (magComponent instanceof EInductorThreePhase) {
            EInductorThreePhase etp = (EInductorThreePhase) magComponent;
            List<List<Conductor>> allwindings = new ArrayList<>();
            allwindings.add(etp.leftMiddleInnerR);
            allwindings.add(etp.leftMiddleInnerS);
            allwindings.add(etp.rightMiddleInnerS);
            allwindings.add(etp.rightMiddleInnerT);
            allwindings.add(etp.rightMiddleInnerT);
            allwindings.add(etp.leftWindingOuter);
            allwindings.add(etp.rightWindingOuter);
            windingList = allwindings;
        } else if (magComponent instanceof UInductorTwoPhase) {
            List<Conductor> leftOuterWindings = ((UInductorTwoPhase) magComponent).getOuterWindings_left();
            List<Conductor> rightOuterWindings = ((UInductorTwoPhase) magComponent).getOuterWindings_right();
            List<Conductor> innerWindings = ((UInductorTwoPhase) magComponent).getInnerWindings();
            List<List<Conductor>> allwindings = new ArrayList<>();
            allwindings.add(leftOuterWindings);
            allwindings.add(innerWindings);
            allwindings.add(rightOuterWindings);
            windingList = allwindings;
        } else if (magComponent instanceof CMChoke) {
            magneticComponentView.drawComponent(magComponent, _colorMapper);
            add(magneticComponentView, BorderLayout.CENTER);
            return;
        } else if (magComponent instanceof Transformer) {
            List<List<Conductor>> allwindings = new ArrayList<>();
            //TODO make here a combined inner winding for split windings
            List<Conductor> inWindings = magComponent.getInnerWindings();
            allwindings.add(inWindings);
            isUcore = magComponent.core instanceof UCore;
            // Only a U core adds the outer windings; other cores contribute the inner windings
            // alone.
            if (isUcore) {
                List<Conductor> outWindings = magComponent.getOuterWindings();
                allwindings.add(outWindings);
                // A split transformer has a second outer winding list, read through the
                // UTransformer cast.
                if (magComponent instanceof UTransformerSplit) {
                    //TODO make here a combined like inner winding for split windings
                    List<Conductor> outWindings2 = ((UTransformer) magComponent).outerWindings2;
                    allwindings.add(outWindings2);
                }
            }
            windingList = allwindings;
        } else if (magComponent instanceof Inductor) {
            List<List<Conductor>> allwindings = new ArrayList<>();
            //TODO make here a combined like inner winding for split windings
            List<Conductor> planeWindings = magComponent.getInnerWindings();
            allwindings.add(planeWindings);
            isUcore = magComponent.core instanceof UCore;
            if (isUcore) {
                List<Conductor> cindings = magComponent.getOuterWindings();
                allwindings.add(cindings);
                split = magComponent instanceof UInductorSplit;
                if (split) {
                    //TODO make here a combined like inner winding for split windings
                    List<Conductor> outWindings2 = ((UInductor) magComponent).getOuterWindings2();
                    allwindings.add(outWindings2);
                }
            }
            windingList = allwindings;
        } else if(magComponent instanceof  InductorGeneral){
            List<Conductor> singleWindingList = ((InductorGeneral)magComponent).getCondcutorsFrontPlane(); 
            // The outer singleton list has a fixed size, but the ArrayList inside it can grow, so
            // addAll works.
            List<List<Conductor>> allWindings = Collections.singletonList(new ArrayList<>());
            allWindings.get(0).addAll(singleWindingList);
            windingList = allWindings;
        }else {
            // Any other component type cannot be shown and stops construction here.
            throw new UnsupportedOperationException("No losses panel for this type");
        }
        // Steps and mapper must exist before initializeColors and addLegend read them and before
        // the view draws with the mapper.
        calculateColorStepsMultiPhase(windingList);
        initializeColors();
        addLegend();
        magneticComponentView.drawComponent(magComponent, _colorMapper);
        add(magneticComponentView, BorderLayout.CENTER);

    }

    private void addLegend() {
        JPanel legend = new JPanel(null);
        legend.setLayout(new BoxLayout(legend, BoxLayout.PAGE_AXIS));
        legend.setBorder(BorderFactory.createEmptyBorder(10, 10, 40, 40));
        legend.setBackground(Color.white);
        legend.add(Box.createVerticalGlue());
        // Walks from the highest step down, so the largest loss density is at the top. Each label
        // reads like "1.23e-02 W/cm^3" next to its colour swatch.
        for (int i = steps.length - 1; i >= 0; i--) {
            JLabel label = new JLabel(String.format("%1.2e W/cm^3", steps[i]));
            label.setIcon(drawIcon(colorsRGB[i]));
            label.setToolTipText(label.getText());
            legend.add(label);
        }
        // Caps the legend width at 200 pixels while letting it stretch vertically.
        legend.setMaximumSize(new Dimension(200, Integer.MAX_VALUE));
        add(legend, BorderLayout.EAST);

    }

    private ImageIcon drawIcon(Color color) {
        // A 64x16 swatch: filled with the colour, then outlined with a one-pixel black border
        // along its edges.
        BufferedImage image = new BufferedImage(64, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = image.createGraphics();
        g2d.setPaint(color);
        g2d.fillRect(0, 0, 63, 15);
        g2d.setPaint(Color.BLACK);
        g2d.drawRect(0, 0, 63, 15);
        return new ImageIcon(image);
    }

    private void initializeColors() {
        // With 20 colours the step is 1/19, about 0.0526, so the positions run 0, 0.0526, and so
        // on up to 1.
        double step = 1 / (double) (NUMBER_OF_COLORS - 1);
        for (int i = 0; i < NUMBER_OF_COLORS; i++) {
            colors[i] = _colorMapper.getHexRGBStringFromNorm(step * i);
            // Recomputes the same swatch colours as the log branch; in the linear branch this is
            // the only place colorsRGB is set.
            colorsRGB[i] = _colorMapper.getColor(steps[i]);
        }
    }

    private void findMinMax(List<Conductor> windings) {
        for (Conductor w : windings) {
            // Only PhysicalConductor instances affect the extremes; other conductors are skipped.
            if (w instanceof PhysicalConductor) {
                PhysicalConductor pc = (PhysicalConductor) w;
                // PEEC-model conductors are compared per sub-rectangle. Each value is the
                // conduction loss summed over all simulated frequencies, divided by the
                // sub-rectangle's area. Other conductors are compared by one display loss value
                // each.
                if (pc.parentWinding.isPEECModelConductor()) {
                    for (ConductorRectangle subRec : w._freqSubRectangles) {
                        double freqSum = 0;
                        for (SimulationResult resAtFreq : subRec._simulation_results) {
                            freqSum += resAtFreq._conductionLosses;
                        }
                        freqSum /= subRec.getArea();
                        if (freqSum < _minVal) {
                            _minVal = freqSum;
                            _minWind = w;
                        }
                        if (freqSum > _maxVal) {
                            _maxVal = freqSum;
                            _maxWind = w;
                        }
                    }
                } else {
                    double displayLoss = pc.getDisplayLossesInWattsPerCubicCM();
                    if (displayLoss < _minVal) {
                        _minVal = displayLoss;
                        _minWind = w;
                    }
                    if (displayLoss > _maxVal) {
                        _maxVal = displayLoss;
                        _maxWind = w;
                    }
                }
            }
        }
    }

    public void writeWindingLossesToPNGFile(String file) {
        // Paints, resets the view with 1, then paints again, so the saved PNG shows the reset
        // view.
        magneticComponentView.paintAll(magneticComponentView.getGraphics());
        magneticComponentView.resetView(1);
        magneticComponentView.paintAll(magneticComponentView.getGraphics());
        magneticComponentView.saveViewToPNGFile(file);
    }

    @SuppressWarnings("unchecked")
    private void calculateColorStepsMultiPhase(List<List<Conductor>> allwindings) {
        int minInt = 0;
        int maxInt = 0;
        // Resetting here keeps extremes from an earlier scan from leaking into this one.
        _minVal = Double.MAX_VALUE;
        _maxVal = Double.MIN_VALUE;
        for (List<Conductor> windings : allwindings) {
            findMinMax(windings);
        }

        boolean logScale = true;

        if (logScale) {
            _colorMapper = new ColorMapperTwoColorLog(_minVal, _maxVal, MINVALUE_COLOR, MAXVALUE_COLOR);
            // The added 1 keeps delta at least 1 when min equals max, so the geometric series
            // below stays defined.
            double delta = _maxVal - _minVal + 1; // make sure the log is never 0

            // calculate factor with geometric series to space the steps equidistant in the logarithm
            double factor = Math.pow(delta, 1.0 / (NUMBER_OF_COLORS - 1.0));
            for (int i = 0; i < steps.length; i++) {
                // Steps grow geometrically from _minVal to _maxVal. For example, min 0.5 and max
                // 100.5 give delta 101 and factor 101^(1/19), about 1.275. Then steps[0] = 0.5 - 1
                // + 1 = 0.5 and steps[19] = 0.5 - 1 + 101 = 100.5.
                steps[i] = _minVal - 1 + Math.pow(factor, i);
                colorsRGB[i] = _colorMapper.getColor(steps[i]);
            }
        } else {
            _colorMapper = new ColorMapperTwoColor(_minVal, _maxVal, MINVALUE_COLOR, MAXVALUE_COLOR);

            // Linear spacing: with min 0 and max 19, delta is 1, so the steps are 0, 1, up to 19.
            double delta = (_maxVal - _minVal) / (NUMBER_OF_COLORS - 1.0);

            for (int i = 0; i < steps.length; i++) {
                steps[i] = _minVal + i * delta;
            }
        }
    }

    private void initComponents() {
        // BorderLayout places the component view in CENTER and the legend in EAST.
        setLayout(new java.awt.BorderLayout());
    }
}
