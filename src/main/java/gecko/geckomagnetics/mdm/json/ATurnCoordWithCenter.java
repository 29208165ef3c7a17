package gecko.geckomagnetics.mdm.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import javafx.geometry.Point3D;

/**
 * Abstract class representing a single coil in a 3D Model.
 * To be used in conjunction with FEModelInductorGeneral.
 */
public abstract class ATurnCoordWithCenter {

    /* Fields */
    @JsonProperty("type")
    protected TurnType _type;

    /**
     * Not written to JSON. Subclasses that need a position serialise their own centre data.
     */
    @JsonIgnore
    public Point3D centerPoint;
    @JsonIgnore
    static final double EQUIVALENT_CYL_RECT_TURN_RATIO = 1.745;

    /**
     * Constructor for an empty turn object, intended to be an easy way to edit the structure of the data.
     */
    public ATurnCoordWithCenter() {
        // Defaults to the origin, so getCenterPoint is not null after this constructor.
        centerPoint = new Point3D(0.0, 0.0, 0.0);
    }

    /**
     * Constructor for a turn centred at the given point
     *
     * @param center coordinates of the centre of the turn
     */
    public ATurnCoordWithCenter(Point3D center) {
        // Stored as given, so a null centre stays null. Point3D is immutable, so sharing the
        // reference is harmless.
        this.centerPoint = center;
    }

    public Point3D getCenterPoint() {
        return centerPoint;
    }

    public void setCenterPoint(Point3D centerPoint) { this.centerPoint = centerPoint; }

    @JsonProperty("type")
    public TurnType getType() {
        return _type;
    }

    @JsonProperty("type")
    public void setType(TurnType type) { this._type = type; };
}
