/*
 * Holds a float 3D point whose y and z are swapped in JSON: _posY is written as "z" and _posZ as
 * "y". Mirror copies negate one axis, and the parent PermBlock link is kept out of the JSON.
 */
package gecko.geckomagnetics.mdm.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Generic representation of a 3d point for a model that is used throughout the geometry hierarchy.
 */
public class ModelPoint {
    @JsonProperty("x") public float _posX;
    /**
     * The swap must match CentrePoint, so both kinds of point share one vertical axis in the
     * output.
     */
    @JsonProperty("z") public float _posY;
    @JsonProperty("y") public float _posZ;
    @JsonIgnore
    private PermBlock _parent;

    public ModelPoint() {
        //Empty constructor for ObjectMapper
    }

    public ModelPoint(float x, float y, float z) {
        this._posX = x;
        this._posY = y;
        this._posZ = z;
    }

    @JsonProperty("x")
    public float getPosX() {
        return _posX;
    }

    @JsonProperty("x")
    public void setPosX(float posX) {
        this._posX = posX;
    }

    @JsonProperty("z")
    public float getPosY() {
        return _posY;
    }

    @JsonProperty("z")
    public void setPosY(float posY) {
        this._posY = posY;
    }

    @JsonProperty("y")
    public float getPosZ() {
        return _posZ;
    }

    @JsonProperty("y")
    public void setPosZ(float posZ) {
        this._posZ = posZ;
    }

    public void setParent(PermBlock block) {
        this._parent = block;
    }

    /**
     * Negates x only, so (1, 2, 3) becomes (-1, 2, 3); the copy has no parent set.
     */
    public ModelPoint CreateXMirrorCopy() {
        return new ModelPoint(-_posX, _posY, _posZ);
    }

    public ModelPoint CreateYMirrorCopy() {
        return new ModelPoint(_posX, -_posY, _posZ);
    }

    public ModelPoint CreateZMirrorCopy() {
        return new ModelPoint(_posX, _posY, -_posZ);
    }
}
