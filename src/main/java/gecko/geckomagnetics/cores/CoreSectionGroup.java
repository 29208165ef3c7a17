package gecko.geckomagnetics.cores;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import gecko.geckomagnetics.CoreLossType;
import gecko.geckomagnetics.CoreMaterial;
import gecko.geckomagnetics.waveforms.HarmonicMagnitude;
import gecko.geckomagnetics.waveforms.SinusoidalBaseWaveform;
import gecko.geckomagnetics.waveforms.Waveform;
import gecko.geckomagnetics.waveforms.WaveformLinearSegment;
import gecko.geckomagnetics.waveforms.WaveformSparse;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.Optional;
import java.util.logging.Logger;

import org.apache.commons.math3.exception.DimensionMismatchException;
import org.apache.commons.math3.exception.NonMonotonicSequenceException;
import org.apache.commons.math3.exception.NumberIsTooSmallException;

/**
 * This class represents a group of core sections with an air gap within your magnetic.
 */
public class CoreSectionGroup {

	private boolean stopCalculation = false;
	private static final Logger LOGGER = Logger.getLogger(CoreSectionGroup.class.getName());
	/** This is the  groupName of the section. For example, if it is the inner leg on an E core,
	 * we might call it "Center Path". */
	public final String name;
	/** The CoreSections that make up this group. */
	Multiset<CoreSection> coreSections = HashMultiset.create();
	/** Reluctance of Air Gap. */
	private final double airgapReluctance;
	/** The material from which these sections are made. */
	public final CoreMaterial _material;
	private StupidInterpolator fluxByMmf;
	private StupidInterpolator muRByMmf;
	private StupidInterpolator relByMmf;

	/**
	 * Constructor specifying any discrete air gap(s) that the magnetic has.
	 *  @param coreSection the sections comprising the core piece
	 */
	public CoreSectionGroup(String name, Multiset<CoreSection>  coreSection,  double airgapreluctance, CoreMaterial material,Core core) {
		this.name = name;
		_material = material;
		coreSections = coreSection;
		airgapReluctance = airgapreluctance;
		// initiate Interpolator

		double maxFlux;
		// The section with the largest effective area sets the modeled flux range. With an area of
		// 1e-4 m² and Bmax 0.4 T, the range is 0 to 4e-5 Wb.
		Optional<CoreSection> maxFluxSection = coreSections.stream()
				.max(Comparator.comparingDouble((CoreSection cs) -> cs._effectiveArea));
		if(maxFluxSection.isPresent()){
			maxFlux = maxFluxSection.get()._effectiveArea * _material.getBmax();
		}
		else {
			// there should always be a section, so this shouldn't ever be called.
			maxFlux = _material.getBmax() *core.getCrossSectionalArea();
		}

		// Interpolators are built only when the material has no BH curve at the core temperature.
		// getSectionH depends on them, and the loss methods call it only when getBHCurve returns
		// null.
		if(_material.getBHCurve(core.temperature) == null)
		createInterpolators(maxFlux);

	}

	/**
	 * Initialize the Interpolators. MUR, Reluctance and Flux Density must be related
	 * by H (mag Field).
	 *
	 * @param maxFlux The core will be modeled for fluxes between 0 and this
	 * @throws NonMonotonicSequenceException If something funny with the material modeling
	 * @throws DimensionMismatchException    if the interpolation data do not match in length
	 * @throws NumberIsTooSmallException     if there are too few interpolation points
	 */
	private void createInterpolators(double maxFlux)
			throws NonMonotonicSequenceException, DimensionMismatchException, NumberIsTooSmallException {

		ReluctancePathCalculator rpc = new ReluctancePathCalculator(coreSections, 1, maxFlux, _material, 25);
		LinkedList<double[]> seriesReluctances = new LinkedList<>(rpc.getfluxReluctance());  // flux is the 0th value, reluctance the 1st
		double relfirst = seriesReluctances.getFirst()[1];
		double[] flux = seriesReluctances.stream().mapToDouble(tuple -> tuple[0]).toArray();
		double[] rel = seriesReluctances.stream().mapToDouble(tuple -> tuple[1]+airgapReluctance).toArray();
		// Each MMF point is flux times total reluctance, including the air gap. For 1e-4 Wb with
		// 1e6 core and 2e6 gap reluctance, this gives 300 A.
		double[] mmf = seriesReluctances.stream().mapToDouble(tuple -> tuple[0] * (tuple[1]+airgapReluctance)).toArray();
		// The interpolators below need mur to have the same length as mmf, or creation throws
		// DimensionMismatchException.
		double[] mur = rpc.getMuAvg().stream().mapToDouble(v -> v[1]).toArray();

		fluxByMmf = StupidInterpolator.create(mmf, flux);
		relByMmf = StupidInterpolator.create(mmf, rel);
		muRByMmf = StupidInterpolator.create(mmf, mur);
	}

