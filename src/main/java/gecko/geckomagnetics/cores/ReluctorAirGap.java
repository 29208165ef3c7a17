package gecko.geckomagnetics.cores;

/**
 * Defines a gap within a compound core to be modeled as a reluctance.
 * 
 *
 */
public abstract class ReluctorAirGap {
	
	/**
	 * The reluctance of this gap.
	 */
public final double reluctance;

	/**
	 * Y position of this gap. 
	 */
public final double yPosition;
	
	/**
	 * Size of air gap.
	 */
	public final double _gapSize;

	/**
	 * Creates a new gap specifying the reluctance in 1/Henry, as well as the
	 * y position along the center leg to place it. 
	 * 
	 * @param reluctanceValue the reluctance in 1 / (Wb / A).
	 * @param yPosition the y position along the center leg.
	 * @param gapSize the size of the gap
	 */
	ReluctorAirGap(final double reluctanceValue, final double yPosition, final double gapSize) {
		// Values are fixed at construction; reluctance is in 1/H.
		reluctance = reluctanceValue;
		this.yPosition = yPosition;
		_gapSize = gapSize;
	}
}
