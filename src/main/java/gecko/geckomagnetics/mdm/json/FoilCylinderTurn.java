package gecko.geckomagnetics.mdm.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import javafx.geometry.Point3D;

/**
 * Planar cylinder-shaped foil turn.
 * The foil is expressed as a ribbon with width and thickness.
 */
public class FoilCylinderTurn extends AFoilTurn {

    /* Instance Fields */
    @JsonProperty("cylinderRadius")
    public float radius;

    @JsonProperty("centrePoint")
    public CentrePoint _centrePoint;

    /**
     * Constructor for a cylindrical planar foil source turn
     *
     * @param radius    radius of the turn; its absolute value is stored
     * @param center    coordinates of the centre of the circle
     */
    public FoilCylinderTurn(double radius, double foilThickness, double foilWidth, Point3D center) {
        super(foilThickness, foilWidth, center);
        // A negative radius is stored as positive. setCylinderRadius stores its argument
        // unchanged.
        this.radius = (float) Math.abs(radius);
        this._type = TurnType.PLANAR_CYLINDER_TURN;
        // The centre is kept twice. centerPoint is not in the JSON, while _centrePoint is
        // serialised as floats with the y and z keys swapped.
        _centrePoint = new CentrePoint(center);
    }

    /**
     * Leaves _centrePoint and the turn type null, and the inherited centre at the origin.
     */
    public FoilCylinderTurn() {
        // Needed for ObjectMapper
    }

    @JsonProperty("cylinderRadius")
    public float getCylinderRadius() {
        return radius;
    }

    @JsonProperty("cylinderRadius")
    public void setCylinderRadius(float radius) {
        this.radius = radius;
    }

    @JsonProperty("centrePoint")
    public CentrePoint getCentrePoint() {
        return _centrePoint;
    }

    @JsonProperty("centrePoint")
    public void setCentrePoint(CentrePoint centre) {
        this._centrePoint = centre;
    }


}