	private CoreLossType getCoreLossType(Waveform fluxDensityWaveform_) {
		CoreLossType coreLossCalculationType = CoreLossType.LOSS_MAP;

		if(!_material.isLossMapUsable())
			coreLossCalculationType = CoreLossType.SIMPLE_STEINMETZ;

		// A pure sinusoid with no HF ripple that is not rectified always uses simple Steinmetz,
		// even if a loss map is usable. Any other waveform falls back to improved Steinmetz when
		// the loss map is unusable.
		if(fluxDensityWaveform_ instanceof SinusoidalBaseWaveform && ((SinusoidalBaseWaveform)fluxDensityWaveform_).hasHFRipple == SinusoidalBaseWaveform.HFRipple.NO_HF_RIPPLE && !((SinusoidalBaseWaveform) fluxDensityWaveform_).isRectifiedSinusoidal){
			coreLossCalculationType = CoreLossType.SIMPLE_STEINMETZ;
		}else if(!_material.isLossMapUsable()) {
			coreLossCalculationType = CoreLossType.IMPROVED_STEINMETZ;
		}


		return coreLossCalculationType;

	}

	public double calculateLosses(Waveform flux, Waveform mmf, double temp){
		stopCalculation =false;
		// Sparse waveforms skip loss-type selection. The cast requires mmf to be a WaveformSparse
		// as well.
		if(flux instanceof WaveformSparse)
		{
			return calculateCoreLossesHFLF((WaveformSparse) flux, (WaveformSparse) mmf, temp);
		}

		CoreLossType ct = getCoreLossType(flux);
		return calculateLosses(flux, mmf, ct, temp);
	}

	/**
	 * The flag is passed to every section so their segment calculations can also be interrupted.
	 */
	public void setStopCalculation(boolean stopCalculation){
		for(CoreSection cs : coreSections){
			cs.setStopCalculation(stopCalculation);
		}
		this.stopCalculation = stopCalculation;
	}

	/**
	 * Calculates losses based on the calculation approach.
	 *
	 * @return core losses
	 */
	private double calculateLosses(Waveform flux, Waveform mmf, CoreLossType ct, double temp){

		stopCalculation = false;
		switch(ct){
			case IMPROVED_STEINMETZ:
				return calculateCoreLossesImprovedSteinmetz(flux, mmf, temp);
			case SIMPLE_STEINMETZ:
				return calculateLossForSectionSimpleSteinmetz(flux, mmf,temp);
			case LOSS_MAP:
				return calculateLossByLossMap(flux, mmf,temp);
			default:
				throw new IllegalArgumentException("Unsupported Core Loss Type!");
		}
	}

	/**
	 * Calculates core losses for each core section using the simple Steinmetz approach.
	 */
	private double calculateLossForSectionSimpleSteinmetz(Waveform fluxWaveform, Waveform mmf, double temp)  {

		if(fluxWaveform instanceof SinusoidalBaseWaveform){
			if(((SinusoidalBaseWaveform) fluxWaveform).isRectifiedSinusoidal)
				throw new IllegalArgumentException("Rectified Sinus needs Improved Steinmetz");

			double mmfavg = mmf.getAverage();
			double coreLosses = 0;
			HarmonicMagnitude[] fpeaks = fluxWaveform.getHarmonicMagnitudes();
			double fdc= ((SinusoidalBaseWaveform) fluxWaveform).getAverage();
			// Index 0 is skipped. The flux average enters only through hdc.
			for(int i =1,max_i = fpeaks.length;i<max_i;i++){
				double freq = fpeaks[i].freq;  // frequency of the harmonic
				double fpeak = fpeaks[i].amp;
				for(Multiset.Entry<CoreSection> e :coreSections.entrySet()){
						CoreSection section = e.getElement();
					// temperature dependent - check if BH curve exist
					double bdc = fdc / (section._effectiveArea);
					double hdc ;
					double[][] bhCurve = _material.getBHCurve(temp);
					if(bhCurve!=null){
						hdc = _material.findHPointInBHCurve(bdc,bhCurve);
					}else{
						hdc = getSectionH(mmfavg,section, temp);
					}
					double losses  = section.calculateSinusoidalLosses(freq, fpeak, temp, hdc,_material);
					// Identical sections are stored once in the multiset, so the loss is scaled by
					// the count.
					double totalLosses = losses * e.getCount();
					coreLosses += totalLosses;
				}
			}

			return coreLosses;

		}else
			throw new IllegalArgumentException("Simple Steinmetz is only valid for sinusoidal Wavaeforms");

	}

