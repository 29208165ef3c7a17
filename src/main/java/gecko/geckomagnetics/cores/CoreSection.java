package gecko.geckomagnetics.cores;

import com.google.common.collect.Multiset;

import gecko.geckomagnetics.CoreMaterial;
import gecko.geckomagnetics.waveforms.WaveformLinearSegment;

import java.util.logging.Logger;

/**
 * A base class to define common methods for computing core section properties
 */
public abstract class CoreSection {

	private boolean stopCalculation = false;
	public void setStopCalculation(boolean stopCalculation) {
		this.stopCalculation = stopCalculation;
	}

	private static final Logger LOGGER = Logger.getLogger(CoreSection.class.getName());


	/**
	 * Gets the effective cross section area of the section (m^2)
	 */
	public final double _effectiveArea;

	/**
	 * Gets the effective magnetic path length of the section (m)
	 */
	public final double _pathLength;

	/**
	 * Calculates total core reluctance (A/Wb)
	 * @param mu core permeability
	 * @return overall core reluctance
	 */
	private static double getTotalReluctance(Multiset<CoreSection> coreSections, double mu) {
		double rel = 0.0;
		for (Multiset.Entry<CoreSection> e : coreSections.entrySet()) {
			int count = e.getCount();
			CoreSection cs = e.getElement();
			// Sections lie in series, so their reluctances add.
			rel += count * cs.getReluctance(mu);
		}
		return rel;
	}


	/**
	 * Gets the overall magnetic path length of the core (m)
	 */
	static double getTotalLength(Multiset<CoreSection> coreSections) {
		// Series path lengths add to the total magnetic length.
		return coreSections.stream().mapToDouble(cs -> cs._pathLength).sum();
	}

	/**
	 * Creates a core section defined by the given initial parameters
	 * @param effectiveArea effective area [m^2]
	 * @param length magnetic length [m]
	 */
	public CoreSection(double effectiveArea, double length) {
		_effectiveArea = effectiveArea;
		_pathLength = length;
	}

	/**
	 * Gets the core section path length (m)
	 */
	public double getPathLength() {
		return _pathLength;
	}

	/**
	 * Calculates the core reluctance of the section (A/Wb)
	 * @param mu core permeability
	 * @return the core section reluctance (A/Wb)
	 */
	public double getReluctance(double mu) {
		// R = l/(μA), where mu is absolute permeability. For l = 0.1 m, A = 1e-4 m² and μ = 1e-3:
		// R = 1e6 A/Wb.
		return _pathLength / (mu * _effectiveArea);
	}

	/**
	 * Calculates the approximate dc bias field H, based on total core reluctance
	 * @param newMu the relative permeability of the material
	 * @param Rtot the total core reluctance
	 * @param NIDC the direct current magnitomotive force in a winding
	 * @return the approximate direct current field intensity H in the core (A/m)
	 */
	private double calculateHDC(double newMu, double Rtot, double NIDC) {
		//1.2566370614359173e-06 is the vacuum permeability
		return getReluctance(newMu * 1.2566370614359173e-06) / Rtot * NIDC / _pathLength;
	}

	/**
	 * Calculates overall core loss during a sinusoidal event
	 * @param freq frequency (1/s)
	 * @param fpeak peak f
	 * @param temp surface temperature (deg C)
	 * @param hdc direct field component
	 * @param material core material properties and losses
	 * @return overall core loss during a sinusoidal event (W)
	 */
	double calculateSinusoidalLosses(double freq, double fpeak, double temp, double hdc, CoreMaterial material) {

		//b = phi / A where phi [wb] and A [m^2]
		double bpeak = fpeak / _effectiveArea;
		double losses;

		if (!material.isLossMapUsable()) {
			// fpeak is a flux in Wb, so bpeak is a peak flux density in T.
			losses = material.calculateSimpleSteinmetzLoss(freq, bpeak, temp, hdc) * getVolume();
		} else {
			//Calculate with loss maps (possibly huge errors in regions not defined for the loss map)
			losses = material.calculateISGELossMap(false, bpeak * 2.0, freq, hdc, temp) * getVolume();
		}
		return losses;
	}

