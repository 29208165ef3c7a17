/*
 * Abstract U-core transformer that adds a public split flag, per-half layer counts, and a second
 * outer-conductor list.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.cores.UCore;
import gecko.geckomagnetics.windings.Conductor;

import java.util.List;

public abstract class UTransformer extends Transformer<UCore> {

	public boolean windingsSplit;
	public int NL1;
	public int NL2;
	
	protected Conductor[] _outerMirrors2; 
	public List<Conductor> outerWindings2;
}