	/**
	 * Calculates the core losses by the loss map.
	 *
	 * Loss density is only dependent on temperature, frequency, flux density and hdc.
	 */
	private double calculateLossByLossMap(Waveform fluxWaveform, Waveform mmf, double temp) {

		double coreLosses = 0;

		/* LOSS MAP SINUSOIDAL
		 * If the waveform is sinusoidal, calculate the losses using the loss map.
		 */
		if((!_material.isLossMapUsable()) && (fluxWaveform instanceof SinusoidalBaseWaveform || !_material.isLossMapUsableForHF())){
					LOGGER.warning("No core losses can be calculated.");
			return 0;
		}


		if(fluxWaveform instanceof SinusoidalBaseWaveform){
			double frequency = 1.0/fluxWaveform.getPeriod();
			double mmfavg = mmf.getAverage();

			// base = just fluxWaveform amplitude without fluxWaveform dc component
			double base =((SinusoidalBaseWaveform) fluxWaveform).getBaseAmplitude();

			// dc flux <> dc mmf. In case of toroidal cores this might be different
			double fdc = ((SinusoidalBaseWaveform) fluxWaveform).getAverage();

			for(Multiset.Entry<CoreSection> e : coreSections.entrySet()){
				CoreSection s = e.getElement();
				// The amplitude is doubled to get the peak-to-peak flux density. 1e-5 Wb over 1e-4
				// m² gives 0.2 T.
				double deltaBPerSection = 2 * base / s._effectiveArea;
				double bdc = fdc / s._effectiveArea;
				double lossDensity;
				// temperature dependent - check if BH curve exist
				double[][] bhCurve = _material.getBHCurve(temp);
				if(bhCurve!=null){
					 double hdcDirect = _material.findHPointInBHCurve(bdc,bhCurve);
					lossDensity  = _material.calculateISGELossMap(false,deltaBPerSection, frequency,hdcDirect, temp);
				}else{
					double hDCPerSection = getSectionH(mmfavg, s, temp);
					// approximation to get loss density with given frequency and base amplitude
					lossDensity  = _material.calculateISGELossMap(false, deltaBPerSection, frequency, hDCPerSection, temp);
				}

				coreLosses += lossDensity * s.getVolume()* e.getCount();

			}

		}

		// A stop request returns 0 rather than a partial sum.
		if(stopCalculation){
			return 0;
		}

		/* LOSS MAP LINEAR SEGMENTS
		 * Now calculate the losses for the sections (if any where defined) and add them to the losses of
		 * the sinusoidal superposition.
		 *
		 */
		double linearSegmentsEnergy = 0;
		//for each segment
		for(int i=0;i<fluxWaveform.linearSegments.length;i++){
			if(stopCalculation){
				return 0;
			}
			WaveformLinearSegment seg = fluxWaveform.linearSegments[i];
			double segmentDuration = seg.getSegmentPeriod();
			// Each segment is treated as half a period of a triangle wave. A 5 µs segment maps to
			// 100 kHz.
			double frequency = 1.0/(2.0*segmentDuration);

			double dcMmf;
			if(mmf != null){
				// Without an mmf waveform, the DC MMF is taken as 0.
				dcMmf = mmf.getAverage(seg.tStart, seg.tEnd);
			}else{
				dcMmf = 0;
			}
			for(Multiset.Entry<CoreSection> e : coreSections.entrySet()){
				CoreSection s = e.getElement();
				double deltaBPerSection = seg.getSegmentDelta()/ s._effectiveArea;
				double linSegLosses;

				double fdc = seg.getAvg();
				double bdc = fdc / s._effectiveArea;
				// temperature dependent - check if BH curve exist
				double[][] bhCurve = _material.getBHCurve(temp);
				if(bhCurve!=null){
					double hdcDirect = _material.findHPointInBHCurve(bdc,bhCurve);
					linSegLosses  = _material.calculateISGELossMap(true,deltaBPerSection,frequency, hdcDirect, temp);
				}else{
					double hDCPerSection = getSectionH(dcMmf, s, temp);
					// this is a segment so turn on sawtoothed loss map
					linSegLosses  = _material.calculateISGELossMap(true,deltaBPerSection, frequency,hDCPerSection, temp);

				}
				// Loss density times duration gives energy. The sum is turned back into power at
				// line 296.
				linearSegmentsEnergy += linSegLosses * segmentDuration * s.getVolume()* e.getCount();
				// Relaxation compares the slope with the previous segment's slope, so the first
				// segment never adds relaxation energy.
				if(i>0 && this._material.isRelaxation()){
					double dBdtBefore = fluxWaveform.linearSegments[i-1].getSegmentSlopeAbs()/ s._effectiveArea;
					double dBdtAfter = fluxWaveform.linearSegments[i].getSegmentSlopeAbs()/ s._effectiveArea;
					double relaxationEnergy = _material.calculateRelaxationEnergyDensity(segmentDuration,deltaBPerSection,dBdtBefore,dBdtAfter)* s.getVolume();
					linearSegmentsEnergy += relaxationEnergy* e.getCount();

				}
			}

		}

		// Energy per period divided by the period gives average power.
		coreLosses += linearSegmentsEnergy / fluxWaveform.getPeriod();

		return coreLosses;
	}

