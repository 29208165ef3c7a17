package gecko.geckomagnetics;

import gecko.geckomagnetics.gui.cores.CoreContext;
import gecko.geckomagnetics.gui.windings.WindingContextCollection;

/**
 * This data structure allows to hold all relevant data of a component.
 * 
 */
public class ComponentGeometry
{
	public final CoreContext coreContext;
	public final WindingContextCollection windingContexts;
	public final ThermalData th;

	/**
	 * With all inputs given, create a component geometry.
	 */
	public ComponentGeometry(CoreContext cc, WindingContextCollection wcc, ThermalData th)
	{
		// References are stored as given without null checks, so later changes to these contexts
		// show through here.
		this.coreContext = cc;
		this.windingContexts = wcc;
		this.th = th;
	}
}
