/*
 * Models a rectangular core whose centre leg is round, or a ring when a subclass supplies a hole
 * diameter, so the centre areas are disc or annulus areas. The centre gap reluctance includes a
 * Snelling fringing correction. The gap reluctors become air-gap conductors in the component's
 * winding lists and are attached to the legs built for the winding layout.
 */
package gecko.geckomagnetics.cores;

import com.google.common.collect.ImmutableList;

import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.windings.AirGapConductor;
import gecko.geckomagnetics.windings.Leg;
import gecko.geckomagnetics.windings.WindingSection;

import java.awt.geom.Point2D;
import java.util.List;

public abstract class CoreRectWithRoundCenter extends CoreRectWithCenter {
	@Override
	public final double getLaminatedCenterLegArea() {
		return getCenterGapArea() * material.getLaminationFactor();
	}

	@Override
	public final double getLaminatedCrossSectionalArea() {
		return getLaminatedCenterLegArea();
	}

	@Override
	public final double getWindowWidth() {
		return 0.5 * (getWiParam() - getWmParam());
	}

	/**
	 * Zero gives a solid centre leg; overriding it turns every centre area into an annulus.
	 */
	double getInnerHoleDiameter() {
		return 0.0;
	}

	@Override
	void initializeCentralAirgaps() {
		double r = 0.5 * getWmParam();
		double ri = 0.5 * getInnerHoleDiameter();
		double lg = gapSizeSG();
		double ba = getWindowWidth();

		//effective area of gap in 'between' legs according to Snelling
		double additionalRadius = (0.241 + (1.0 / Math.PI) * Math.log(ba / lg)) * lg;
		double A_GapSnelling = Math.PI * (r + additionalRadius) * (r + additionalRadius);
		//1.2566370614359173e-06 is the vacuum permeability
		double Rairgap = lg / (1.2566370614359173e-06 * A_GapSnelling - 1.2566370614359173e-06 * (ri * ri * Math.PI));

		_airGapReluctors.add(new MainReluctorAirGap(Rairgap, getWindowHeight() / 2.0, gapSizeSG()));
	}

	@Override
	public final void placeAirGapWindings(MagneticComponent component) {
		//split over outer and inner side

		double centreGapCoeff = getCenterGapArea();
		for (ReluctorAirGap centreGap : getCenterAirGapReluctors()) {
			// Each centre gap is added twice, at x = 0 among the outer windings and at the window
			// width among the inner windings, both with the full centre area.
			AirGapConductor outerAirGap = new AirGapConductor(0, centreGap.yPosition, centreGap.reluctance, centreGapCoeff);
			component.outerWindings.add(outerAirGap);

			AirGapConductor innerCentreAirGap = new AirGapConductor(getWindowWidth(), centreGap.yPosition, centreGap.reluctance, centreGapCoeff);
			component.innerWindings.add(innerCentreAirGap);
		}

		for (ReluctorAirGap sideGap : getSideAirGapReluctors()) {

			double sideGapCoeff = getSideGapSingleArea();
			// Side gaps go only to the inner windings and carry the area of a single side leg.
			AirGapConductor innerSideAirGap = new AirGapConductor(0, sideGap.yPosition, sideGap.reluctance, sideGapCoeff);
			component.innerWindings.add(innerSideAirGap);
		}
	}


	@Override
	public final double getCenterGapArea() {
		double radius = getWmParam() * 0.5;
		double holeRadius = 0.5 * getInnerHoleDiameter();
		// With the default zero hole this is πr², so wm = 20 mm gives about 314 mm².
		return Math.PI * (radius * radius - holeRadius * holeRadius);
	}

	public final double getWimParam() {
		return _parameterMap.get("wim");
	}


	@Override
	public List<Leg> getLegsConfiguration() {
		Point2D.Double window = new Point2D.Double(getWindowWidth(), getWindowHeight());
		Leg.SectionBuilder sb = Leg.symmetricLegsInnerOuterSections(window, getCenterLegWidth() / 2.0,
			this::setInnerWindingsLength, this::setOuterWindingsLength);
		List<Leg> legs = sb.legs;

		//Main center leg & airgap
		legs.get(0).setAreaDimension(getCenterDimension());
		legs.get(0).setAirgaps(getCenterAirGapReluctors(), getCenterGapArea());

		legs.get(1).setAirgaps(getSideAirGapReluctors(), getSideGapSingleArea());

		//now prepare wire projections
		Projection left = Projection.createFromOrigin(Leg.Plane.Front,
			new Point2D.Double(-getCenterLegWidth() / 2.0, getWindowHeight() / 2.0),
			new Point2D.Double(-1.0, -1.0));
		Projection right = Projection.createFromOrigin(Leg.Plane.Front,
			new Point2D.Double(getCenterLegWidth() / 2.0, getWindowHeight() / 2.0),
			new Point2D.Double(1.0, -1.0));
		List<WindingSection> sections = sb.sections;
		// The first winding section gets two front-plane projections that start at the top corners
		// of the centre leg and run outward and down.
		sections.get(0).setProjections(ImmutableList.of(left, right));
		return legs;
	}

	@Override
	Leg.LegDimension getCenterDimension() {
		return Leg.LegDimension.round(0, getCenterLegWidth()/2.0);
	}
}