	/**
	 * Calculates the core losses if the given waveform is a HF/LF sparse waveform.
	 * Calculates sinusoidal losses for the LF part and the energy density of the HF part
	 * multiplied with the frequency to get the power losses.
	 */
	private double calculateCoreLossesHFLF(WaveformSparse flux, WaveformSparse mmf, double temp)  {

		double lfFreq = flux.waveformLFFreq;
		double lfPeakFlux = flux.waveformLFPeak;
		// The LF part is evaluated with zero DC field.
		double lfHdc = 0;
		Waveform hfWaveform = flux.gethFWaveform();

		double sin_losses = 0;
		double hf_lossEnergy = 0;

		// Iterating the multiset itself visits every duplicate, so no count factor is applied.
		for(CoreSection s : coreSections){
			/* Calculate the lf part of the waveform with sinusoidal steinmetz.
			 * Steinmetz can only be used for the LF part, as the HF part is not sinusoidal.
			* */

			sin_losses += s.calculateSinusoidalLosses(lfFreq, lfPeakFlux, temp, lfHdc, _material);

			/*
			Calculate the HF part of the waveform. The steinmetz approach can't be used.
			First get the segments and then iterate through the segments to get their energies.
			*/
			hf_lossEnergy += s.calculateSegmentsEnergy(hfWaveform.linearSegments, temp, _material);

		}

		// HF energy per HF period times the HF frequency gives power.
		double totalLosses = sin_losses + hf_lossEnergy * hfWaveform.getFrequency();

		return totalLosses;
	}

	/**
	 * Calculates core losses by deconstructing the waveform into sinusoidal waves and use steinmetz for the calculation
	 * of the losses. The energy stored in the linear segments is added to the losses of the sinusoidal part.
	 */
	private double calculateCoreLossesImprovedSteinmetz(Waveform fluxWaveform, Waveform mmf, double temp)  {
		double sinLosses = 0;
		double frequency = fluxWaveform.getFrequency();


		if(fluxWaveform instanceof SinusoidalBaseWaveform){
			double mmfavg = mmf.getAverage();
			double fpeak =((SinusoidalBaseWaveform) fluxWaveform).getBaseAmplitude();
			// dc flux <> dc mmf. In case of toroidal cores this might be different
			double fdc= ((SinusoidalBaseWaveform) fluxWaveform).getAverage();
			double hdc ;

			// Duplicates are visited individually here as well.
			for(CoreSection s :coreSections){
				double bdc = fdc / s._effectiveArea;
				// temperature dependent - check if BH curve exist
				double[][] bhCurve = _material.getBHCurve(temp);
				if(bhCurve!=null){
					 hdc = _material.findHPointInBHCurve(bdc,bhCurve);
				}else{
					hdc = getSectionH(mmfavg,s,temp);
				}
				sinLosses += s.calculateSinusoidalLosses(frequency, fpeak , temp, hdc , _material);
			}
		}


		/*
		Calculate the segments part of waveform.
		 */
		double linearSegmentsEnergy = 0;
		for(CoreSection s : coreSections){
			linearSegmentsEnergy += s.calculateSegmentsEnergy(fluxWaveform.linearSegments, temp, _material);
		}

		// Segment energy per period times the waveform frequency gives power.
		double hfLosses = frequency * linearSegmentsEnergy;


		return hfLosses + sinLosses;
	}

	public double getSectionH(double groupmmf, CoreSection section , double temp) {
		// The interpolators cover only non-negative MMF, so the magnitude is looked up. Line 386
		// restores the sign through groupmmf.
		double rel = relByMmf.value(Math.abs(groupmmf));  // negative mmf == positive mmf

		double muavg = muRByMmf.value(Math.abs(groupmmf));

		double rel_section =  section.getReluctance(muavg);
		// In a series path, each section takes a share of the MMF equal to its share of the
		// reluctance. A section reluctance of 2e5 in a group of 1e6 with 100 A gets 20 A. Over a
		// 0.05 m path, that is 400 A/m.
		double mmf_section = (rel_section / rel) * groupmmf;

		double h = mmf_section / section._pathLength;
		return h;
	}


}
