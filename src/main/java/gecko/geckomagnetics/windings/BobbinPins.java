package gecko.geckomagnetics.windings;

/**
 * Start and end pin of a winding.
 */
public class BobbinPins {
	/**
	 * The pins where the winding begins and ends, kept as given.
	 */
	public final BobbinPin start;
	public final BobbinPin end;

	public BobbinPins(BobbinPin start, BobbinPin end) {
		this.start = start;
		this.end = end;
	}
}
