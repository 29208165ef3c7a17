/*
 * Holds one corner midpoint of a rectangular turn as a Jackson-mapped coordinate triple, and
 * builds the four corner midpoints of a turn from a centre point.
 */
package gecko.geckomagnetics.mdm.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import javafx.geometry.Point3D;

public class RectTurnCornerMidPoint {
    
    @JsonProperty("x")
    private float x;
    
    /**
     * The y value is read and written under the JSON name z, and z under the name y; the getters
     * and setters repeat this swap, so Java callers still see y and z unchanged.
     */
    @JsonProperty("z")
    private float y; // Yes--serialized under the name "z"
    
    @JsonProperty("y")
    private float z; // ... conversely see above...
    
    public RectTurnCornerMidPoint() { };
    
    public RectTurnCornerMidPoint(float xcoord, float ycoord, float zcoord) {
            x = xcoord;
            y = ycoord;
            z = zcoord;
    }

    @JsonProperty("x")
    public float getX() { return x; }
    
    @JsonProperty("x")
    public void setX(float xcoord) { this.x = xcoord; }
    
    @JsonProperty("z")
    public float getY() { return y; }
    
    @JsonProperty("z")
    public void setY(float ycoord) { this.y = ycoord; }
    
    @JsonProperty("y")
    public float getZ() { return z; }
    
    @JsonProperty("y")
    public void setZ(float zcoord) { this.z = zcoord; }

    /**
     * Only the centre's X and Y are used: the corners sit at plus or minus centre X in both x and
     * z, at height centre Y, in order around the square; centre (2, 5, 0) gives (2,5,2), (-2,5,2),
     * (-2,5,-2), (2,5,-2).
     */
    public static RectTurnCornerMidPoint[] generateRectTurnCornerPoints(Point3D centrePoint) {
    	RectTurnCornerMidPoint[] cornerMidPoints = new RectTurnCornerMidPoint[4];
    	float centreX = (float)centrePoint.getX();
    	float centreY = (float)centrePoint.getY();
    	
    	cornerMidPoints[0] = new RectTurnCornerMidPoint(centreX, centreY, centreX);
    	cornerMidPoints[1] = new RectTurnCornerMidPoint(-centreX, centreY, centreX);
    	cornerMidPoints[2] = new RectTurnCornerMidPoint(-centreX, centreY, -centreX);
    	cornerMidPoints[3] = new RectTurnCornerMidPoint(centreX, centreY, -centreX);
    	
    	return cornerMidPoints;
    }
    
}
