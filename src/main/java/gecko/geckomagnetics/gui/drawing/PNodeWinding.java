package gecko.geckomagnetics.gui.drawing;

import gecko.geckomagnetics.foilwindings.ConductorRectangle;
import gecko.geckomagnetics.foilwindings.SimulationResult;
import gecko.geckomagnetics.helpers.UnitFormattersHardcoded;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.geckomagnetics.windings.WindingLitzRound;
import gecko.geckomagnetics.windings.WindingRect;
import gecko.geckomagnetics.windings.WindingRectLitz;
import gecko.geckomagnetics.windings.WindingRound;
import gecko.geckomagnetics.windings.WindingSolidRound;
import gecko.ui.helpers.ColorMapper;
import gecko.ui.helpers.ColorSequencer;

import java.awt.BasicStroke;
import java.awt.Color;

import org.piccolo2d.PNode;
import org.piccolo2d.nodes.PPath;

/**
 *
 * Represents a graphical representation of a magnetic winding or a portion of a winding (a conductor)
 * the conductor can be colored according to
 * 1. The simulation results of FEM
 * 2. Conduction losses (P/V) [W/cm^3]
 * 3. The winding id, to debug a specific condutor (integer)
 * 4. One color per winding, for circuit windings
 *
 */
public class PNodeWinding extends PNode {

    /**
     * Colouring, tooltips and the direction indicator all attach to this node. Every constructor
     * except the no-argument one sets it.
     */
    PPath copper;

    PPath insulation = null;

    PNode indicator = null;

    /**
     *
     * @param shape
     */
    public PNodeWinding(PPath shape) {
        this.copper = shape;
        this.addChild(copper);
    }