	/**
	 * Calculate the resulting extra energy in the current section after
	 * implementation of the linear section delta-fs (and return it)
	 * @param linearSegments waveform linear segments for core losses
	 * @param temp surface temperature (deg C)
	 * @param material core material properties and losses
	 * @return total core energy from waveform segments
	 */
	double calculateSegmentsEnergy(WaveformLinearSegment[] linearSegments, double temp, CoreMaterial material) {

		double linearSegmentsEnergy = 0.0;

		if (linearSegments.length < 2) {
			// Only a warning; the loop still runs, and an empty array returns 0.
			LOGGER.warning("Only one or no core segment given");
		}

		for (WaveformLinearSegment linearSegment : linearSegments) {

			//first calculate the peak-to-peak delta-b
			//This now takes the top of the deltas.. TODO: Check performance for peak-to-peak
			double deltaBPerSection = linearSegment.getSegmentDelta() / _effectiveArea;
			double segmentDuration = linearSegment.getSegmentPeriod();

			//Calculate dc field - flux/area and then the appropriate h
			double fdc = linearSegment.getAvg();
			// The segment average flux is its DC bias density.
			double bdc = fdc / _effectiveArea;

			//Try to calculate accurate dc h-field component;
			//If no curve, calculate with simplified dc mmf
			double[][] bhCurve = material.getBHCurve(temp);
			double hdc;
			if (bhCurve != null) {
				hdc = material.findHPointInBHCurve(bdc, bhCurve);
			} else {
				// Without a B-H curve, H falls back to the segment's DC mmf over the path length.
				hdc = linearSegment.getDc_mmf() / _pathLength;
			}


			//Now we need to pass, frequency and density for power density in this section
			double frequency = 1.0 / (2.0 * segmentDuration);
			double lossPerSection;

			//Calculate with loss maps (possibly huge errors in regions not defined for the loss map)
			if (material.isLossMapUsable()) {
				lossPerSection = material.calculateISGELossMap(true, deltaBPerSection, frequency, hdc, temp) * getVolume();
				//Calculate with Steinmetz
			} else {
				lossPerSection = material.calculateImprovedSteinmetzLinearSegment(frequency, deltaBPerSection, hdc, temp) * getVolume();
			}
			// Loss power times segment duration gives energy in joules.
			linearSegmentsEnergy += lossPerSection * segmentDuration;
		}
		return linearSegmentsEnergy;
	}

	/**
	 * @return The total volume of the core section
	 */
	public double getVolume() {
		// Section volume in m³: area times path length.
		return _effectiveArea * _pathLength;
	}

	/**
	 * Calculates reluctance of the section based on the given flux in the section
	 * @param flux the flux through the section
	 * @param mmf the magnetomotive force in the section
	 * @param temperature the temperature of the core material
	 * @return the core section reluctance (A/Wb)
	 */
	double getReluctanceByFlux(double flux, double mmf, double temperature, CoreMaterial material) {
		//b = phi / A where phi [wb] and A [m^2]
		double b = flux / _effectiveArea;
		//Try to find out h-field with b-h curve
		double[][] bhCurve = material.getBHCurve(temperature);
		double h;
		if (bhCurve != null) {
			h = material.findHPointInBHCurve(b, bhCurve);
		} else {
			// Without a B-H curve, H is mmf over path length.
			h = mmf / _pathLength;
		}

		// b/h is the absolute permeability at this operating point. With h = 0 it is infinite or
		// NaN.
		return getReluctance(b / h);
	}

	@Override
	public String toString() {
		// %e prints length and area in scientific notation.
		return String.format("%s: length: %e, area: %e"
			, getClass().getCanonicalName(), _pathLength, _effectiveArea);
	}
}
