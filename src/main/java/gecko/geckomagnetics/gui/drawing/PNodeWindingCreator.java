/*
 * Builds Piccolo nodes that draw single conductors of a winding cross-section. The Conductor
 * overload dispatches on runtime type. A physical conductor goes to the detailed overload, which
 * first colours it. It then adds either a plain direction indicator or, when its winding is
 * selected, a start/end letter label and an optional layer-change arrow. Tape elements become a
 * node built from their rectangle, and any other conductor an empty node. createCurrentIndicator
 * builds the dot or cross marker inside a width-by-height box.
 */
package gecko.geckomagnetics.gui.drawing;

import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.geckomagnetics.windings.TapeElement;
import gecko.ui.helpers.ColorMapper;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Set;

import org.piccolo2d.PNode;
import org.piccolo2d.nodes.PPath;
import org.piccolo2d.nodes.PText;

public class PNodeWindingCreator {
    
    ColorMapper _colormapper = null;
    
    boolean manuview = false;
    
    double glb_linewidth = 0.0005;

    /**
     * Creates a winding representation of given conductors
     * Drawing of directional indicators is handled here
     */
    public PNodeWinding createWinding(Conductor c, int glbdirection, ColorMapper color_mapper, Set<Integer> selWindings, int coordsystemrotation) {
        // PhysicalConductor is tested first, so a class that is both would take this branch.
        if (c instanceof PhysicalConductor) {
            // The selected view is on when the parent winding's id number is in selWindings, so
            // selWindings must not be null.
            boolean mview = selWindings.contains(((PhysicalConductor) c).parentWinding.getWindingIdNumber() );
            return createWinding( (PhysicalConductor) c, glbdirection, color_mapper, mview, coordsystemrotation);
        } else if (c instanceof TapeElement) {
            return new PNodeWinding(((TapeElement) c).getRect());
        } else {
            // Unknown conductor types still yield a node, so callers never receive null.
            return new PNodeWinding();
        }
    }
    
    public PNodeWinding createWinding(PhysicalConductor c, int glbdirection, ColorMapper color_mapper, boolean manuview, int coordsystemrotation) {
        PNodeWinding pnwinding = new PNodeWinding(c, color_mapper);
        
        // has to be called anyhow:
        pnwinding.initColoringAndIndicators(c, color_mapper, glbdirection);
        
        // Without the selected view only the direction indicator is added; no label or arrow is
        // drawn.
        if(!manuview) {
            pnwinding.addDiretctionIndicator(glbdirection, c);
            return pnwinding;
        }

        String turn = String.valueOf("");
        if(c.startEnd!=null) {
            // Combines global direction, conductor sign and negated rotation; e.g. glbdirection 1,
            // sign -1, rotation 1 gives 1 * -1 * -1 = 1.
            int direction = glbdirection * c.direction.sign * -coordsystemrotation;
            // Only a conductor whose pin direction matches gets white fill and the upper-case
            // letter; otherwise the label stays empty.
            if(c.getPinDirection() == direction) {
                pnwinding.copper.setPaint(Color.white);
                turn = c.startEnd.letter.toUpperCase();
            }
        }

        PText pText = new PText(turn);

        double bwidth = pnwinding.copper.getWidth();

        pnwinding.addChild(pText);
        // The font argument is the copper width times 1E5, and the scaling by 1E-5 below brings
        // the text back to model units; a width of 0.002 gives argument 200.
        pText.setFont(PNodeDistanceLabel.createFont(bwidth * 1E5));
        
        // Centring on the conductor point first lets the later scale and rotation about that same
        // point keep the text in place.
        pText.centerBoundsOnPoint(c.x,c.y);
        pText.scaleAboutPoint(1E-5, c.x, c.y);
        // With negative rotation, a conductor carrying a start/end marker has its whole node
        // turned by pi.
        if(coordsystemrotation<0 && c.startEnd!=null) pnwinding.rotateInPlace(Math.PI);
        pText.rotateAboutPoint(-Math.PI/2.0, c.x, c.y); //take care of text direction
        
        // for layer changes show small arrow and adjust text color to something that is better visible
        if(c.layerChange!=null) {
            final double layerSwitchOffset;
            final double rBotOrTop;
            // Bottom places the arrow one bounding height below the conductor with a negative
            // arrow factor; any other value places it one height above.
            if(c.layerChange==PhysicalConductor.LayerChange.Bottom) {
                layerSwitchOffset = -c.parentWinding.getBoundingHeight();
                rBotOrTop = -0.5 * c.direction.sign * coordsystemrotation;
            } else {
                layerSwitchOffset = c.parentWinding.getBoundingHeight();
                rBotOrTop = 0.5 *c.direction.sign * coordsystemrotation;
            }
            final Point2D.Double start = new Point2D.Double( c.x , c.y + layerSwitchOffset);
            // Simplifies to end x = c.x + (width + spacing) * sign * rotation; width 1, spacing
            // 0.5, sign 1 and rotation 1 put it 1.5 to the right.
            final Point2D.Double end = new Point2D.Double( c.x - 1.0*(c.parentWinding.getBoundingWidth()+c.parentWinding.getXSpacing())*(-1.0)*c.direction.sign*coordsystemrotation, c.y + layerSwitchOffset);
            PNodeArrow arrow = PNodeArrow.onlyEndArrow(start, end, rBotOrTop);
            // Arrow line width is 23 percent of the winding's bounding width.
            arrow.setLineWidth( c.parentWinding.getBoundingWidth()*0.23 ); 
            pnwinding.addChild( arrow );
            pText.setTextPaint(Color.black);
        }
        
        return pnwinding;
    }

    /**
     * Creates a current direction indicator:
     * a filled dot for a positive direction,
     * a cross for a negative direction
     */
    static PNode createCurrentIndicator(int direction, double width, double height) {
        final PNode indicator = new PNode();
        // The smaller side is used so the marks fit boxes that are not square.
        final double diameter = Math.min(width, height);
        if (direction > 0) {
            // Dot of 0.2 times the diameter centred in the box; width 10 and height 4 give
            // diameter 4 and a 0.8 dot at (4.6, 1.6).
            final PPath circle = PPath.createEllipse(-0.1*diameter+0.5*width
                    , -0.1*diameter+0.5*height, 0.2*diameter, 0.2*diameter);
            circle.setStroke(null);
            circle.setPaint(Color.BLACK);
            indicator.addChild(circle);
        } else if (direction < 0) {
            // Centred bar 0.6 by 0.1 times the diameter, turned 45 degrees about the box centre.
            PPath first_bar = PPath.createRectangle(-diameter*0.3+width*0.5
                    , -diameter*0.05+0.5*height, diameter*0.6, diameter*0.1);
            first_bar.rotateAboutPoint( Math.PI/4, width/2.0, height/2.0 );
            first_bar.setStroke(null);
            first_bar.setPaint(Color.BLACK);
            // The clone is taken after the first rotation, so the extra 90 degrees gives the
            // second arm of the cross.
            final PPath second_bar = (PPath) first_bar.clone();
            second_bar.rotateAboutPoint( Math.PI/2, width/2.0, height/2.0 );
            indicator.addChild(first_bar);
            indicator.addChild(second_bar);
        }

        // A direction of zero returns an empty node.
        return indicator;
    }
    
    
    
}