    /**
     * Create a shape for a winding conductor
     *
     * @param c winding conductor to represent
     * @param color_mapper color mapper for indicating current density of the winding
     */
    public PNodeWinding(PhysicalConductor c, ColorMapper color_mapper) {
        // Any non-round winding is assumed to be a WindingRect. The assert is checked only with
        // assertions enabled, and the cast throws otherwise.
        if (c.parentWinding instanceof WindingRound) {
            WindingRound windingRound = (WindingRound) c.parentWinding;

            double totalDiameter;
            totalDiameter = windingRound.getWireDiameter();
            // Only solid round wire grows by its isolation on both sides. For example, diameter
            // 1.0 with isolation 0.05 gives 1.1. Other round kinds get insulation exactly the
            // copper size.
            double diameterWithIsolation = totalDiameter;
            BasicStroke abStrich = null;
            if (c.parentWinding instanceof WindingSolidRound) {
                WindingSolidRound rsw = (WindingSolidRound) c.parentWinding;
                diameterWithIsolation = totalDiameter + 2 * rsw.getIsolationThickness();
            }

            // path for the copper
            PPath copperShape = PPath.createEllipse(c.x - totalDiameter * 0.5, c.y - totalDiameter * 0.5, totalDiameter, totalDiameter);
            this.copper = copperShape;

            // path for the isolation
            this.insulation = PPath.createEllipse(c.x - diameterWithIsolation * 0.5, c.y - diameterWithIsolation * 0.5, diameterWithIsolation, diameterWithIsolation);
            insulation.setStroke(null);
            insulation.setPaint(Color.GRAY);
            insulation.lowerToBottom();

            double yPos = c.y - windingRound.getWireDiameter() * 0.5;

            // if litz winding, create internal wire path
            if (c.parentWinding instanceof WindingLitzRound) {
                WindingLitzRound windingRoundLitz = (WindingLitzRound) c.parentWinding;
                int number_of_litz_wires = (windingRoundLitz.getNumberStrands() > 20) ? 20 : windingRoundLitz.getNumberStrands();
                int num_layers = 3;
                // Each strand is drawn half as wide as litzDiam. For example, a wire diameter of 3
                // gives litzDiam 1 and strand circles 0.5 wide.
                double litzDiam = totalDiameter / num_layers;
                PPath oneLitz = PPath.createEllipse(c.x - litzDiam * 0.25, c.y - litzDiam * 0.25, litzDiam * 0.5, litzDiam * 0.5);
                oneLitz.setStroke(null);
                if (color_mapper == null) {
                    //no FEM, gray color
                    oneLitz.setPaint(Color.GRAY);
                } else {
                    //litz inside of a fem 
                    Color litz_color = new Color(0.3f, 0.3f, 0.3f, 0.5f);
                    oneLitz.setPaint(litz_color);
                }
                copper.addChild(oneLitz);

                for (int i = 1; i < num_layers; i++) {
                    // Ring 1 has diameter 1.299 * litzDiam, circumference 4.08 and holds 4
                    // strands. Ring 2 has 2.165, 6.80 and holds 6. So 11 strands are always drawn,
                    // whatever the real strand count.
                    double mean_diam = litzDiam * (i + 0.5) * Math.sqrt(3) / 2;
                    double mean_cirumference = Math.PI * mean_diam;
                    int number_litz_at_this_radius = (int) Math.floor(mean_cirumference / litzDiam);
                    for (int j = 0; j < number_litz_at_this_radius; j++) {
                        // Each clone starts centred on the conductor and is moved out to its ring
                        // position.
                        PPath newLitz = (PPath) oneLitz.clone();
                        // Each ring after the first is rotated a further 45 degrees so the strands
                        // do not line up radially.
                        double angle = 2 * Math.PI / number_litz_at_this_radius * j + ((i - 1) * Math.PI / 4.0);
                        double x = mean_diam / 2.0 * Math.cos(angle);
                        double y = mean_diam / 2.0 * Math.sin(angle);
                        newLitz.translate(x, y);
                        copper.addChild(newLitz);
                    }
                }
            }
        } else {
            assert (c.parentWinding instanceof WindingRect);
            WindingRect windingRect = (WindingRect) c.parentWinding;

            // The isolation term is multiplied by zero, so the rectangle is exactly width by
            // length, centred on (c.x, c.y).
            this.copper = PPath.createRectangle(c.x - windingRect.getWidth() * 0.5,
                    c.y - windingRect.getLength() * 0.5,
                    windingRect.getWidth() + 0 * windingRect.getIsolationThickness() / 2.0,
                    windingRect.getLength() + 0 * windingRect.getIsolationThickness() / 2.0);

            BasicStroke abStrich = new BasicStroke((float) windingRect.getIsolationThickness());
            if (c.parentWinding instanceof WindingRectLitz) {
                WindingRectLitz wrl = (WindingRectLitz) c.parentWinding;
                // strategy for creating the litz wire:
                // ------------------------------------
                // 1. make a central circle
                // 2. for each layer starting from 1 up to the number of layers
                //      A. calculate number of wires n given the diameter
                //      B. create a wire n times with a radial transformation angle
                //      c = 2*pi/n * i + (layer - 1) * pi / 4.
                //
                double minSize = Math.min(wrl.getWidth(), wrl.getLength());
                int num_layers = 3;
                double litzDiam = minSize / num_layers;
                // The rings are stretched along the longer side. For example, width 4 and length 2
                // give aspectRatioX 2. A zero shorter side leaves both ratios at 1 and litzDiam at
                // 0.
                double aspectRatioX = 1, aspectRatioY = 1;
                if (wrl.getWidth() > wrl.getLength()) {
                    if (wrl.getLength() != 0) {
                        aspectRatioX = wrl.getWidth() / wrl.getLength();
                    }
                } else {
                    if (wrl.getWidth() != 0) {
                        aspectRatioY = wrl.getLength() / wrl.getWidth();
                    }
                }

                PPath oneLitz = PPath.createEllipse(c.x - litzDiam * 0.25, c.y - litzDiam * 0.25, litzDiam * 0.5, litzDiam * 0.5);

                oneLitz.setStroke(null);
                if (color_mapper == null) {
                    oneLitz.setPaint(Color.GRAY);
                } else {
                    Color litz_color = new Color(0.3f, 0.3f, 0.3f, 0.5f);
                    oneLitz.setPaint(litz_color);
                }
                copper.addChild(oneLitz);

                //place the other strands on rings
                for (int i = 1; i < num_layers; i++) {
                    double mean_diam = litzDiam * (i + 0.5) * Math.sqrt(3) / 2;
                    double mean_cirumference = Math.PI * mean_diam;
                    int number_litz_at_this_radius = (int) Math.floor(mean_cirumference / litzDiam);
                    for (int j = 0; j < number_litz_at_this_radius; j++) {
                        PPath newLitz = (PPath) oneLitz.clone();
                        double angle = 2 * Math.PI / number_litz_at_this_radius * j + ((i - 1) * Math.PI / 4.0);
                        double x = aspectRatioX * mean_diam / 2.0 * Math.cos(angle);
                        double y = aspectRatioY * mean_diam / 2.0 * Math.sin(angle);
                        newLitz.translate(x, y);
                        copper.addChild(newLitz);
                    }
                }
            }
        }
        // Insulation is added before copper so the copper paints over it.
        if (this.insulation != null) {
            this.addChild(insulation);
        }
        this.addChild(copper);
    }

    PNodeWinding() {
    }

