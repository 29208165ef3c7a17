package gecko.geckomagnetics.mdm.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import javafx.geometry.Point3D;

/**
 * Small data class representing the centre point of a cylinder for a planar cylinder-shaped source.
 */
public class CentrePoint {

    //Location measured in model coordinates
    @JsonProperty("x")
    private float x;
    /**
     * The JSON keys are swapped: field y is written as "z" and field z as "y". The getters and
     * setters carry the same swap, and ModelPoint does the same.
     */
    @JsonProperty("z")
    private float y;
    @JsonProperty("y")
    private float z;

    /**
     * Leaves every coordinate at 0.
     */
    public CentrePoint(){
        //Empty constructor required for ObjectMapper
    }

    /**
     * Location must be non-null. Coordinates are narrowed from double to float.
     */
    public CentrePoint(Point3D location){
        this.x = (float)location.getX();
        this.y = (float)location.getY();
        this.z = (float)location.getZ();
    }

    @JsonProperty("x")
    public float getX(){
        return this.x;
    }
    @JsonProperty("x")
    public void setX(float xValue) {
        this.x = xValue;
    }

    @JsonProperty("z")
    public float getY() {
        //NOTE: y-z are swapped intentionally to keep expected orientation of the vertical axis
        return this.y;
    }
    @JsonProperty("z")
    public void setY(float yValue) {
        this.y = yValue;
    }

    @JsonProperty("y")
    public float getZ() {
        //NOTE: y-z are swapped intentionally to keep expected orientation of the vertical axis
        return this.z;
    }
    @JsonProperty("y")
    public void setZ(float zValue) {
        this.z = zValue;
    }
}
