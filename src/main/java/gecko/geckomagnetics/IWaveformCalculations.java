package gecko.geckomagnetics;

import com.google.common.collect.ImmutableList;

import gecko.geckomagnetics.waveforms.Waveform;
import gecko.geckomagnetics.waveforms.WaveformCollection;

import java.util.List;
import java.util.Map;

/**
 * This interface is used to get the waveform calculations.
 *
 */
public interface IWaveformCalculations {

	/**
	 * This method creates a flux density waveform.
	 *
	 * @param type : This is the type of unit that will be used to create the flux waveform.
	 */
	public void calculateFluxDensityWaveform(Waveform.UnitType type);

	/**
	 * This method calculates DC bias of the flux density.
	 * @param current : the current through the core
	 *
	 * @return : This method returns the DC bias.
	 */
	double calculateDCBiasFluxDensity(double current);

	/**
	 * This method calculates the peak to peak waveform of flux density.
	 * @param current : the current through the core
	 *
	 * @return : This method returns the peak to peak value of the flux waveform.
	 */
	public double calculatePeakToPeakFluxDensity(double current);

	/**
	 * This method sets the current waveform.
	 * @param currentWaveform : the current waveform through the core
	 */
	public void setCurrentWaveform(Waveform currentWaveform);

	/**
	 * This method sets the flux density waveform.
	 * @param fluxDensityWaveform : the flux density waveform through the core
	 */
	public void setFluxDensityWaveform(Waveform fluxDensityWaveform);

	/**
	 * This method calculates the total current and voltage through the core
	 */
	public void calculateCurrentAndVoltage();

	/**
	 * This method calculates the total current and voltage through the core, and then recalculates the current and flux
	 * density waveform depending on the boolean parameter.
	 * @param recalculate whether to recalculate the waveforms
	 */
	public void calculateCurrentAndVoltage(boolean recalculate);

	/**
	 * @return : the calculated voltage at the boundaries.
	 */
	Waveform integrateVoltage(String label, Waveform current, Waveform flux, double alphaGap, double alphaLeg, double trafoLosses);

	/**
	 * This method creates a list of the L vs I data points
	 * @param dcCurrent the DC current
	 *
	 * @return the list of data points
	 */
	public List<double[]> calculateLvsI(double dcCurrent);

	/**
	 * @return : The L at point 0,0
	 */
	public double getLinitial();

	/**
	 * @return The linked Area
	 */
	public double getLinkedArea();

	/**
	 * @return A list of waveforms that can be plotted
	 */
	public Map<String, List<Waveform>> getPlottableWaveforms();
	/**
	 * This method sets the total voltage through the core
	 */
	public void setVoltageWaveform(Waveform voltageWaveform);
	/**
	* This method sets the waveforms for the flux and current
	*/
	public void setWaveforms(WaveformCollection waveforms);
	
	/**
	 * This method calculates flux linkage peak for a certain current
	 */
	public double calculateLFBpeak(double current);
	
	/**
	 * This method sets the flux waveforms*/ 
	public void setFluxWaveforms(ImmutableList<Waveform> fluxWaveforms);
	

}