    /**
     * Coloring has three cases. With no mapper each winding gets its own colour. Non-PEEC
     * conductors get one loss colour. PEEC WindingRect conductors get a black base with
     * per-subrectangle colours. Call addDiretctionIndicator first, or the indicator gets no
     * tooltip.
     */
    void initColoringAndIndicators(PhysicalConductor c, ColorMapper color_mapper, int glbdirection) {

        if (color_mapper == null) {
            //no color mapper, or copper, or core
            Color color = ColorSequencer.multi().get(c.getWindingIdNumber() - 1);
            copper.setPaint(color);
        } else if (!c.parentWinding.isPEECModelConductor()) {
            // fast blocky solution: one color for the whole conductor
            copper.setPaint(color_mapper.getColor(c.getDisplayLossesInWattsPerCubicCM()));
        } else {
            //PEEC model conductor, but which type of conductors
            if (c.parentWinding instanceof WindingRect) {
                copper.setPaint(Color.BLACK);
                for (ConductorRectangle subRect : c._freqSubRectangles) {//substet geometry for each conductor. Elements show the magnitude of losses             
                    double subx, suby, width, heigth;
                    double factor = 1.0;

                    subx = ((subRect.getCenterPoint().getX() - subRect.getWidthM() / 2.0) * factor);
                    suby = ((subRect.getCenterPoint().getY() - subRect.getHeightM() / 2.0) * factor);
                    width = factor * subRect.getWidthM();
                    heigth = factor * subRect.getHeightM();
                    PPath value_subrect;
                    value_subrect = PPath.createRectangle(subx, suby, width, heigth);
                    // Subrectangle coordinates are relative to the conductor centre.
                    value_subrect.translate(c.x, c.y);//we need the positions of the conductor in space
                    value_subrect.setStroke(null);
                    //here is the catch we will sum the value for all frequencies of the simulations

                    double value_of_subrect = 0;
                    for (SimulationResult value_at_freq : subRect._simulation_results) {
                        // Losses are summed over all frequencies, then divided by area. For
                        // example, 2 and 3 over area 0.5 give 10. A zero area gives an infinite or
                        // NaN value.
                        value_of_subrect += value_at_freq._conductionLosses;
                    }

                    //if winding in watts per cubed
                    value_of_subrect /= subRect.getArea();
                    value_subrect.setPaint(color_mapper.getColor(value_of_subrect));
                    value_subrect.addAttribute("tooltip", String.format("%1.2e W/cm^3", value_of_subrect));
                    copper.addChild(value_subrect);
                }
            }
        }
        // Without this, the copper and its loss-coloured children would keep PPath's default
        // outline.
        copper.setStroke(null); // leave this in here
        // add metadata to the node for identification when hovering with mouse
        copper.addAttribute("winding_number", c.getWindingIdNumber());
        copper.addAttribute("winding_losses", c.getTotalWindingLossesInWatts());

        // add tooltips here when hovering with mouse
        String tooltip = null;
        if (color_mapper != null) {
            tooltip = String.format("%1.2e W/cm^3", c.getDisplayLossesInWattsPerCubicCM());
            // The identity hash is the same for every conductor of one winding, so it groups them.
            tooltip += "\n" + System.identityHashCode(c.parentWinding);
            copper.addAttribute("tooltip", tooltip);
        } else {
            tooltip = "" + System.identityHashCode(c.parentWinding) + "\n"
                    + c.parentWinding.getInformation() + "\n"
                    + String.format("{x: %s, y:%s}", UnitFormattersHardcoded.formatLength(c.x), UnitFormattersHardcoded.formatLength(c.y)) + "\n"
                    + String.format("length: %s", UnitFormattersHardcoded.formatLength(c.individualLength));
        }
        // Without a mapper the detailed text goes only onto the indicator nodes, not onto copper.
        if (tooltip != null && indicator != null) {
            for (Object one_node : indicator.getAllNodes()) {
                if (one_node instanceof PNode) {
                    ((PNode) one_node).addAttribute("tooltip", tooltip);
                }
            }
        }
    }

    /**
     *
     * @param glbdirection
     * @param c
     */
    public void addDiretctionIndicator(int glbdirection, PhysicalConductor c) {
        // A glbdirection of 0 means no indicator. Otherwise the shown direction is glbdirection
        // times the conductor's own sign, placed at the copper bounds origin.
        if (glbdirection != 0) {
            double cond_width = this.copper.getWidth();
            double cond_height = this.copper.getHeight();
            int direction = glbdirection * c.direction.sign();
            indicator = PNodeWindingCreator.createCurrentIndicator(direction, cond_width, cond_height);
            indicator.translate(this.copper.getX(), this.copper.getY());
            this.copper.addChild(indicator);
        }
    }
}
