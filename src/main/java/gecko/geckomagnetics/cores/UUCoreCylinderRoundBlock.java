/*
 * Models a UU core whose two legs are round cylinders of diameter l, each split into nCyl sections
 * of height hs separated by middle gaps, with a top gap gap1 and bottom gap gap2 between the legs
 * and the two end blocks of thickness t. Every dimension is read from _parameterMap by key, so
 * heights, volume, window size and gap data all derive from the same entries. Air gaps exist in
 * two forms: initPlaceAirGaps builds AirGapWithYPos entries centred on the core's mid-height,
 * while initializeAdditionalGaps adds left/right reluctor pairs whose positions are measured from
 * the window bottom.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGap;
import gecko.geckomagnetics.AirGapType2D;
import gecko.geckomagnetics.AirGapWithYPos;
import gecko.geckomagnetics.CoreLeg;
import gecko.geckomagnetics.IMultiAirGaps;
import gecko.geckomagnetics.windings.PhysicalConductor;

import java.util.ArrayList;
import java.util.List;

/**
 * UU type Core with cylindric, round shape legs
 */
public class UUCoreCylinderRoundBlock extends UCore implements IMultiAirGaps, AllLegsSameAirGap {

	@Override
	public double getHParam() {
		assertWrongParameter("h parameter");
		// Legs plus middle gaps, both outer gaps and both blocks; e.g. nCyl=3, hs=10, mgap=1,
		// gap1=gap2=0.5, t=5 gives 30+2+1+10=43.
		return getNumCylParam() * getHsParam() + (getNumCylParam() - 1) * getMgapParam() + getGap1() + getGap2() + 2 * getTParam();
	}

	@Override
	public double getOuterLegWidth() {
		return _parameterMap.get("l");
	}

	@Override
	public CoreType getType() {
		return CoreType.UU_CYLINDER_ROUND_BLOCK;
	}

	@Override
	public double getWindowWidth() {
		// The leg diameter l takes the place of a leg width on each side.
		return getWParam() - 2 * getLParam();
	}

	@Override
	public final double calculateVolume() {
		// Two end blocks w*l*t plus two legs of nCyl circular sections (area pi*l²/4) of height
		// hs; gap volume is not counted.
		return 2 * (getWParam() * getLParam() * super.getTParam() + (getLParam() * getLParam() / 4 * Math.PI) * getNumCylParam() * getHsParam());
	}

	@Override
	void initializeCentralAirgaps() {
		// do nothing
	}

	@Override
	public String coreAbbreviationString() {
		return "UU-cyl";
	}

	@Override
	public double getCenterGapArea() {
		// Legs are round, so the flux area is the circle of diameter l.
		double radius = getLParam() / 2.0;
		return Math.PI * radius * radius;
	}

	@Override
	void initializeAdditionalGaps() {

		// Unlike the bottom and middle branches, this one also runs for a zero gap, so the top
		// pair is always added and carries reluctance 0.
		if (getGap1() >= 0) {
			// top air gap reluctor
			double sideRxz1 = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, getGap1(), getLParam(), (getHsParam() + super.getTParam()) / 2, 0);
			// Each sigma is the 2D reluctance divided by the uniform-field value gap/(c*l), a
			// correction factor later multiplied onto the plain circular-area reluctance.
			double sideSigmax1 = sideRxz1 / (getGap1() / (1.2566370614359173e-06 * getLParam()));

			double sideRyz1 = get2DAirGapReluctance(AirGapType2D.TYPE2UNIFORM, getGap1(), getOuterLegWidth(), getHsParam(), 0);
			double sideSigmay1 = sideRyz1 / (getGap1() / (1.2566370614359173e-06 * getLParam()));

			double sideAirGapReluctance1 = getGap1() / (1.2566370614359173e-06 * getCenterGapArea()) * sideSigmax1 * sideSigmay1;
			// With gap1 zero the sigma divisions above divide by zero, so the result is forced to
			// 0 here.
			if (getGap1() == 0)
				sideAirGapReluctance1 = 0.0;

			// Top gap position from the window bottom: bottom gap, all cylinder sections and all
			// middle gaps below it.
			double upperGapY = getGap1() + (getNumberOfMiddleGaps()) * getMgapParam() + getNumCylParam() * getHsParam() + getGap2();
			_airGapReluctors.add(new MainReluctorAirGapLeft(sideAirGapReluctance1, upperGapY, getGap1()));
			_airGapReluctors.add(new MainReluctorAirGapRight(sideAirGapReluctance1, upperGapY, getGap1()));
		}

