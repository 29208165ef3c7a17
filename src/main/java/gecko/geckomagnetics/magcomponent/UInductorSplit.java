/*
 * Models a U-core inductor whose winding covers both the left and right legs, adding a second
 * outer-winding list and its mirror array to the UInductor state. placeAllWindings swaps in a
 * fresh list before the superclass places windings. setWindingsLengths and createMirroredWindings
 * then read that list, so they are meant to run after placement. getWindingsWidth supplies the
 * winding build-up that both thermal-resistance overrides use in their face areas and in the
 * checks on room inside the window.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.cores.CoreType;
import gecko.geckomagnetics.cores.UCore;
import gecko.geckomagnetics.cores.UUCoreSixGaps;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.geckomagnetics.windings.WindingFoil;
import gecko.geckomagnetics.windings.WindingRound;

import java.util.ArrayList;
import java.util.List;

/**
 * Inductor variant whose covered legs are reported as LEFT_AND_RIGHT.
 */
public class UInductorSplit extends UInductor {
	/**
	 * Replaced by a new empty list on every placeAllWindings call; getOuterWindings2 hands out
	 * this same list object.
	 */
	public List<Conductor> outerWindings2; // Outer windings 2 of the component
	/**
	 * Built by createMirroredWindings from outerWindings2 and set back to null by
	 * destroyMirroredWindings.
	 */
	Conductor[] outerMirrorsArray2; // Mirrors of the outer windings 2, as an array

	/**
	 * Static method to return an UInductorSplit instance depending on received parameters
	 * 
	 * @param wStrat the strategy for windings placement
	 * @param core the core of the component
	 */
	public static UInductorSplit instance(AbstractWindingPlacementStrategy wStrat, UCore core) {
		UInductorSplit returnValue = new UInductorSplit();
		returnValue.initComponent(wStrat, core, null, null);
		return returnValue;
	}

	@Override
	protected UInductorSplit particularCopy() {
		UInductorSplit newUInductor = UInductorSplit.instance(_wStrat, core);

		// The copy keeps empty inner and outer lists; only outerWindings2 is refilled, with the
		// same conductor objects this instance holds, in a new list.
		newUInductor.innerWindings.clear();
		newUInductor.outerWindings.clear();
		newUInductor.outerWindings2.clear();
		newUInductor.outerWindings2.addAll(outerWindings2);
		return newUInductor;
	}

	@Override
	public double getWindingsWidth() {
		double totalThickness = winding.getWindingThickness();

		// Foil multiplies the thickness by _N2 and other windings by m2; for example, a thickness
		// of 0.5 with m2 = 4 gives a width of 2.
		if (winding instanceof WindingFoil) {
			return totalThickness * _N2;
		} else {
			return m2 * totalThickness;
		}
	}

	@Override
	public void createMirroredWindings() {
		super.createMirroredWindings();

		ArrayList<Conductor> outerMirror2 = null;

		outerMirror2 = new ArrayList<>();
		// Null is passed for the other winding and mirror lists, so only mirrors of outerWindings2
		// are produced, bounded by the window height and the core's Ww parameter.
		makeMirrorsRectangularCrossSection(getWindowHeight(), core.getWwParam(), null, outerWindings2, null, outerMirror2);
		outerMirrorsArray2 = outerMirror2.toArray(new Conductor[outerMirror2.size()]);
	}

	@Override
	public void destroyMirroredWindings() {
		super.destroyMirroredWindings();
		outerMirrorsArray2 = null;
	}

	@Override
	public WindingCoveredLegs getWindingCoveredLegs() {
		return WindingCoveredLegs.LEFT_AND_RIGHT;
	}

