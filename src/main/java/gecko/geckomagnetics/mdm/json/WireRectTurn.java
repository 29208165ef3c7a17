/*
 * Describes one round-wire turn shaped as a rectangle around a centre point. The constructor
 * stores half the rectangle sizes and half the conductor diameter, derives the four corner
 * midpoints from the centre, sets the turn type and builds an equivalent foil rectangle turn. The
 * getters double the stored halves back to full sizes for JSON output.
 */
package gecko.geckomagnetics.mdm.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import javafx.geometry.Point3D;

public class WireRectTurn extends ATurnCoordWithCenter { 

	@JsonProperty("cornerMidPoints")
	public RectTurnCornerMidPoint[] _cornerMidPoints; //The midpoints of each corner where rect sections interconnect
	
    @JsonIgnore
    public double  wireRadius;
    
    @JsonIgnore
    private final FoilRectangleTurn equivalentFoilTurn;
	@JsonIgnore
	private final double rectangleHalfWidth;
    @JsonIgnore
    private final double rectangleHalfDepth;    
	

	@JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
	public WireRectTurn(
			@JsonProperty("rectangleWidth") double rectangleWidth,
			@JsonProperty("rectangleDepth") double rectangleDepth,
		      @JsonProperty("conductorDiameter") double conductorDiameter,
		      Point3D centerPoint)
		{
	  	super(centerPoint);

	  	// The corner midpoints depend only on the centre point, not on the rectangle width or
	  	// depth; see generateRectTurnCornerPoints.
	  	_cornerMidPoints = RectTurnCornerMidPoint.generateRectTurnCornerPoints(centerPoint);
	  	
		rectangleHalfWidth = rectangleWidth / 2.0f;
        rectangleHalfDepth = rectangleDepth / 2.0f;
		// A conductor diameter of 2.0 gives wireRadius 1.0, and 1.745 is passed twice to the foil
		// turn next to the full rectangle width and depth.
		wireRadius = conductorDiameter / 2;
        _type = TurnType.WIRE_RECTANGLE_TURN;

        // Equivalent foil cross section for the round wire:
        double equivalentRadius = (wireRadius * 1.745);
        equivalentFoilTurn = new FoilRectangleTurn(
            rectangleWidth, rectangleDepth, equivalentRadius, equivalentRadius, centerPoint);
		}
    
    @JsonProperty("rectangleDepth")
    public float getRectangleDepth() {
    	return (float)(2 * rectangleHalfDepth);
    }
    
    /**
     * Returns the full width given to the constructor, doubled back from the stored half.
     */
    @JsonProperty("rectangleHeight")
    public float getRectangleHeight() {
    	return (float)(2 * rectangleHalfWidth);
    }
    
    @JsonProperty("conductorDiameter")
    public float getConductorDiameter() {
    	return (float)(2 * wireRadius);
    }
    
    @JsonProperty("cornerMidPoints")
    public RectTurnCornerMidPoint[] getCornerMidPoints() { return _cornerMidPoints; }
    
    @JsonProperty("cornerMidPoints")
    public void setCornerMidPoints(RectTurnCornerMidPoint[] points) {
    	this._cornerMidPoints = points;
    }
}
