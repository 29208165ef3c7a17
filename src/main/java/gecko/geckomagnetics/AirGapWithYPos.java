package gecko.geckomagnetics;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Allows importing an absolute y-position to allow distributions of air gaps along a core leg,
 * e.g. for a custom formulation of the distribution of air gap in a type 1 or type 4 leg.
 * 
 */
public class AirGapWithYPos extends AirGap
{
    public final double _yPos;
    public boolean isImported;

    public static AirGapWithYPos importFromText(Node node)
    {
        NodeList nodes = node.getChildNodes();
        // Only child items 1, 3 and 5 are read, as y-position, gap size and leg name, so the node
        // layout must keep that order.
        double ypos = Double.parseDouble(nodes.item(1).getTextContent());
        double gapsize = Double.parseDouble(nodes.item(3).getTextContent());
        for (var leg : CoreLeg.values())
        {
            String legString = nodes.item(5).getTextContent();
            if (legString.equals(leg.toString()))
            {
                return new AirGapWithYPos(gapsize, leg, ypos);
            }
        }
        // Reached when the leg text matches no CoreLeg name; bad numbers fail earlier with
        // NumberFormatException.
        throw new RuntimeException("Error during custom airgap import");
    }

    /**
     * Constructor, the y-position is not checked against the core leg length.
     * There is no general check if the air gap layout is realistic.
     */
    public AirGapWithYPos(double gapSize, CoreLeg leg, double yPos)
    {
        super(gapSize, leg);
        _yPos = yPos;
    }

    @Override
    public String toString()
    {
        // The y-position is also printed in millimetres.
        return super.toString() + " Y-Position " + airGapFormat.format(_yPos*1000);
    }
}