	/**
	 * Calculate the equivalent thermal resistance from the
	 * combination of <b>all the</b> windings to the ambient of the component.
	 *
	 * @param ambientTemperature the ambient temperature
	 * @return Rth of winding to ambient
	 */
	@Override
	double calculateRthWindingAmbient(double ambientTemperature) {

		double windingTemp = winding.temperature;
		double windingTotalWidth = getWindingsWidth();
		double emiss = 0.95;
		boolean radiationConsidered = true;
		boolean roundedSurface = winding instanceof WindingRound;

		// Forced convection is used for any non-natural type at an air speed of 0.5 or more; a NaN
		// air speed also lands here because the test is negated.
		if (th.convectionType != ThermalData.Convection.NATURAL && !(th.airSpeed < 0.5)) {
			double RfrontWinding, RbackWinding, RleftWinding, RrightWinding;
			double ALeft;
			double ARight;
			double AFrontBackWinding;
			double ASideWinding;

			// Calculate areas of faces of windings depending on the core
			double windingDimension = getWindingsWidth() + wb;
			if (core.getType() == CoreType.UI || core.getType() == CoreType.UU_MULTIGAP || core.getType() == CoreType.UU_CYLINDER_ROUND_BLOCK) {
				ALeft = 2 * (core.getWindowHeight() + 2 * core.getTParam() - hb) * core.getLParam();
				ARight = ALeft;
			} else if (core.getType() == CoreType.UU_2GAPS) { // 2GAPS core
				ALeft = (2 * core.getHParam() - hb) * core.getLParam();
				ARight = ALeft;
			} else { // SixGaps core
				ALeft = 2 * (((UUCoreSixGaps)core).getHsParam() + core.getTParam()) * core.getLParam();
				ARight = ALeft;
			}
			// Example: wb = 2, outer leg width = 10, winding width = 3, hb = 20 gives (4 + 10 + 6)
			// * 20 = 400, which is doubled on the next line to 800.
			AFrontBackWinding = ((2 * wb) + core.getOuterLegWidth() + 2 * windingTotalWidth) * hb;
			ASideWinding = ((2 * wb) + core.getLParam() + 2 * windingTotalWidth) * hb;
			AFrontBackWinding = AFrontBackWinding * 2;

			// Forced flow length: index 2 for front/back faces, index 0 for side faces
			if (th.frontExposed) {
				// The flag for the opposite face is passed with each face, so the front uses
				// backExposed and the left uses rightExposed.
				RfrontWinding = Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[2], AFrontBackWinding, th.backExposed, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, emiss);
			} else {
				RfrontWinding = th.frontNonExposedRth;
			}

			if (th.backExposed) {
				RbackWinding = Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[2], AFrontBackWinding, th.frontExposed, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, emiss);
			} else {
				RbackWinding = th.backNonExposedRth;
			}

