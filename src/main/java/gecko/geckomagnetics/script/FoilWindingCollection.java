package gecko.geckomagnetics.script;

import java.util.ArrayList;
import java.util.List;

/**
 * Class containing information which is necessary for generating the winding
 * coordinates for MDM
 *
 */
public class FoilWindingCollection extends Winding {

	/**
	 * Public list, starts empty. toString gives the List form, such as "[position 1.0  2.0 size
	 * ...]", or "[]" when empty.
	 */
	public List<FoilWinding> subrectangles = new ArrayList<FoilWinding>();

	@Override
	public String toString() {
		return subrectangles.toString();
	}

}
