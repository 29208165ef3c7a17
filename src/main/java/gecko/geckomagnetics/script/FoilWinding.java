package gecko.geckomagnetics.script;

/**
 * Class containing information which is necessary for generating the winding coordinates for
 * MDM 
 *
 */
public class FoilWinding extends Winding{
	/**
	 * The fields are public and mutable. toString prints them as position x y, size x y, then
	 * discretization x y.
	 */
	public double sizeX, sizeY;
	public double posX, posY;
	
	/**
	 * if the value of this is -1, the module should choose an appropriate discretization
	 */
	public int discretizationX = -1, discretizationY = -1;
	
	@Override
	public String toString() {
		return "position " + posX + "  " + posY +" size " + sizeX + " " + sizeY + " discretization " + discretizationX + " " + discretizationY;
	}
	
}
