/*
 * Names the four turn shapes: wire or planar, cylinder or rectangle.
 */
package gecko.geckomagnetics.mdm.json;

public enum TurnType { 
    WIRE_CYLINDER_TURN,
    WIRE_RECTANGLE_TURN,
    PLANAR_CYLINDER_TURN,
    PLANAR_RECTANGLE_TURN;
}
