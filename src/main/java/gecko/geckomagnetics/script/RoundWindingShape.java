/*
 * Describes a round wire as key/value parameters: the diameter under "d", the material under
 * "Material" and, optionally, the insulation thickness under "s".
 */
package gecko.geckomagnetics.script;

public class RoundWindingShape extends WindingShape {

	public RoundWindingShape(double diameter, String material, double isolationThickness) {
		// Numbers are stored as text via Double.toString, so a diameter of 0.5 becomes "0.5".
		super("d", Double.toString(diameter), "Material", material, "s", Double.toString(isolationThickness));
	}
	
	public RoundWindingShape(double diameter, String material) {
		super("d", Double.toString(diameter), "Material", material);
	}
		
	@Override
	public String toString() {
		return "Round winding shape with parameters: \n" + super.toString();
	}
	
	@Override
	String getKeyDescription(String key) {
		if ("d".equals(key))
			return "Round winding diameter d";
		if ("s".equals(key))
			return "Isolation thickness in mm";
		return "unknown key " + key;
	}
			
}
