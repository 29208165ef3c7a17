/*
 * Holds a pin's name, current direction and bobbin side; only the direction can change after
 * construction.
 */
package gecko.geckomagnetics.windings;

public class BobbinPin {

	public enum BobbinSide {
		TOP,
		BOTTOM
	}

	public final String name;
	public Conductor.GeomDirection dir;
	public final BobbinSide side;

	public BobbinPin(String name,  Conductor.GeomDirection dir, BobbinSide side) {
		this.name = name;
		this.dir = dir;
		this.side = side;
	}

}
