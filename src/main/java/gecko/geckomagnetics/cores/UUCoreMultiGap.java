package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGap;
import gecko.geckomagnetics.AirGapType2D;
import gecko.geckomagnetics.AirGapWithYPos;
import gecko.geckomagnetics.CoreLeg;
import gecko.geckomagnetics.IMultiAirGaps;
import gecko.geckomagnetics.magcomponent.UInductorTwoPhase;
import gecko.geckomagnetics.magcomponent.UTransformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Abstract class for Multigap Cores with the same height on both left and right
 */
public abstract class UUCoreMultiGap extends UCoreRectangular implements IMultiAirGaps {

	/**
	 * These are built by initializeAdditionalGaps and read by getSideLegLength, so that method
	 * must run first.
	 */
	private List<AirGapWithYPos> leftAirGapsSorted;

	private List<AirGapWithYPos> rightAirGapsSorted;

	@Override
	public final double calculateVolume() {
		// This is two bars t*w plus two legs hw*wl, all times depth l.
		return (2 * super.getTParam() * getWParam() + 2 * getHwParam() * getOuterLegWidth()) * getLParam();
	}

	@Override
	void initializeCentralAirgaps() {
		//do nothing!
	}

	@Override
	void initializeAdditionalGaps() {
		leftAirGapsSorted = initSortedAirGapsList(CoreLeg.LEFT);
		rightAirGapsSorted = initSortedAirGapsList(CoreLeg.RIGHT);
	}

	@Override
	public double gapSizeSG() {
		return 0;
	}

	private List<AirGapWithYPos> initSortedAirGapsList(CoreLeg coreLeg) {
		List<AirGapWithYPos> returnValue = new ArrayList<AirGapWithYPos>();
		// Every entry of _airGaps must be an AirGapWithYPos, or the cast fails. Gaps on ALL or
		// LEFT_AND_RIGHT legs are copied with this leg set, so each leg list holds only its own leg.
		for (AirGap ag : _airGaps) {
			if (ag._leg == CoreLeg.ALL || ag._leg == CoreLeg.LEFT_AND_RIGHT)
				returnValue.add(new AirGapWithYPos(ag._gapSize, coreLeg, ((AirGapWithYPos) ag)._yPos));
			if (ag._leg == coreLeg)
				returnValue.add((AirGapWithYPos) ag);
		}

		// The sort is ascending in yPos, so index 0 holds the lowest y and the last index the
		// highest.
		Collections.sort(returnValue, new Comparator<AirGapWithYPos>() {
			@Override
			public int compare(AirGapWithYPos o1, AirGapWithYPos o2) {

				if (o1._yPos < o2._yPos)
					return (-1);
				else if (o1._yPos == o2._yPos)
					return 0;
				else
					return 1;
			}
		});

		//generate map
		fillAirGapMap(returnValue);
		return returnValue;
	}

	/**
	 * This adds reluctors to _airGapReluctors, so calling it twice for the same leg adds them
	 * twice. An empty list adds nothing.
	 */
	private void fillAirGapMap(List<AirGapWithYPos> legSortedAirGaps) {
		double upperAGRel = 0;
		if (legSortedAirGaps.size() > 0) {
			AirGapWithYPos upperMostAirGap = legSortedAirGaps.get(0);

			if (legSortedAirGaps.size() == 1) {
				double gapSize = upperMostAirGap._gapSize;
				double sideRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, gapSize, getLParam(), (getHParam() - gapSize) / 2, 0);
				double sideRyz = get2DAirGapReluctance(AirGapType2D.TYPE1NONUNIFORM, gapSize, getOuterLegWidth(), (getHParam() - gapSize) / 2,
						(getHwParam() - gapSize) / 2);

				// Reluctance is mu0*Rxz*Ryz/g. A gap of size 0 gets no reluctor.
				upperAGRel = (1.2566370614359173e-06 * sideRxz * sideRyz) / upperMostAirGap._gapSize;
				if (upperMostAirGap._gapSize == 0)
					upperAGRel = 0;
				else if (upperMostAirGap._leg == CoreLeg.LEFT)
					_airGapReluctors.add(new MainReluctorAirGapLeft(upperAGRel, upperMostAirGap._yPos + getWindowHeight() / 2,
							upperMostAirGap._gapSize));
				else
					_airGapReluctors.add(new MainReluctorAirGapRight(upperAGRel, upperMostAirGap._yPos + getWindowHeight() / 2,
							upperMostAirGap._gapSize));

			} else {
				//first calculate the upper-most air gap
				upperAGRel = calculateBorderAirGapReluctance(upperMostAirGap, legSortedAirGaps.get(1), this);
				if (upperMostAirGap._leg == CoreLeg.LEFT)
					_airGapReluctors.add(new MainReluctorAirGapLeft(upperAGRel, upperMostAirGap._yPos + getWindowHeight() / 2,
							upperMostAirGap._gapSize));
				else
					_airGapReluctors.add(new MainReluctorAirGapRight(upperAGRel, upperMostAirGap._yPos + getWindowHeight() / 2,
							upperMostAirGap._gapSize));
			}

		}

