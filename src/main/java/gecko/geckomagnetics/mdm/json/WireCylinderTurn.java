/*
 * Describes one round-wire turn around a cylinder and keeps the cylinder radius, the wire radius
 * and a centre point. It also derives an equivalent foil turn from the wire size. The offset
 * constructor passes through to the point-based one, which sets the turn type and builds the foil
 * turn.
 */
package gecko.geckomagnetics.mdm.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import javafx.geometry.Point3D;

// A single turn of round wire along a cylinder shape

public class WireCylinderTurn extends ATurnCoordWithCenter
{
	
	@JsonProperty("cylinderRadius")
  private final float radius;
	@JsonProperty("centrePoint")
	public CentrePoint	_centrePoint;
	
  @JsonIgnore
  public final float wireRadius;
  
  @JsonIgnore
  private final FoilCylinderTurn equivalentFoilTurn;
  
  public WireCylinderTurn(
      double solenoidRadius,
      double wireDiameter, 
      double yOffset) {
    // The turn is centred on the Y axis, so an offset of 3 gives the centre (0, 3, 0).
    this(solenoidRadius, wireDiameter, new Point3D(0, yOffset, 0));
  }
  
  @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
  public WireCylinderTurn(
      @JsonProperty("cylinderRadius") double solenoidRadius,
      @JsonProperty("wireDiameter") double wireDiameter,
      Point3D centerPoint) {
    super(centerPoint);
    _centrePoint = new CentrePoint(centerPoint);
    
    // A negative radius is stored as positive. A wire diameter of 1.0 stores wireRadius 0.5 and
    // passes 0.5 × 1.745 = 0.8725 twice to the foil turn.
    radius = (float)Math.abs(solenoidRadius);
    wireRadius = (float)(wireDiameter / 2f);
    _type = TurnType.WIRE_CYLINDER_TURN;
    
    // Equivalent foil cross section for the round wire:
    double equivalentRadius = ((wireDiameter / 2f) * 1.745);
    
    equivalentFoilTurn = new FoilCylinderTurn(solenoidRadius, equivalentRadius, equivalentRadius, centerPoint);
  }
  
  @JsonProperty("cylinderRadius")
  public float getCylinderRadius() {
    return radius;
  }
  
  @JsonProperty("wireDiameter")
  public float getWireDiameter() {
    return 2 * wireRadius;
  }

  @JsonIgnore
  public float getWireRadius() {
    return wireRadius;
  }
  
  @Override
  public Point3D getCenterPoint() { 
    return centerPoint;
  }

	@JsonProperty("centrePoint")
	public CentrePoint getCentrePoint()
		{
		return _centrePoint;
		}

	/**
	 * Replaces only the serialized wrapper; the inherited centre point that getCenterPoint returns
	 * stays as it was constructed.
	 */
	@JsonProperty("centrePoint")
	public void setCentrePoint(CentrePoint point)
		{
		_centrePoint = point;
		}
}
