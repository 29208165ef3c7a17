package gecko.geckomagnetics.script;

import java.io.Serializable;

/**
 * Superclass for winding classes that are non-round.
 *
 */
public abstract class Winding implements Serializable{

	
	
}
