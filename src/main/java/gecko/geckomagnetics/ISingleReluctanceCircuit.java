package gecko.geckomagnetics;

/**
 * This interface is used to get reluctance data of a single reluctance circuit.
 * 
 */
public interface ISingleReluctanceCircuit {

	/**
	 * This method gets the total airgap reluctance.
	 *
	 * @return total airgap reluctance
	 */
	public double getTotalAirgapReluctance();
	
	
	/**
	 * This method returns a string representation of the total nonlinear reluctance.
	 * @param current in Amperes
	 * @return total reluctance of the inductor
	 */
	public String getTotalNonlinearReluctanceString(double current);

}
