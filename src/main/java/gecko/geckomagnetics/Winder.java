/*
 * Base for strategies that lay out winding conductors inside a winding window. fabric picks an
 * implementation from a strategy value, and place_windings writes the placed conductors into the
 * list it is given.
 */
package gecko.geckomagnetics;

import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.Winding;

import java.awt.geom.Rectangle2D;
import java.util.List;

abstract class Winder {

	/**
	 * Only VERTICAL_INTERLEAVED produces a winder; every other strategy returns null, so callers
	 * must check the result.
	 */
	public static Winder fabric(WindingPrimSecStrategy winding_strategy, List<Winding> windingtypes, int[] number_of_conductors) {
		switch(winding_strategy) {
		case VERTICAL_INTERLEAVED:
			return new WinderInterleaved(windingtypes,number_of_conductors);
		default:
			return null;
		}
	}
	
	public abstract void place_windings(MagneticComponent comp, Rectangle2D.Double old, List<Conductor> innerWindings);

}
