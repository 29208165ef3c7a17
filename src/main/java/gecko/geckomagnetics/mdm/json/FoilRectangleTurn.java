/*
 * Describes a planar rectangular foil turn for JSON export. AFoilTurn holds the halved foil
 * thickness and width and the centre. This class adds the halved rectangle width and depth, the
 * corner mid points derived from the centre, and the PLANAR_RECTANGLE_TURN type tag.
 */
package gecko.geckomagnetics.mdm.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import javafx.geometry.Point3D;

/**
 *  Planar rectangle-shaped foil turn.
 */
public class FoilRectangleTurn extends AFoilTurn {

    /**
     * Derived from the centre only in the full constructor; a later setCenterPoint call leaves
     * these points unchanged.
     */
    @JsonProperty("cornerMidPoints")
    public RectTurnCornerMidPoint[] _cornerMidPoints;

    @JsonProperty("rectangleHalfWidth")
    private float rectangleHalfWidth;
    @JsonProperty("rectangleHalfDepth")
    private float rectangleHalfDepth;



    /**
     * Width and depth are cast to float, then halved, so width 10 and depth 6 are stored as 5 and
     * 3.
     */
    public FoilRectangleTurn(double width, double depth, double foilThickness, double foilWidth,  Point3D center) {
        super(foilThickness, foilWidth, center);
        _cornerMidPoints = RectTurnCornerMidPoint.generateRectTurnCornerPoints(center);
        this.rectangleHalfWidth = (float)width / 2;
        this.rectangleHalfDepth = (float)depth / 2;
        this._type = TurnType.PLANAR_RECTANGLE_TURN;

    }

    /**
     * Leaves every field at its default, including a null type, for Jackson to fill.
     */
    public FoilRectangleTurn(){

    }

    @JsonProperty("rectangleHalfWidth")
    public float getRectangleHalfWidth() {
        return rectangleHalfWidth;
    }
    /**
     * Takes the half width directly; no halving happens here.
     */
    @JsonProperty("rectangleHalfWidth")
    public void setRectangleHalfWidth(float width){
        this.rectangleHalfWidth = width;
    }

    @JsonProperty("rectangleHalfDepth")
    public float getRectangleHalfDepth() {
        return rectangleHalfDepth;
    }
    @JsonProperty("rectangleHalfDepth")
    public void setRectangleHalfDepth(float depth){
        this.rectangleHalfDepth = depth;
    }

    @JsonProperty("cornerMidPoints")
    public RectTurnCornerMidPoint[] getCornerMidPoints() { return _cornerMidPoints; }

    @JsonProperty("cornerMidPoints")
    public void setCornerMidPoints(RectTurnCornerMidPoint[] pointArr) { _cornerMidPoints = pointArr; }
}