		//second calculate the lower most air gap
		double lowerAGRel = 0;
		// With two or more gaps, both ends are treated as border gaps against their single
		// neighbour. Only the gaps between them use the two-sided form below.
		if (legSortedAirGaps.size() > 1) {
			AirGapWithYPos lowerMostAirGap = legSortedAirGaps.get(legSortedAirGaps.size() - 1);
			lowerAGRel = calculateBorderAirGapReluctance(lowerMostAirGap, legSortedAirGaps.get(legSortedAirGaps.size() - 2), this);
			if (lowerMostAirGap._leg == CoreLeg.LEFT)
				_airGapReluctors
				.add(new MainReluctorAirGapLeft(lowerAGRel, lowerMostAirGap._yPos + getWindowHeight() / 2, lowerMostAirGap._gapSize));
			else
				_airGapReluctors
				.add(new MainReluctorAirGapRight(lowerAGRel, lowerMostAirGap._yPos + getWindowHeight() / 2, lowerMostAirGap._gapSize));

		}

		//now all others
		for (int i = 1; i < legSortedAirGaps.size() - 1; i++) {
			AirGapWithYPos gapBefore = legSortedAirGaps.get(i - 1);
			AirGapWithYPos gapInMiddle = legSortedAirGaps.get(i);
			AirGapWithYPos gapAfter = legSortedAirGaps.get(i + 1);

			//first calculate the distances (properly)
			double upperDist = gapInMiddle._yPos - gapBefore._yPos - gapBefore._gapSize / 2 - gapInMiddle._gapSize / 2;
			// This is the clear spacing between gap edges. Example: centres 0 and 5, both of size
			// 1, give 5 - 0.5 - 0.5 = 4.
			double lowerDist = gapAfter._yPos - gapInMiddle._yPos - gapAfter._gapSize / 2 - gapInMiddle._gapSize / 2;

			//calculate values
			double midRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM_UNSYMMETRIC, gapInMiddle._gapSize, getLParam(), (upperDist), (lowerDist));
			double midRxy = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, gapInMiddle._gapSize, getOuterLegWidth(), (upperDist), (lowerDist));

			double reluctanceValue = (1.2566370614359173e-06 * midRxz * midRxy) / gapInMiddle._gapSize;
			if (gapInMiddle._leg == CoreLeg.LEFT)
				_airGapReluctors.add(new MainReluctorAirGapLeft(reluctanceValue, gapInMiddle._yPos + getWindowHeight() / 2, gapInMiddle._gapSize));
			else
				_airGapReluctors.add(new MainReluctorAirGapRight(reluctanceValue, gapInMiddle._yPos + getWindowHeight() / 2, gapInMiddle._gapSize));

		}
	}



	@Override
	double getSideLegLength() {
		double totalGapLength = 0;
		for (AirGapWithYPos l : leftAirGapsSorted)
			totalGapLength += l._gapSize * 0.5;
		for (AirGapWithYPos l : rightAirGapsSorted)
			totalGapLength += l._gapSize * 0.5;

		// Half of every gap on both legs is taken off the window height.
		return getHwParam() - totalGapLength;
	}

	@Override
	public int getNumberOfSideLegSections() {
		return 2;
	}

	@Override
	public String toString() {
		String coreString = "UU-Core with Multi Gap\n";
		coreString += "Material:  " + material.toString() + "\n\n";

		coreString += "h        = " + dimensionFormat.format(getHParam()) + "\n";
		coreString += "w       = " + dimensionFormat.format(getWParam()) + "\n";
		coreString += "l         = " + dimensionFormat.format(getLParam()) + "\n";

		coreString += "hw     = " + dimensionFormat.format(getHwParam()) + "\n";
		coreString += "ww    = " + dimensionFormat.format(getWwParam()) + "\n";

		coreString += "total number of airgaps = " + _airGaps.size() + "\n";
		coreString += "t         = " + dimensionFormat.format(super.getTParam()) + "\n";
		coreString += "wl      = " + dimensionFormat.format(getOuterLegWidth()) + "\n";

		return coreString;
	}

	@Override
	public String getInformation() {

		String coreInformation = getBasicInfo() + "\nDimensions (mm):\n";
		coreInformation += " Total number of airgaps =        " + _airGaps.size() + "\n";
		coreInformation += " Height:                      h = " + dimensionFormat.format(getHParam() * 1e3) + "\n";
		coreInformation += " Width:                       w = " + dimensionFormat.format(getWParam() * 1e3) + "\n";
		coreInformation += " Window height:              hw = " + dimensionFormat.format(getHwParam() * 1e3) + "\n";
		coreInformation += " Window width:               ww = " + dimensionFormat.format(getWwParam() * 1e3) + "\n";
		coreInformation += " Length (one core):           l = " + dimensionFormat.format(getLParam() / getStackParam() * 1e3) + "\n";
		coreInformation += " Length (total stack):        l = " + dimensionFormat.format(getLParam() * 1e3) + "\n";

		for (AirGap gap : _airGaps) {
			coreInformation += " " + gap.toString() + "\n";
		}
		return (coreInformation);
	}

	/**
	 * Calculates the Reluctance of air gap nearest to the border (tl or bl) of
	 * the core
	 * 
	 * @param upperMostAirGap
	 *            the air gap nearest to the border
	 * @param nextAirGap
	 *            the neighbouring air gap on the same leg
	 * @param core
	 *            the UU core
	 * @return Reluctance of air gap
	 */
	public static double calculateBorderAirGapReluctance(AirGapWithYPos upperMostAirGap, AirGapWithYPos nextAirGap, CoreRect core) {
		double yPos = upperMostAirGap._yPos;
		double gapSize = upperMostAirGap._gapSize;
		// This is the distance from the gap's edge to the bar on the side away from nextAirGap.
		// Example: hw=20, yPos=-9.5, g=1 with the next gap above gives 0, so the gap touches the bar.
		double distToUpperBar = nextAirGap._yPos > yPos ? core.getHwParam() / 2 + yPos - upperMostAirGap._gapSize / 2
				: core.getHwParam() / 2 - yPos - upperMostAirGap._gapSize / 2;
		double gap = upperMostAirGap._gapSize;

		if (gap == 0)
			return 0;

		//air gap to next on the same side
		double distToNextAirGap = Math.abs(yPos - nextAirGap._yPos) - gapSize / 2 - nextAirGap._gapSize / 2;
		double midRxz2 = core.get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, gapSize, core.getLParam(), core.getTParam() + distToNextAirGap, 0);
		double midRxy2 = 0;

		// A gap closer to the bar than its own size uses the bar-adjacent type 2 field.
		if (distToUpperBar < gap) {
			//near bar, use type 2
			midRxy2 = core.get2DAirGapReluctance(AirGapType2D.TYPE2UNIFORM, gap, core.getOuterLegWidth(), distToNextAirGap, 0);
		} else //use type1 normal
			midRxy2 = core.get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, gap, core.getOuterLegWidth(), distToNextAirGap, 0);

		return (1.2566370614359173e-06 * midRxz2 * midRxy2) / gap;

	}

	@Override
	public double getWindowHeight() {
		return getHwParam();
	}

	@Override
	public double getTotalCoreHeight() {
		return getHParam();
	}

	public void placeAirGapWindingsUTransformer(UTransformer component) {
		System.err.println("todo: implement this correct!");
	}

	void placeAirGapWindingTwoPhaseInductor(UInductorTwoPhase component) {
		System.err.println("todo: implment this correct!");
	}
}
