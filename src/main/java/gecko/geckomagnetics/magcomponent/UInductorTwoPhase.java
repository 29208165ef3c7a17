/*
 * Models a two-phase inductor on a U core with a winding on each outer leg, specializing the
 * two-phase base for winding width, losses and thermal resistances. calculateCurrentAndVoltage
 * turns the base class's single current and voltage waveforms into left and right leg maps, and
 * calculateWindingLosses reads the current map to load harmonics into the two windings. On the
 * non-PEEC path, proximity losses read the mirror arrays that createMirroredWindings stores. Outer
 * conductors are split into left and right sets by their onSecondLeg flag, and the thermal methods
 * combine surface paths as parallel resistances chosen by convection type and orientation.
 */
package gecko.geckomagnetics.magcomponent;

import com.google.common.collect.ImmutableMap;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.cores.UCore;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.waveforms.HarmonicMagnitude;
import gecko.geckomagnetics.windings.AirGapConductor;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingFoil;
import gecko.geckomagnetics.windings.WindingLossesCalculatorMixed;
import gecko.geckomagnetics.windings.WindingRound;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UInductorTwoPhase extends InductorTwoPhase<UCore> {

	/**
	 * Return a magnetic component corresponding to a two-phase inductor on a U core.
	 *
	 * @param wStrat the windings strategy, determining the placements of the winding in this component
	 * @param core   the core of the magnetic device
	 *
	 * @return the inductor created, with the provided characteristics
	 */
	public static MagneticComponent instance(AbstractWindingPlacementStrategy wStrat, UCore core) {
		// The component is created empty and then filled by initComponent from the strategy and
		// core, with null passed for its last two arguments.
		UInductorTwoPhase returnValue = new UInductorTwoPhase();
		returnValue.initComponent(wStrat, (UCore)core, null, null);
		return returnValue;
	}

	/**
	 * Both thermal methods use this value as the winding build on a leg; e.g. a 0.1 mm foil with N
	 * = 20 gives 2 mm, while a round winding 0.5 mm thick with m = 3 gives 1.5 mm.
	 */
	@Override
	public double getWindingsWidth() {
		// Foil windings use N layers of the thickness; other winding types use the m layers that
		// the winding placement counts.
		double totalThickness = winding.getWindingThickness();
		if (winding instanceof WindingFoil)
			return totalThickness * N;
		else
			return m * totalThickness;
		
	}

	/**
	 * Returns half the current the base class derives for the same flux density B, so a base
	 * result of 10 A becomes 5 A.
	 */
	@Override
	double getInstantaneousCurrentFromFluxDensityConstantL(double B) {
		return 0.5 * super.getInstantaneousCurrentFromFluxDensityConstantL(B);
	}

	/**
	 * Each conductor set gets its own images: the inner conductors in a window of the full core
	 * window width, and each outer side separately in half that width, so the left and right
	 * proximity sums later see only their own side.
	 */
	@Override
	public void createMirroredWindings() {

		ArrayList<Conductor> innerMirrors = new ArrayList<>();
		ArrayList<Conductor> leftWindingOuterMirrors = new ArrayList<>();
		ArrayList<Conductor> rightWindingOuterMirrors = new ArrayList<>();
		// Only the outer slots are filled here; the inner input and output are null, so this call
		// writes just leftWindingOuterMirrors.
		makeMirrorsRectangularCrossSection(getWindowHeight(), core.getWwParam() / 2d, null, getOuterWindings_left(), null, leftWindingOuterMirrors);
		_leftWindingOuterMirrors = leftWindingOuterMirrors.toArray(new Conductor[leftWindingOuterMirrors.size()]);
		// The outer slots are null, so this call fills only the inner mirror list.
		makeMirrorsRectangularCrossSection(getWindowHeight(), core.getWwParam(), innerWindings, null, innerMirrors, null);
		_innerMirrors = innerMirrors.toArray(new Conductor[innerMirrors.size()]);
		makeMirrorsRectangularCrossSection(getWindowHeight(), core.getWwParam() / 2d, null, getOuterWindings_right(), null, rightWindingOuterMirrors);
		_rightWindingOuterMirrors = rightWindingOuterMirrors.toArray(new Conductor[rightWindingOuterMirrors.size()]);


	}

	/**
	 * Adds the two outer-side mirror arrays set in createMirroredWindings to whatever the base
	 * class clears.
	 */
	@Override
	public void destroyMirroredWindings() {
		super.destroyMirroredWindings();
		_leftWindingOuterMirrors = null;
		_rightWindingOuterMirrors = null;
	}

	@Override
	public void calculateWindingLosses() {
		double Pprox_outer = 0;
		double Pprox_inner = 0;
		// The flux-density harmonics drive the MMF currents of every air-gap conductor in both the
		// inner and outer sets, which is done ahead of the loss loops.
		HarmonicMagnitude[] deltaB = fluxDensityWaveform.getHarmonicMagnitudes();
		for( Conductor w:innerWindings)
			if(w.isAirGap()) {
				AirGapConductor abc = (AirGapConductor) w;
				abc.calculateMMFCurrents(deltaB);
			}
		
		for( Conductor w:outerWindings){
			if(w instanceof AirGapConductor) {
				AirGapConductor abc = (AirGapConductor) w;
				abc.calculateMMFCurrents(deltaB);
			}
		}
		
		
		// Left-leg current harmonics go to _windings index 0 and right-leg harmonics to index 1,
		// so _windings needs two entries and currentWaveforms must already hold both legs from
		// calculateCurrentAndVoltage.
		HarmonicMagnitude[] currentMagnitudes =  currentWaveforms.get(UniqueLeg.LEFT).getHarmonicMagnitudes();
		((Winding) _windings.get(0)).setCurrentHarmonicMagnitudes(currentMagnitudes);
		currentMagnitudes =  currentWaveforms.get(UniqueLeg.RIGHT).getHarmonicMagnitudes();
		((Winding) _windings.get(1)).setCurrentHarmonicMagnitudes(currentMagnitudes);

		//Skin Losses 
		_simulationResult.windingLosses.clearValues();
		for (int i = 0; i < 2; i++) {
			Winding wind = (Winding) _windings.get(i);
			// Harmonic 0 is the DC component of this winding's current, used both for the DC
			// resistance lookup and for the DC loss.
			double i_dc = wind.currentHarmonicMagnitudes[0].amp;
			Map<Winding, Double> Rdcs = calculateDCResistancePerWinding(i_dc, innerWindings, outerWindings);

			//We compute the total dc Resistance
			this.Rdc = 0.0;
			// Rdc is reset and re-summed on each pass, so after the loop the field holds the total
			// for the second winding, which is what particularCopy later carries over.
			for (double r : Rdcs.values())
				this.Rdc += r;
			
			// The dc loss is added up over both windings, and each term is doubled. That is why
			// clearValues() has to run before this loop. _acConduction and _skin are likewise
			// added up over both windings.
			_simulationResult.windingLosses._dc += 2.0 * Rdc * i_dc * i_dc;
			// For example, Rdc = 0.01 and i_dc = 5 add 2 × 0.01 × 25 = 0.5 to _dc for this
			// winding.
			double skinLossOfThisWinding = 2.0 * calculateSkinLosses(wind, innerWindings, outerWindings);
			double acConductionOfThisWinding = getIRms(wind, this.Rdc);
			_simulationResult.windingLosses._acConduction += acConductionOfThisWinding;
			// The doubled skin loss is split in two parts: the conduction term goes to
			// _acConduction and only the remainder to _skin, so their sum for each winding equals
			// the doubled skin loss.
			_simulationResult.windingLosses._skin += skinLossOfThisWinding - acConductionOfThisWinding;
			
		}
		// Without the PEEC model, each physical conductor's proximity loss comes from the mirror
		// array of its own region, scaled by its individual length, and is stored on the conductor
		// as well as summed.
		if (!winding.isPEECModelConductor()) {
			//Inner
			for (Conductor w : innerWindings)
				if (w instanceof PhysicalConductor) {
					PhysicalConductor pc = (PhysicalConductor) w;
					double loss = pc.calculateProximityLossesPhase(_innerMirrors) * pc.individualLength;
					Pprox_inner += loss;
					pc.setProximityLosses(loss);
				}
			for (Conductor w : getOuterWindings_left())
				if (w instanceof PhysicalConductor) {
					PhysicalConductor pc = (PhysicalConductor) w;
					double loss = pc.calculateProximityLossesPhase(_leftWindingOuterMirrors) * pc.individualLength;
					Pprox_outer += loss;
					pc.setProximityLosses(loss);
				}
			for (Conductor w : getOuterWindings_right())
				if (w instanceof PhysicalConductor) {
					PhysicalConductor pc = (PhysicalConductor) w;
					double loss = pc.calculateProximityLossesPhase(_rightWindingOuterMirrors) * pc.individualLength;
					Pprox_outer += loss;
					pc.setProximityLosses(loss);
				}
			// Both sums are doubled; e.g. 0.2 inner and 0.3 outer give a total proximity loss of
			// 1.0.
			_simulationResult.windingLosses._prox = 2.0 * Pprox_outer + 2.0 * Pprox_inner;
		} else {
			// With the PEEC model, a new mixed calculator is built on each call at the winding
			// temperature, and the total loss over inner, left and right conductors is gathered
			// from it.
			double totalPower = 0;
			_windingLossesCalculator = new WindingLossesCalculatorMixed(_simulationResult, winding.temperature);
			_windingLossesCalculator.setWindow(getWindowWidth(), getWindowHeight());
			// The inner set is run with a first argument of 4, and both entries of its result are
			// added; each outer side is run with 1, and only entry 0 is used.
			double[] losses = _windingLossesCalculator.calculateRectangularWindingLosses(4, _windings, innerWindings, Conductor.Complex.POLAR);
			totalPower += losses[0] + losses[1];
			losses = _windingLossesCalculator.calculateRectangularWindingLosses(1, _windings, getOuterWindings_left(), Conductor.Complex.POLAR);
			totalPower += losses[0];
			losses = _windingLossesCalculator.calculateRectangularWindingLosses(1, _windings, getOuterWindings_right(), Conductor.Complex.POLAR);
			totalPower += losses[0];
			// Proximity is whatever the total exceeds skin plus AC conduction, clamped at zero; a
			// total of 3 with skin 1.5 and conduction 1.0 gives 0.5, while a total of 2 gives 0
			// rather than −0.5.
			_simulationResult.windingLosses._prox = Math.max(0, totalPower - _simulationResult.windingLosses._skin - _simulationResult.windingLosses._acConduction);
		}
	}

	@Override
	public WindingCoveredLegs getWindingCoveredLegs() {
		return WindingCoveredLegs.LEFT_AND_RIGHT;
	}

	@Override
	double calculateRthWindingAmbient(double ambientTemperature) {
		double windingTemp = winding.temperature;
		double windingTotalWidth = getWindingsWidth();
		boolean roundedSurface = winding instanceof WindingRound;
		boolean radiationConsidered = true;

		// Forced-flow formulas apply only when convection is not NATURAL and the air speed is at
		// least 0.5; a forced setting at 0.3 falls through to the natural-convection formulas
		// below.
		if (th.convectionType != ThermalData.Convection.NATURAL && !(th.airSpeed < 0.5)) {
			//Calculation considering a forced flow

			double AFrontBackWinding = (2.0 * wb + core.getOuterLegWidth() + 2.0 * windingTotalWidth) * hb;
			double ASideWinding = (2.0 * wb + core.getLParam() + 2.0 * windingTotalWidth) * hb;
			// Only the front/back area is doubled; the side area keeps its single value.
			AFrontBackWinding *= 2;

			// Win thermal resistance:
			// Front:
			double RfrontWinding = th.frontExposed ?
					Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[2], AFrontBackWinding, th.backExposed, windingTemp,
							ambientTemperature, roundedSurface, radiationConsidered, 0.95 )
					: th.frontNonExposedRth;
			// back (symmetrical to front)
			double RbackWinding = th.backExposed ?
					Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[2], AFrontBackWinding, th.frontExposed, windingTemp,
							ambientTemperature, roundedSurface, radiationConsidered, 0.95)
					: th.backNonExposedRth;
			// left
			double RleftWinding = th.leftExposed ?
					Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[0], ASideWinding,
							th.rightExposed, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95)
					: th.leftNonExposedRth;
			// right( symmetrical to left)
			double RrightWinding = th.rightExposed ?
					Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[0], ASideWinding,
							th.leftExposed, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95)
					: th.rightNonExposedRth;

			// Win thermal resistance: all in parallel
			double RthWinding = 1. / (1. / RfrontWinding + 1. / RbackWinding + 1. / RleftWinding + 1. / RrightWinding);
			return RthWinding;
		}

		// Calculation considering natural convection-----------------------------------

		// Front:
		double RfrontWinding;
		// Unexposed faces take the fixed resistance from the thermal data and are not halved,
		// while exposed faces use a plane type and dimension order chosen by orientation, with
		// BOTTOMUP swapping the first two dimensions.
		if (th.frontExposed) {
			if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
				RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, hb, 2 * wb + core.getOuterLegWidth() + 2 * windingTotalWidth,
						windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
			} else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
				RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, 2 * wb + core.getOuterLegWidth() + 2 * windingTotalWidth,
						windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
			} else //BOTTOMUP
			{
				RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, 2 * wb + core.getOuterLegWidth() + 2 * windingTotalWidth, hb,
						windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);

			}
			// The exposed front result is halved.
			RfrontWinding = 0.5 * RfrontWinding;
		} else {
			RfrontWinding = th.frontNonExposedRth;
		}

		// back (symmetrical to front)
		double RbackWinding;
		if (th.backExposed) {
			if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
				RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, hb, 2 * wb + core.getOuterLegWidth() + 2 * windingTotalWidth,
						windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
			} else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
				RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, 2 * wb + core.getOuterLegWidth() + 2 * windingTotalWidth,
						windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
			} else //BOTTOMUP
			{
				RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, 2 * wb + core.getOuterLegWidth() + 2 * windingTotalWidth, hb,
						windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);

			}
			RbackWinding = 0.5 * RbackWinding;
		} else {
			RbackWinding = th.backNonExposedRth;
		}

		// The inner side only dissipates to the air when enough space is left in the window
		double RinnersideWinding;
		// For example, with a window width parameter of 20 mm, a 4 mm winding is below the 5 mm
		// limit and adds this path, while a 6 mm winding gets infinity, whose reciprocal is 0 in
		// the parallel sum below.
		if (windingTotalWidth < ((1. / 4.) * core.getWwParam())) {
			if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
				// The inner and outer side calls pass false where the front and back calls pass
				// true for radiation.
				RinnersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, core.getLParam() + 2 * wb + 2 * windingTotalWidth, hb,
						windingTemp, ambientTemperature, roundedSurface, false, 0.95);
				RinnersideWinding = 0.5 * RinnersideWinding;
			} else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
				RinnersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, core.getLParam() + 2 * wb + 2 * windingTotalWidth,
						windingTemp, ambientTemperature, roundedSurface, false, 0.95);
				RinnersideWinding = 0.5 * RinnersideWinding;
			} else //BOTTOMUP
			{
				// For BOTTOMUP, the two side faces are treated as a top and a bottom plane
				// combined in parallel, and that result is not halved.
				double RinnersideWindingRight = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, core.getLParam() + 2 * wb + 2 * windingTotalWidth, hb,
						windingTemp, ambientTemperature, roundedSurface, false, 0.95);
				double RinnersideWindingLeft = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, core.getLParam() + 2 * wb + 2 * windingTotalWidth, hb,
						windingTemp, ambientTemperature, roundedSurface, false, 0.95);
				RinnersideWinding = 1.0 / (1.0 / RinnersideWindingLeft + 1.0 / RinnersideWindingRight);
			}
		} else {
			RinnersideWinding = Double.POSITIVE_INFINITY;
		}

		// outerside
		double RoutersideWinding;
		if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
			RoutersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, core.getLParam() + 2 * wb + 2 * windingTotalWidth, hb,
					windingTemp, ambientTemperature, roundedSurface, false, 0.95);
			RoutersideWinding = 0.5 * RoutersideWinding;
		} else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
			RoutersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, core.getLParam() + 2 * wb + 2 * windingTotalWidth,
					windingTemp, ambientTemperature, roundedSurface, false, 0.95);
			RoutersideWinding = 0.5 * RoutersideWinding;
		} else //BOTTOMUP
		{
			// These plane types are the reverse of the inner-side BOTTOMUP case, here labelled
			// bottom for the right face and top for the left.
			double RoutersideWindingRight = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, core.getLParam() + 2 * wb + 2 * windingTotalWidth, hb,
					windingTemp, ambientTemperature, roundedSurface, false, 0.95);
			double RoutersideWindingLeft = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, core.getLParam() + 2 * wb + 2 * windingTotalWidth, hb,
					windingTemp, ambientTemperature, roundedSurface, false, 0.95);
			RoutersideWinding = 1.0 / (1.0 / RoutersideWindingLeft + 1.0 / RoutersideWindingRight);
		}

		// Win thermal resistance: all in parallel
		double RthWinding = 1. / (1. / RfrontWinding + 1. / RbackWinding + 1. / RinnersideWinding + 1. / RoutersideWinding);
		return RthWinding;
	}

	@Override
	double calculateRTHCoreToWinding(double ambientTemperature) {
		//Core-Winding resistance
		double coreTemp = ((UCore) (this.core)).temperature;
		double windingTemp = winding.temperature;
		double windingTotalWidth = getWindingsWidth();
		double lc = ((UCore) this.core).getLParam();

		// This combines two surfaces of 0.95 into one effective value: 1 / (1.0526 + 0.0526) ≈
		// 0.905.
		double epsilon_eff = 1d / ( 1d / 0.95 + (1d / 0.95 -1d));

		double RCWfront, RCWback, RCWside;

		if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
			// Every gap uses the hotter of the winding and core temperatures; the HORIZONTAL front
			// gap uses upward flow and the back gap downward flow.
			RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, this.core.getOuterLegWidth(), hb * this.core.getOuterLegWidth(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.UP);
		} else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
			RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, hb, hb * this.core.getOuterLegWidth(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
		} else //BOTTOMUP
		{
			RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, hb, wb, hb * this.core.getOuterLegWidth(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
		}
		RCWfront = 0.5 * RCWfront;
		if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
			RCWback = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, this.core.getOuterLegWidth(), hb * this.core.getOuterLegWidth(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.DOWN);
		} else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
			RCWback = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, hb, hb * this.core.getOuterLegWidth(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
		} else //BOTTOMUP
		{
			RCWback = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, hb, wb, hb * this.core.getOuterLegWidth(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
		}
		RCWback = 0.5 * RCWback;

		if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
			RCWside = 0.5 * Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, this.core.getLParam(), hb * this.core.getLParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);

		} else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
			RCWside = 0.5 * Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, hb, hb * this.core.getLParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
		} else //BOTTOMUP
		{
			double RCWside1 = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, hb, hb * this.core.getLParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.UP);
			double RCWside2 = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, hb, hb * this.core.getLParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.DOWN);
			RCWside = 1. / (1. / RCWside1 + 1. / RCWside2);

		}
		// The HORIZONTAL and VERTICAL_TOPDOWN branches were already halved, so there the side
		// value ends at a quarter of the gap result, while BOTTOMUP's parallel pair is halved once
		// here.
		RCWside = 0.5 * RCWside;

		//------Top, bottom--------------	
		// Conduction through the air layer between the winding and the core
		double distance = (getWindowHeight() - hb) / 2.0;
		// For example, a 1 mm gap, a 4 mm winding and a 20 mm L parameter give 0.001 / (0.004 ×
		// 0.02 × 0.026 × 4) ≈ 120; a zero winding width makes this infinite in double arithmetic
		// and drops the path from the sum.
		double RCWtopbot = distance / (windingTotalWidth * lc * 0.026 * 4.);

		return 1. / ((1. / RCWside) + (1. / RCWfront) + (1. / RCWback) + (1. / RCWtopbot));
	}


	/**
	 * Conductors flagged onSecondLeg count as the left side; a new list is built on each call in
	 * the order of outerWindings.
	 */
	public List<Conductor> getOuterWindings_left(){
		List<Conductor> leftOuter = new ArrayList<>();
		for(Conductor cond: this.outerWindings) {
			if (cond.onSecondLeg) {
				leftOuter.add(cond);
			}
		}
		return leftOuter;
	}

	/**
	 * Takes exactly the conductors the left list leaves out, so every outer conductor lands on one
	 * side only.
	 */
	public List<Conductor> getOuterWindings_right(){
		List<Conductor> rightOuter = new ArrayList<>();
		for(Conductor cond: this.outerWindings) {
			if (!cond.onSecondLeg) {
				rightOuter.add(cond);
			}
		}
		return rightOuter;
	}

	@Override
	protected UInductorTwoPhase particularCopy() {
		// The base copy supplies the rest of the state; only the summed DC resistance is set here.
		UInductorTwoPhase newUInductor = ( UInductorTwoPhase) super.particularCopy();
		newUInductor.Rdc=this.Rdc;
		return newUInductor;
	}

	/**
	 * Returns the number of winding layers that the winding placement counts.
	 *
	 * @return an int with the value
	 */
	public int getM1() {
		return m;
	}


    @Override
    public void calculateCurrentAndVoltage(boolean forceRecalculation) {
        super.calculateCurrentAndVoltage(forceRecalculation);
        // Both legs get the same shape with zero shift and unit scale, differing only in label,
        // and the ImmutableMap results reject later changes through put.
        currentWaveforms = ImmutableMap.of(UniqueLeg.LEFT, this.currentWaveform.get_shifted_and_scaled("Current In",0.0,1.0F),
                UniqueLeg.RIGHT, this.currentWaveform.get_shifted_and_scaled("Current Out",0.0,1.0F));
        voltageWaveforms =ImmutableMap.of(UniqueLeg.LEFT, this.voltageWaveform.get_shifted_and_scaled("V1",0.0,1.0F),
                UniqueLeg.RIGHT, this.voltageWaveform.get_shifted_and_scaled("V2",0.0,1.0F));
    }

	/**
	 * The phase count is fixed at two, matching the two windings and the two leg entries used in
	 * the loss calculation.
	 */
	@Override
	public int getNumPhase(){return 2;}
}
