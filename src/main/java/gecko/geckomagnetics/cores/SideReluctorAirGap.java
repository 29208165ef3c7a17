package gecko.geckomagnetics.cores;

/**
 * Defines the reluctance of a gap in a side leg. 
 * 
 *
 */
class SideReluctorAirGap extends ReluctorAirGap {

	/**
	 * Creates a new air gap in the side leg.  
	 * 
	 * @param reluctanceValue the reluctance in 1 / (Wb / A).
	 * @param yPosition the y position along the side leg.
	 * @param gapSize the size of the gap
	 */
	public SideReluctorAirGap(final double reluctanceValue, final double yPosition, final double gapSize) {
		// Same data as the base gap; here yPosition is measured along a side leg.
		super(reluctanceValue, yPosition, gapSize);
	}

}
