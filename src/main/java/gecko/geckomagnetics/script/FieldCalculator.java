package gecko.geckomagnetics.script;

/**
 * Lifecycle: call initialize, then any number of field calculations, then tearDown. To calculate
 * after tearDown, call initialize again. The two calculate methods share one signature and differ
 * only in the region they evaluate.
 */
public interface FieldCalculator {

	/**
	 * This function should be called before issuing any calculations via
	 * calculateFieldInWindow.<br/>
	 * It should issue any costly initial calculation necessary to enable
	 * field calculations.
	 */
	void initialize();

	/**
	 * This function tears down whatever was built during initialization. After
	 * tearDown is called, initialize is necessary to be able to calculate
	 * fields again.
	 */
	void tearDown();

	/**
	 * Calculates the magnetic field in the window region for a given excitation
	 * in channel 0 (assumption: single source).<br/>
	 * The function returns a vector to the path where the field is requested,
	 * i.e. the corresponding winding is directly excited.
	 * 
	 * @param frequency
	 *            excitation frequency
	 * @param excitation
	 *            excitation field in channel 0
	 * @param x
	 *            x coordinate where field is calculated, in MDM template
	 *            parameter coordinates
	 * @param y
	 *            y coordinate where field is calculated, in MDM template
	 *            parameter coordinates
	 * @return the calculated field vector
	 */
	HFieldVector calculateFieldInWindow(double frequency,
			HFieldVector excitation, double x, double y);

	/**
	 * Calculates the magnetic field in the outer region for a given excitation
	 * in channel 0 (assumption: single source).<br/>
	 * The function returns a vector to the path where the field is requested,
	 * i.e. the corresponding winding is directly excited.
	 * 
	 * @param frequency
	 *            excitation frequency
	 * @param excitation
	 *            excitation field in channel 0
	 * @param x
	 *            x coordinate where field is calculated, in MDM template
	 *            parameter coordinates
	 * @param y
	 *            y coordinate where field is calculated, in MDM template
	 *            parameter coordinates
	 * @return the calculated field vector
	 */
	HFieldVector calculateOuterField(double frequency,
			HFieldVector excitation, double x, double y);

}
