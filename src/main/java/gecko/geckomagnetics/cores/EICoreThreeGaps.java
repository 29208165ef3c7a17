package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.AirGapType2D;
import gecko.geckomagnetics.AirGapWithYPos;
import gecko.geckomagnetics.CoreLeg;
import gecko.geckomagnetics.ICoreIPiece;

import java.awt.geom.Rectangle2D;

public class EICoreThreeGaps extends ECore implements ICoreIPiece, AllLegsSameAirGap {
	@Override
	public CoreType getType() {
		return CoreType.EI_3GAPS;
	}

	//--------------------------------------------------------
	// Overriden functions
	//--------------------------------------------------------
	@Override
	public double getWindowHeight() {
		return getHwParam() + gapSizeSG();
	}

	@Override
	public double getHParam() {
		// h is computed, not stored: hw 20 mm and t 5 mm give 25 mm.
		assertWrongParameter("h parameter");
		return getHwParam() + getTParam();
	}

	@Override
	public final double calculateVolume() {
		double t = getTParam();
		double w = getWParam();
		double l = getLParam();
		double hw = getHwParam();
		return 2 * t * w * l + 2 * getSideGapSingleArea() * hw + getCenterGapArea() * hw;
	}

	@Override
	public void initPlaceAirGaps() {
		double gapPosition = getHwParam() / 2;
		// CoreLeg.ALL makes this single entry cover center and side legs. Its size comes from the
		// gap parameter.
		_airGaps.add(new AirGapWithYPos(_parameterMap.get("gap"), CoreLeg.ALL, gapPosition));
	}

	@Override
	void initializeCentralAirgaps() {
		//fringe +- furthest to the outside of center leg, but not outside of core
		double midRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, gapSizeSG(),
			getLParam(), (getHwParam() + getTParam())/2, 0);
		// Cross-section width wm with hw as the window. The product with midRxz is scaled by the
		// constant and divided by the gap.
		double midRxy = get2DAirGapReluctance(AirGapType2D.TYPE3UNIFORM, gapSizeSG(),
			getWmParam(), getHwParam(), 0);
		double midAirGapReluctance = 1.2566370614359173e-06 * midRxz * midRxy / gapSizeSG();
		_airGapReluctors.add(new MainReluctorAirGap(midAirGapReluctance, getHwParam()+gapSizeSG()/2, gapSizeSG()));
	}

	@Override
	void initializeSideAirgaps() {
		// A gapless EI core gets no side reluctors.
		if (gapSizeSG() > 0) {
			double sideRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM, gapSizeSG(),
				getLParam(), (getHwParam()+2*getTParam())/2, 0);
			// Uses the non-uniform type 2 with outer-leg width, a height of hw + t and a window of
			// hw.
			double sideRyz = get2DAirGapReluctance(AirGapType2D.TYPE2NONUNIFORM, gapSizeSG(),
				getOuterLegWidth(), getHwParam()+getTParam(), getHwParam());
			double sideAirGapReluctance = 1.2566370614359173e-06 * sideRxz * sideRyz / gapSizeSG();
			//side gaps sit between the top of the E piece and the I piece
			_airGapReluctors.add(new SideReluctorAirGap(sideAirGapReluctance, getHwParam()+gapSizeSG()/2, gapSizeSG()));
		}
	}

	//--------------------------------------------------------
	// Overriden functions
	//--------------------------------------------------------

	@Override
	public String coreAbbreviationString() {
		return "EI";
	}

	@Override
	public int getNumberOfSideLegSections() {
		// The E piece has two side legs and one center leg.
		return 2;
	}

	@Override
	public int getNumberOfCenterLegSections() {
		return 1;
	}

	@Override
	double getCenterLegLength() {
		return getHwParam();
	}

	@Override
	public String toString() {
		String coreString = "EI-Core with equal air gaps\n";
		coreString += super.toString();
		return coreString;
	}

	@Override
	public String getInformation() {
		String coreInformation = getBasicInfo() + "\nDimensions (mm):" +
			"\n Air gap:                         " + airGapFormat.format(gapSizeSG() * 1000) +
			"\n Thickness:                   t = " + dimensionFormat.format(getTParam() * 1000) +
			"\n Width:                       w = " + dimensionFormat.format(getWParam() * 1000) +
			"\n Inner width:                wi = " + dimensionFormat.format(getWiParam() * 1000) +
			"\n Mid-leg width:              wm = " + dimensionFormat.format(getWmParam() * 1000) +
			"\n Window height:              hw = " + dimensionFormat.format(getHwParam() * 1000) +
			"\n Length (one core):           l = " + dimensionFormat.format(getLParam() / getStackParam() * 1000) +
			"\n Length (total stack):        l = " + dimensionFormat.format(getLParam() * 1000) + "\n";
		return coreInformation;
	}

	//--------------------------------------------------------
	// Other getters
	//--------------------------------------------------------

	@Override
	public Rectangle2D getIPiece() {
		return new Rectangle2D.Double(0, 0, getWParam(), getTParam());
	}

	@Override
	public double getTotalCoreHeight() {
		// Two plates plus the window, with the first gap added when it is non-zero. For example, t
		// 5, hw 20 and gap 1 mm give 31 mm.
		if (_airGaps.isEmpty() || _airGaps.get(0)._gapSize == 0)
			return 2 * getTParam() + getHwParam();
		else
			return 2 * getTParam() + _airGaps.get(0)._gapSize + getHwParam();
	}
}
