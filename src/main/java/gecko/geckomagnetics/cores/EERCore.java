/*
 * Geometry for EER cores, which have rectangular outer legs and a round center leg of diameter wm.
 * It supplies winding lengths, areas, volume and cooling area to the shared core calculations. The
 * wxo entry read from _parameterMap drives the butterfly angle, the side-leg area and the front
 * cooling width, so it must be in the map before those are called. One turn is split between inner
 * and outer winding length by splitFactor, which is derived from l and wi.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.magcomponent.EERInductor;
import gecko.geckomagnetics.magcomponent.Inductor;
import gecko.geckomagnetics.magcomponent.Transformer;
import gecko.geckomagnetics.magcomponent.WindingCoveredLegs;
import gecko.geckomagnetics.windings.PhysicalConductor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Core class for the standard case of an EER core with a round center leg
 *
 * @see ECore
 */
public abstract class EERCore extends CoreRectWithRoundCenter implements OnlyInnerLeg, WithButterflyAngle {

	@Override
	Inductor createUninitializedInductor() {
		return new EERInductor();
	}

	@Deprecated
	@Override
	Transformer createUninitializedTransformer() {
		return null;
	}

	//--------------------------------------------------------
	// Overridden functions
	//--------------------------------------------------------

	@Override
	public double setInnerWindingsLength(PhysicalConductor cond) { //TODO watch additional angle, Maybe use circle function
		double wm = getWmParam();
		double windowWidth = getWindowWidth();
		// cond.x counts from the outer side of the window, so windowWidth - x is the distance to
		// the center leg. Adding wm/2 turns that distance into a radius from the leg's axis.
		double circleRadius = windowWidth - cond.x + wm / 2;
		// 2·atan(l/wi)/π lies between 0 and 1. For example, l = wi gives atan(1) = π/4, so
		// splitFactor is 0.5 and the inner part is half of π·r.
		double splitFactor = 2 * Math.atan(getLParam() / getWiParam()) / Math.PI;
		return Math.PI * circleRadius * splitFactor;
	}

	@Override
	public double setOuterWindingsLength(PhysicalConductor cond) {
		double wm = getWmParam();
		double circleRadius = cond.x + wm / 2;
		double splitFactor = 2 * Math.atan(getLParam() / getWiParam()) / Math.PI;
		// Takes the complementary share 1 - splitFactor of π times a radius measured from x
		// itself.
		return Math.PI * circleRadius * (1 - splitFactor);
	}

	@Override
	public Map<String, String> getRenamedParameters() {
		// LinkedHashMap keeps insertion order. The map ties the shown name dm to the internal
		// parameter wm.
		Map<String, String> returnValue = new LinkedHashMap<>();
		returnValue.put("dm", "wm");
		return returnValue;
	}

	@Override
	public double getSideGapSingleArea() {
		double louter = getLParam();
		double wxo = _parameterMap.get("wxo");
		double wi = getWiParam();
		// Other leg of a right triangle with hypotenuse wi and leg wxo. If wxo exceeds wi, the
		// square root returns NaN.
		double lInner = Math.sqrt(wi * wi - wxo * wxo);
		double w = getWParam();
		double innerAra = (lInner * w / 2) - (lInner / 4) * Math.sqrt(wi * wi - lInner * lInner) - Math.asin(lInner / wi) * wi * wi / 4;
		double rectangleArea = (louter - lInner) * (getWParam() - wxo) / 4;
		// The curved inner section plus two rectangles of (l - lInner) by (w - wxo)/4.
		return innerAra + 2 * rectangleArea;
	}

	@Override
	double getSideLegFrontCoolingWidth() {
		return (getWParam() - _parameterMap.get("wxo")) / 2;
	}

	@Override
	public double calculateVolume() {
		// Yoke thickness is half the height left over after the window, one yoke above and one
		// below.
		double thickness = (getTotalCoreHeight() - getWindowHeight()) / 2;
		double length = getLParam();
		double rectangularVol = thickness * length * getWParam();
		double centerLegArea = getCenterGapArea();
		double centerLegLength = getCenterLegLength();
		double centerVol = centerLegArea * centerLegLength;
		double sideLegVol = getSideGapSingleArea() * getWindowHeight();
		// Two yokes, two side legs over the full window height, and two center-leg halves.
		return 2 * rectangularVol + 2 * sideLegVol + 2 * centerVol;
	}

	@Override
	double getLaminatedCornerSectionArea() {
		return ((getLParam() * getOuterLegWidth()) + (getLParam() * getTParam())) / 2
			* material.getLaminationFactor();
	}

	@Override
	public double getLaminatedSideLegArea() {
		return getSideGapSingleArea();
	}

	@Override
	public String coreAbbreviationString() {
		return "EER";
	}

	@Override
	double[] getMidInnerSecAreas() {
		double t = getTParam();
		double r1 = getWiParam() / 2;
		double r2 = getWmParam() / 2;
		double wi = getWiParam();
		double l = getLParam();
		double sectionLength = r1 - r2;
		double alpha = 2 * Math.atan(l / wi);
		// Mean cross-section of a radial sector of angle alpha between radii r1 and r2:
		// alpha·t·(r1 - r2)/ln(r1/r2). This needs wi > wm so that the log is positive.
		double area = alpha * t * sectionLength / Math.log(r1 / r2);
		return new double[]{
			area * material.getLaminationFactor()
		};
	}

	@Override
	double[] getMidInnerSecLengths() {
		double outerSegLength = getWindowWidth() + getWmParam() / 2;
		return new double[]{
			outerSegLength
		};
	}

	@Override
	public double getButterflyAngle() {
		double wxo = _parameterMap.get("wxo");
		double wi = getWiParam();
		// 2·acos(wxo/wi) gives 0 when wxo = wi and π when wxo = 0. The outer winding angle below
		// therefore runs from π down to 0.
		return 2 * Math.acos(wxo / wi);
	}

	@Override
	public double getOuterWindingAngleOneSection() {
		return Math.PI - getButterflyAngle();
	}

	@Override
	public double getForceCoolingFrontBackArea(WindingCoveredLegs windingCoveredLegs) {
		// Top and bottom yoke faces of t by w each, plus both side legs' front cooling widths over
		// the window height.
		double aboveLegs = 2 * (getTParam() * getWParam());
		double sideLegs = 2 * getWindowHeight() * getSideLegFrontCoolingWidth();
		return aboveLegs + sideLegs;
	}
}
