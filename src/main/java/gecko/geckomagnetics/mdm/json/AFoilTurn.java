package gecko.geckomagnetics.mdm.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import javafx.geometry.Point3D;

/**
 * Abstract class to represent a foil turn in a geometry, foil turns are characterised by having a foil thickness
 * and a foil width.
 */
public abstract class AFoilTurn extends ATurnCoordWithCenter {

    @JsonProperty("foilHalfThick")
    public float foilHalfThick;
    @JsonProperty("foilHalfWidth")
    public float foilHalfWidth;

    AFoilTurn(double foilThickness, double foilWidth, Point3D centerPoint) {
        super(centerPoint);
        // The cast binds before the division, so halving happens in float precision.
        this.foilHalfThick = (float)foilThickness / 2;
        this.foilHalfWidth = (float)foilWidth / 2;
    }

    AFoilTurn() {
        super();
    }


    @JsonProperty("foilHalfThick")
    public float getFoilHalfThick() { return foilHalfThick; }

    @JsonProperty("foilHalfThick")
    public void setFoilHalfThick(float halfThick) { this.foilHalfThick = halfThick; };

    @JsonProperty("foilHalfWidth")
    public float getFoilHalfWidth() { return foilHalfWidth; }

    @JsonProperty("foilHalfWidth")
    public void setFoilHalfWidth(float halfWidth) { this.foilHalfWidth = halfWidth; }

    // A foil of thickness d and width w has a cross sectional area of d*w (both stored as halves)
    double conductorCrossSectionArea() {
        // Area is foil thickness times width, and each is stored as a half, so the product is
        // scaled by 4. For example, thickness 0.2 and width 10 give halves 0.1 and 5, so the area
        // is 0.1 * 5 * 4 = 2.0.
        return foilHalfThick * foilHalfWidth * 4.0f;
    }

}