			if (th.leftExposed) {
				RleftWinding = Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[0], ASideWinding, th.rightExposed, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, emiss);
			} else {
				RleftWinding = th.leftNonExposedRth;
			}

			if (th.rightExposed) {
				RrightWinding = Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[0], ASideWinding, th.leftExposed, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, emiss);
			} else {
				RrightWinding = th.rightNonExposedRth;
			}

			// Four resistances in parallel: four faces of 4 each combine to 1.
			return 1 / ((1 / RfrontWinding) + (1 / RbackWinding) + (1 / RleftWinding) + (1 / RrightWinding));

		} else { // Natural convection: front, back, inner and outer sides of the windings
			double RfrontWinding;
			double RbackWinding;
			double RinnersideWinding;
			double RoutersideWinding;

			// Front and back surfaces calculation. Only considered if a surface of a winding is exposed.
			if (th.frontExposed) {
				if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
					RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, hb, (2 * wb) + core.getOuterLegWidth() + 2 * windingTotalWidth, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, emiss);
				} else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
					RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, (2 * wb) + core.getOuterLegWidth() + 2 * windingTotalWidth, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, emiss);
				} else {
					RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, (2 * wb) + core.getOuterLegWidth() + 2 * windingTotalWidth, hb, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, emiss);
				}
				// Halving equals two identical faces in parallel.
				RfrontWinding = 0.5 * RfrontWinding;
			} else {
				RfrontWinding = th.frontNonExposedRth;
			}

			if (th.backExposed) {
				if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
					RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, hb, (2 * wb) + core.getOuterLegWidth() + 2 * windingTotalWidth, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, emiss);
				} else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
					RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, (2 * wb) + core.getOuterLegWidth() + 2 * windingTotalWidth, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, emiss);
				} else {
					RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, (2 * wb) + core.getOuterLegWidth() + 2 * windingTotalWidth, hb, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, emiss);
				}
				RbackWinding = 0.5 * RbackWinding;
			} else {
				RbackWinding = th.backNonExposedRth;
			}

			// Inner winding calculation. If the winding takes more than a quarter of the window width, no convection is considered.
			double windingMinRoom;
			// Example: Ww = 20 gives a threshold of 5, so a winding 6 wide gets no inner
			// convection path.
			windingMinRoom = 0.25 * core.getWwParam();

			if (windingTotalWidth < windingMinRoom) {
				if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
					// Passing !radiationConsidered (false) leaves radiation out for surfaces
					// facing into the window.
					RinnersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, core.getLParam() + (2 * wb) + 2 * windingTotalWidth, hb, windingTemp, ambientTemperature, roundedSurface, !radiationConsidered, emiss);
					RinnersideWinding = 0.5 * RinnersideWinding;
				} else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
					RinnersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, core.getLParam() + (2 * wb) + 2 * windingTotalWidth, windingTemp, ambientTemperature, roundedSurface, !radiationConsidered, emiss);
					RinnersideWinding = 0.5 * RinnersideWinding;
				} else { // Convection is considered in the upper and lower part of the window
					double RinnersideWindingRight = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, core.getLParam() + (2 * wb) + 2 * windingTotalWidth, hb, windingTemp, ambientTemperature, roundedSurface, !radiationConsidered, emiss);
					double RinnersideWindingLeft = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, core.getLParam() + (2 * wb) + 2 * windingTotalWidth, hb, windingTemp, ambientTemperature, roundedSurface, !radiationConsidered, emiss);
					// In the remaining orientation the inner surface is split into an
					// upward-facing and a downward-facing plane combined in parallel, with no
					// halving.
					RinnersideWinding = 1 / ((1 / RinnersideWindingLeft) + (1 / RinnersideWindingRight));
				}
			} else {
				// An infinite resistance makes 1/R zero, so this path drops out of the parallel
				// sum on the return line.
				RinnersideWinding = Double.POSITIVE_INFINITY; // not enough room for convection
			}

			// Outer winding calculation
			if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
				RoutersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, core.getLParam() + (2 * wb) + 2 * windingTotalWidth, hb, windingTemp, ambientTemperature, roundedSurface, !radiationConsidered, emiss);
				RoutersideWinding = 0.5 * RoutersideWinding;
			} else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
				RoutersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, core.getLParam() + (2 * wb) + 2 * windingTotalWidth, windingTemp, ambientTemperature, roundedSurface, !radiationConsidered, emiss);
				RoutersideWinding = 0.5 * RoutersideWinding;
			} else {
					double RoutersideWindingRight = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, core.getLParam() + (2 * wb) + 2 * windingTotalWidth, hb, windingTemp, ambientTemperature, roundedSurface, !radiationConsidered, emiss);
					double RoutersideWindingLeft = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, core.getLParam() + (2 * wb) + 2 * windingTotalWidth, hb, windingTemp, ambientTemperature, roundedSurface, !radiationConsidered, emiss);
					RoutersideWinding = 1 / ((1 / RoutersideWindingLeft) + (1 / RoutersideWindingRight));
			}
			return 1 / ((1 / RfrontWinding) + (1 / RbackWinding) + (1 / RinnersideWinding) + (1 / RoutersideWinding));
		}
	}

	/**
	 * Calculate the equivalent thermal resistance from winding(s) to the core
	 * faces.
	 *
	 * @param ambientTemperature the ambient temperature
	 * @return Rth of all winding to core
	 */
	@Override
	double calculateRTHCoreToWinding(double ambientTemperature) {
		double coreTemp = core.temperature;
		double windingTemp = winding.temperature;
		double windingTotalWidth = getWindingsWidth();
		double emiss = 0.95;
		// Effective emissivity between the two facing surfaces
		double emiss2 = 1 / ((1 / emiss) + ((1 / emiss) - 1));

		double RCWside;
		double RCWfront;
		double RCWback;
		double RCWtopbot;

		// Sides of the window
		if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
			// Each gap is evaluated at the hotter of the winding and core temperatures.
			RCWside = 0.5 * Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, core.getLParam(), hb * core.getLParam(), Math.max(windingTemp, coreTemp), ambientTemperature, emiss2, null);
		} else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
			RCWside = 0.5 * Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, hb, hb * core.getLParam(), Math.max(windingTemp, coreTemp), ambientTemperature, emiss2, null);
		} else {
			// For the remaining orientation, upward and downward flow in the gap are combined in
			// parallel instead of being halved here.
			double RCWside1 = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, hb, hb * core.getLParam(), Math.max(windingTemp, coreTemp), ambientTemperature, emiss2, Thermal.ConvectionFlowDirection.UP);
			double RCWside2 = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, hb, hb * core.getLParam(), Math.max(windingTemp, coreTemp), ambientTemperature, emiss2, Thermal.ConvectionFlowDirection.DOWN);

			RCWside = 1 / ((1 / RCWside1) + (1 / RCWside2));
		}
		// This second halving applies to every orientation, so the first two branches end at a
		// quarter of the single-gap value.
		RCWside = 0.5 * RCWside;

		// Front of the window
		if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
			// With HORIZONTAL orientation the front gap uses upward flow and the back gap downward
			// flow.
			RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, core.getOuterLegWidth(), hb * core.getOuterLegWidth(), Math.max(windingTemp, coreTemp), ambientTemperature, emiss2, Thermal.ConvectionFlowDirection.UP);
		} else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
			RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, hb, hb * core.getOuterLegWidth(), Math.max(windingTemp, coreTemp), ambientTemperature, emiss2, null);
		} else {
			RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, hb, wb, hb * core.getOuterLegWidth(), Math.max(windingTemp, coreTemp), ambientTemperature, emiss2, null);
		}
		RCWfront = 0.5 * RCWfront;

		// Back of the window
		if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
			RCWback = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, core.getOuterLegWidth(), hb * core.getOuterLegWidth(), Math.max(windingTemp, coreTemp), ambientTemperature, emiss2, Thermal.ConvectionFlowDirection.DOWN);
		} else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
			RCWback = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, hb, hb * core.getOuterLegWidth(), Math.max(windingTemp, coreTemp), ambientTemperature, emiss2, null);
		} else {
			RCWback = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, hb, wb, hb * core.getOuterLegWidth(), Math.max(windingTemp, coreTemp), ambientTemperature, emiss2, null);
		}
		RCWback = 0.5 * RCWback;

		// Top and bottom of the window: conduction through the air layer
		double distance = (getWindowHeight() - hb) / 2; // Distance from the limits of the core to the winding
		// If the winding width is zero the area is zero and RCWtopbot becomes infinite, removing
		// this path from the sum; if hb equals the window height the distance is zero, RCWtopbot
		// is zero and the whole result becomes 0.
		double wideness = windingTotalWidth * core.getLParam() * 4;
		// Conduction R = distance / (conductivity * area), with 0.026 as the conductivity.
		RCWtopbot = distance / (wideness * 0.026);
		// The parallel sum of the four paths is scaled by the winding's thermal correction factor.
		return winding.thermalCorrectionFactor() / ((1 / RCWside) + (1 / RCWfront) + (1 / RCWback) + (1 / RCWtopbot));
	}

	@Override
	void setWindingsLengths() {
		super.setWindingsLengths();

		// Only PhysicalConductor entries get a length, taken from the core's outer-winding length;
		// other conductor types are skipped.
		for (Conductor cond : outerWindings2) {
			if (cond instanceof PhysicalConductor) {
				PhysicalConductor pc = (PhysicalConductor)cond;
				double length = core.setOuterWindingsLength(pc);
				pc.individualLength = length;
			}
		}
	}

	/**
	 * Resets the second list of outer windings and places all windings.
	 */
	@Override
	public void placeAllWindings()

	{
		// The previous list is discarded before the superclass placement runs, so windings from an
		// earlier placement are not kept.
		outerWindings2 = new ArrayList<>();

		super.placeAllWindings();
	}

	@Override
	public List<Conductor> getOuterWindings2() {
		return outerWindings2;
	}

}