		// Bottom air gap reluctor
		if (getGap2() > 0) {
			// Same fringing correction as the top gap, applied to gap2.
			double sideRxz2 = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, getGap2(), getLParam(), (getHsParam() + super.getTParam()) / 2, 0);
			double sideSigmax2 = sideRxz2 / (getGap2() / (1.2566370614359173e-06 * getLParam()));

			double sideRyz2 = get2DAirGapReluctance(AirGapType2D.TYPE2UNIFORM, getGap2(), getOuterLegWidth(), getHsParam(), 0);
			double sideSigmay2 = sideRyz2 / (getGap2() / (1.2566370614359173e-06 * getLParam()));

			double sideAirGapReluctance2 = getGap2() / (1.2566370614359173e-06 * getCenterGapArea()) * sideSigmax2 * sideSigmay2;
			if (getGap2() == 0)
				sideAirGapReluctance2 = 0.0; // set side air gap = 0 in this
												// case

			_airGapReluctors.add(new MainReluctorAirGapLeft(sideAirGapReluctance2, 0.0, getGap2()));
			// The bottom pair sits at y=0, the window bottom.
			_airGapReluctors.add(new MainReluctorAirGapRight(sideAirGapReluctance2, 0.0, getGap2()));
		}

		// mid-air-gap reluctor
		if (getMgapParam() > 0) {
			// One reluctance is computed and shared by every middle gap, since all have size mgap
			// and neighbouring sections of height hs.
			double Rr = get2DAirGapReluctance(AirGapType2D.TYPE4, getMgapParam(), getLParam(), getHsParam(), 0);
			double sigmar = Rr / (getMgapParam() / (1.2566370614359173e-06 * getLParam() / 2));
			// The sigma factor is applied squared here, on the plain reluctance of the circular
			// leg area.
			double middleAirGapReluctance = (sigmar * sigmar * (getMgapParam()) / (1.2566370614359173e-06 * getLParam() * getLParam() / 4 * Math.PI));

			double y_deltagap = getHsParam() + getMgapParam(); // distance between
																// two gaps
			double y_firstgap = getGap2() + getHsParam() + getMgapParam() / 2;
			// Gap centres are hs+mgap apart; e.g. gap2=0.5, hs=10, mgap=1 puts them at 11.0, 22.0,
			// and so on.
			for (int v = 0; v < getNumberOfMiddleGaps(); v++) {
				double y_coordinate = y_firstgap + v * y_deltagap;
				_airGapReluctors.add(new MainReluctorAirGapLeft(middleAirGapReluctance, y_coordinate, getMgapParam()));
				_airGapReluctors.add(new MainReluctorAirGapRight(middleAirGapReluctance, y_coordinate, getMgapParam()));
			}
		}

	}

	@Override
	double getSideLegLength() {
		// Only the cylinder sections count as leg length; gaps are excluded.
		return getNumCylParam() * getHsParam();

	}

	@Override
	public int getNumberOfSideLegSections() {
		return 2;
	}

	@Override
	double getLaminatedCornerSectionArea() {
		// Scaled by the material lamination factor.
		return getLParam() * (getLParam() * Math.PI / 4 + super.getTParam()) / 2 * material.getLaminationFactor();
	}

	@Override
	public void initPlaceAirGaps() {
		double gap1 = _parameterMap.get("gap1");
		double gap2 = _parameterMap.get("gap2");
		double mgap = _parameterMap.get("mgap");
		double nCyl = _parameterMap.get("nCyl");
		double hs = getHsParam();
		double t = getTParam();
		// nCyl is passed as the raw map value, not the truncated int from getNumCylParam.
		_airGaps = createAirGaps(gap1, mgap, gap2, nCyl, hs, t);
	}

	/**
	 * Convenience method for {@link #initPlaceAirGaps()}
	 * 
	 * @param gap1
	 *            top/outside top air gap width
	 * @param mgap
	 *            middle gap
	 * @param gap2
	 *            bottom air gap width
	 * @param nCyl
	 *            number of cylinders
	 * @param hs
	 *            window section height
	 * @param t
	 *            outer leg thickness
	 * @return a created list of air gaps for all parameters
	 */
	public static List<AirGap> createAirGaps(double gap1, double mgap, double gap2, double nCyl, double hs, double t) {
		double totalCoreHeight = nCyl * hs + (nCyl - 1) * mgap + gap1 + gap2 + 2 * t;
		List<AirGap> airGaps = new ArrayList<>();
		// Centre of the top gap in a frame whose origin is the core's mid-height, so the list runs
		// from top to bottom.
		double starty = totalCoreHeight / 2 - t - gap1 / 2;
		airGaps.add(new AirGapWithYPos(gap1, CoreLeg.ALL, starty));
		// Moves from the top gap's centre to its lower edge plus mgap/2, so the first loop step
		// lands on the first middle gap's centre.
		starty += -gap1 / 2 + mgap / 2;
		// Adds one middle gap per cylinder after the first; e.g. nCyl=2, hs=10, mgap=1,
		// gap1=gap2=0.5, t=5 gives H=32, top gap at 10.75, middle gap at 11.0-11=0, bottom gap at
		// -10.75.
		for (int i = 1; i < nCyl; i++) {
			starty -= hs + mgap;
			airGaps.add(new AirGapWithYPos(mgap, CoreLeg.ALL, starty));

		}
		// The bottom gap is placed from the lower edge rather than by stepping, so it ends
		// symmetric to the top one.
		double endy = -totalCoreHeight / 2 + t + gap2 / 2;
		airGaps.add(new AirGapWithYPos(gap2, CoreLeg.ALL, endy));

		return airGaps;
	}

	@Override
	public String toString() {
		String coreString = "UU-Core Cylinder + Round block\n";
		coreString += "Material:  " + material.toString() + "\n\n";

		coreString += "h          = " + dimensionFormat.format(getHParam()) + "\n";
		coreString += "w          = " + dimensionFormat.format(getWParam()) + "\n";
		coreString += "l            = " + dimensionFormat.format(getLParam()) + "\n";

		coreString += "gap1   = " + dimensionFormat.format(getGap1()) + "\n";
		coreString += "gap2   = " + dimensionFormat.format(getGap2()) + "\n";
		coreString += "mgap   = " + dimensionFormat.format(getMgapParam()) + "\n";
		coreString += "nCyl   = " + getNumCylParam() + "\n";
		coreString += "t            = " + dimensionFormat.format(super.getTParam()) + "\n"; // internal
																							// t,
		coreString += "wl         = " + dimensionFormat.format(getOuterLegWidth()) + "\n";

		return coreString;
	}

	@Override
	public String checkCoreDimensions() {
		// Checks stop at the first failure and return its message; an empty string means every
		// check passed.
		String superTest = super.checkCoreDimensions();
		if (!superTest.isEmpty()) {
			return superTest;
		}

		if (getGap1() < 0 || getHsParam() <= 0) {
			return ("Core dimensions must be non-zero and positive!");
		}
		if (getGap1() > 0.5 * getHsParam()) {
			return ("Air gap size (" + getGap1() + ") cannot be larger than 50% of the window core section height (" + getHsParam() + ")!");
		}

		if (getGap2() < 0) {
			return ("Airgap dimensions must be non-zero and positive!");
		}
		if (getGap2() > 0.5 * getHsParam()) {
			return ("Air gap size (" + getGap2() + ") cannot be larger than 50% of the window core section height (" + getHsParam() + ")!");
		}

		// The total middle gap length is limited against all cylinder sections; e.g. nCyl=3, hs=10
		// allows mgap up to 7.5.
		if (getNumberOfMiddleGaps() * getMgapParam() > 0.5 * getNumCylParam() * getHsParam()) {
			return ("Sum of all middle air gaps (" + (getNumberOfMiddleGaps() * getMgapParam()) + ") cannot be larger than 50% of the window core section height ("
					+ getHsParam() + ")!");
		}

		return "";
	}

	@Override
	public String getInformation() {

		// Lengths are stored in metres and scaled by 1e3 to print millimetres.
		String coreInformation = getBasicInfo() + "\nDimensions (mm):\n";
		coreInformation += " Top air gap:                     " + airGapFormat.format(getGap1() * 1e3) + "\n";
		coreInformation += " Bottom air gap:                  " + airGapFormat.format(getGap2() * 1e3) + "\n";
		coreInformation += " Middle air gap:                  " + airGapFormat.format(getMgapParam() * 1e3) + "\n";
		coreInformation += " Number of cylinders:             " + getNumCylParam() + "\n";
		coreInformation += " Number of middle air gaps:       " + getNumberOfMiddleGaps() + "\n";
		coreInformation += " Thickness:                   t = " + dimensionFormat.format(super.getTParam() * 1e3) + "\n";
		coreInformation += " Width:                       w = " + dimensionFormat.format(getWParam() * 1e3) + "\n";
		coreInformation += " Window sec. height:         hs = " + dimensionFormat.format(getHsParam() * 1e3) + "\n";
		coreInformation += " Length (one core):           l = " + dimensionFormat.format(getLParam() * 1e3) + "\n";
		coreInformation += " Length (total stack):        l = " + dimensionFormat.format(getLParam() * 1e3) + "\n";

		return (coreInformation);
	}

	@Override
	public double setInnerWindingsLength(PhysicalConductor cond) {
		final double HALF_WARNING = 0.5;

		double windowWidthRound = getWParam() - 2 * getLParam(); // inner window
																	// width
		double widthWithIsolation = cond.parentWinding.getBoundingWidth();

		// Distance from the round leg to the conductor's outer edge, measured from the window side
		// opposite x; on the second leg x is measured from the leg itself.
		double distToCore = windowWidthRound - cond.x + widthWithIsolation / 2;
		if (cond.onSecondLeg) {
			distToCore = (cond.x + widthWithIsolation / 2);
		}

		// Turn diameter around the round leg: leg diameter plus twice the conductor distance.
		double diameter = getLParam() + 2 * distToCore;

		// One eighth of the circumference; e.g. l=10, distance 2 gives d=14 and about 5.50.
		return 0.125 * Math.PI * diameter;
	}

	@Override
	public double setOuterWindingsLength(PhysicalConductor cond) {
		final double HALF_WARNING = 0.5;

		double widthWithIsolation = cond.parentWinding.getBoundingWidth();

		double distToCore = cond.x + widthWithIsolation / 2;

		double diameter = getLParam() + 2 * distToCore;

		// Three eighths of the circumference, so an inner and outer part together cover half a
		// turn; e.g. d=14 gives about 16.49.
		return 0.375 * Math.PI * diameter;
	}

	@Override
	public double getWindowHeight() {
		// Same as the total core height minus both end blocks.
		return getNumCylParam() * getHsParam() + (getNumCylParam() - 1) * getMgapParam() + getGap1() + getGap2();
	}

	@Override
	public double getTotalCoreHeight() {
		// Same sum as getHParam, without its parameter check.
		return getNumCylParam() * getHsParam() + (getNumCylParam() - 1) * getMgapParam() + getGap1()
				+ getGap2() + 2 * getTParam();
	}

	public double getHsParam() {
		return _parameterMap.get("hs");
	}

	public int getNumCylParam() {
		// intValue truncates, so a fractional nCyl counts as the whole part only.
		return ((_parameterMap.get("nCyl")).intValue());
	}

	/**
	 * @return Returns the number of middle air gaps (number of cylinders - 1, at least 0)
	 */
	public int getNumberOfMiddleGaps() {
		// Clamped at zero so nCyl of 0 yields no middle gaps rather than -1.
		return (Math.max(0, getNumCylParam() - 1));
	}

	/**
	 * @return Returns the top air gap
	 */
	public double getGap1() {
		return _parameterMap.get("gap1");
	}

	/**
	 * @return Returns the bottom air gap
	 */
	public double getGap2() {
		return _parameterMap.get("gap2");
	}

}
