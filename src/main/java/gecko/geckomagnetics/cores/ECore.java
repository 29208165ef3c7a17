/*
 * Models the geometry of an E core with a centre leg and two outer legs, built on the dimension
 * getters it inherits (h, w, l, wi, wm, hw, t). From those it derives the core volume, the window
 * width, turn lengths for windings on the outer legs, and text reports of the dimensions.
 * getLegsConfiguration combines these into three Leg objects and five winding sections, each with
 * its own length function, projection and air-gap reluctors. placeAirGapWindings picks a placement
 * routine by component type and adds AirGapConductor entries to that component's winding lists,
 * using the same gap reluctors and leg areas as the leg model.
 */
package gecko.geckomagnetics.cores;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import gecko.geckomagnetics.AirGap;
import gecko.geckomagnetics.CoreLeg;
import gecko.geckomagnetics.helpers.Geom;
import gecko.geckomagnetics.magcomponent.EInductor;
import gecko.geckomagnetics.magcomponent.EInductorThreePhase;
import gecko.geckomagnetics.magcomponent.ETransformer;
import gecko.geckomagnetics.magcomponent.Inductor;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.Transformer;
import gecko.geckomagnetics.windings.AirGapConductor;
import gecko.geckomagnetics.windings.Leg;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.geckomagnetics.windings.WindingSection;
import gecko.geckomagnetics.windings.WindingSectionLambda;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Implementation of an E core, which can take up to 3-phases of current excitation.
 */
public abstract class ECore extends ECoreWithRectangularCenter {

	//=== GENERAL ===//

    @Override
    public boolean useNewLeakageCalculation(){
        return true;
    }

    @Override
    Inductor createUninitializedInductor() {
        return new EInductor();
    }

    @Override
    Transformer createUninitializedTransformer() {
        return new ETransformer();
    }

    @Override
    public double calculateVolume() {

        double hw = getHwParam();
        double t = getTParam();
        double w = getWParam();
        double l = getLParam();

        double centerLegArea = getCenterGapArea();
        double sideLegArea = getSideGapSingleArea();

        // The first term covers the two yokes (t by w by l); the side term counts four outer-leg
        // pieces and the centre term two, each over the window height hw. Example: t=0.005,
        // w=0.04, l=0.02, side area 1e-4, centre area 2e-4, hw=0.01 gives 8e-6 + 4e-6 + 4e-6 =
        // 1.6e-5.
        return 2 * t * w * l + 4 * sideLegArea * hw + 2 * centerLegArea * hw;
    }

    @Override
    public String toString() {
	    // Prints the raw parameter values with no unit scaling, unlike getInformation, which
	    // multiplies by 1000 to show millimetres.
	    String coreString = "Material:  " + material.toString() + "\n\n";
	    coreString += "h     = " + dimensionFormat.format(getHParam()) + "\n";
	    coreString += "w    = " + dimensionFormat.format(getWParam()) + "\n";
	    coreString += "l      = " + dimensionFormat.format(getLParam()) + "\n";
	    coreString += "wi   = " + dimensionFormat.format(getWiParam()) + "\n";
	    coreString += "hw  = " + dimensionFormat.format(getHwParam()) + "\n";
	    for (AirGap gap : _airGaps) {
	    	coreString += "gap = " + dimensionFormat.format(gap._gapSize) + " " + gap._leg + "\n";
	    }
	    coreString += "wm = " + dimensionFormat.format(getWmParam()) + "\n";
	    coreString += "t       = " + dimensionFormat.format(getTParam()) + "\n";
	    coreString += "wl    = " + dimensionFormat.format(getOuterLegWidth()) + "\n";
	    return coreString;
    }

    /**
     * Returns a length and sets nothing. The distance from the core is the conductor x plus half
     * its winding's bounding width, added on both sides of the depth l. Example: l=0.02, x=0.001,
     * bounding width 0.002 gives a distance of 0.002 and a length of 0.024.
     */
    public double setInnerWindingsOnOuterLeg(PhysicalConductor cond) {
        double widthWithIsolation = cond.parentWinding.getBoundingWidth();
        double distanceToCore = cond.x + widthWithIsolation / 2.0;

        // Start of winding to end of winding, + l
        return getLParam() + 2 * distanceToCore;
    }
	//=== CALCULATE LENGTHS ===//

	@Override
	public double getWindowWidth() {
		// The space between inner width and mid-leg width is split between the two windows, so
		// wi=0.03 and wm=0.01 give a window width of 0.01.
		return (getWiParam() - getWmParam()) * 0.5;
	}
	@Override
	public double getCenterLegThickness() {
		// The centre leg runs the full stack depth l.
		return getLParam();
	}

    /**
     * Given a winding on the outer leg, calculate length of winding
     * looping around the top the bottom and front/back of the leg.
     * @param cond Winding.
     * @return Length
     */
	public double setOuterWindingsLengthOnOuterLeg(PhysicalConductor cond){
        double widthWithIsolation = cond.parentWinding.getBoundingWidth();
        double distanceToCore = cond.x + widthWithIsolation/2;
        // The outer leg width is half the difference between the outer width and the inner width.
        double outerLegWidth = (getWParam() - getWiParam()) / 2;
        // Two passes across the widened leg plus one pass along the widened depth. Example:
        // w=0.04, wi=0.03 gives a leg width of 0.005; with distance 0.002 and l=0.02 this is
        // 2*(0.005+0.004) + (0.02+0.004) = 0.042.
        return 2*(outerLegWidth + (2 * distanceToCore)) + (getLParam() + 2*distanceToCore);
    }


	//=== OUTPUT STRINGS ===//

	protected String airGapInfo() {
	    String airGapString = "";
	    for (AirGap gap : _airGaps) {
	        // Gap sizes are stored in metres and scaled by 1000 to print millimetres.
	        airGapString += " Air gap:                         " + airGapFormat.format(1000 * gap._gapSize) + " mm " + gap._leg + "\n";
        }
        return airGapString;
    }

	@Override
	public String getInformation() {
		// The single-core length divides l by the int value of "stackedCores" from the parameter
		// map, so that entry must be present. This is double division: a value of 2 halves l, and
		// 0 yields Infinity.
		String coreInformation = getBasicInfo()
			+ "\nDimensions (mm):\n"
            + airGapInfo()
			+ " Height:                      h = " + dimensionFormat.format(getHParam() * 1000) + "\n"
			+ " Width:                       w = " + dimensionFormat.format(getWParam() * 1000) + "\n"
			+ " Inner width:                wi = " + dimensionFormat.format(getWiParam() * 1000) + "\n"
			+ " Mid-leg width:              wm = " + dimensionFormat.format(getWmParam() * 1000) + "\n"
			+ " Window height:              hw = " + dimensionFormat.format(getHwParam() * 1000) + "\n"
			+ " Length (one core):           l = " + dimensionFormat.format(getLParam() / _parameterMap.get("stackedCores").intValue() * 1000) + "\n"
			+ " Length (total stack):        l = " + dimensionFormat.format(getLParam() * 1000) + "\n";
		return coreInformation;
	}

	//=== AIR GAPS ===//
	@Override
	public void placeAirGapWindings(MagneticComponent component) {
		// The three-phase type is tested first, so it wins over a later branch if it also matches
		// Inductor. Components that match none of the three branches get no air-gap conductors.
		if (component instanceof EInductorThreePhase) {
			setThreePhaseAirGapWindings((EInductorThreePhase)component);
		} else if (component instanceof Inductor) {
            setEInductorAirGapWindings(component);
        } else if (component instanceof Transformer) {
            setETransformerAirGapWindings(component);
        }
	}

	@Override
	public double getSideGapSingleArea(){
	    // The area of one outer leg is its width times the depth l, and the same value serves for
	    // both outer legs.
	    return getOuterLegWidth() * getLParam();
    }

	/**
	 * Each side gap adds four conductors and each centre gap adds three, all sharing that gap's y
	 * position and reluctance. They are placed at x = 0 or at the window width, depending on which
	 * window edge faces the gap. Conductors with no direction call keep the default direction of
	 * AirGapConductor.
	 */
	public void setThreePhaseAirGapWindings(EInductorThreePhase component) {
		double centreGapCoeff = getCenterGapArea();
		double sideGapCoeff = getSideGapSingleArea();

		for (ReluctorAirGap sideGap : getSideAirGapReluctors()) {
			AirGapConductor leftWindingOuter_AirGap  = new AirGapConductor(0.0, sideGap.yPosition, sideGap.reluctance,sideGapCoeff);
			AirGapConductor leftWindingInner_AirGap   = new AirGapConductor(0.0, sideGap.yPosition, sideGap.reluctance,sideGapCoeff);
			AirGapConductor rightWindingInner_AirGap = new AirGapConductor(getWindowWidth(), sideGap.yPosition, sideGap.reluctance,sideGapCoeff);
			AirGapConductor rightWindingOuter_AirGap  = new AirGapConductor(0.0, sideGap.yPosition, sideGap.reluctance,sideGapCoeff);
			leftWindingInner_AirGap.setCurrentDirectionOutOfPlane();
			rightWindingOuter_AirGap.setCurrentDirectionOutOfPlane();

			component.leftMiddleInnerR.add(leftWindingInner_AirGap);
			component.leftWindingOuter.add(leftWindingOuter_AirGap);
			component.rightMiddleInnerT.add(rightWindingInner_AirGap);
			component.rightWindingOuter.add(rightWindingOuter_AirGap);
		}

		for (ReluctorAirGap centreGap : getCenterAirGapReluctors()) {
			AirGapConductor leftMiddleCenter_AirGap = new AirGapConductor(getWindowWidth(), centreGap.yPosition, centreGap.reluctance,centreGapCoeff);
			AirGapConductor rightMiddleCenter_AirGap = new AirGapConductor(0.0, centreGap.yPosition, centreGap.reluctance,centreGapCoeff);
			AirGapConductor middleCenterCenter_AirGap = new AirGapConductor(0.0, centreGap.yPosition, centreGap.reluctance,centreGapCoeff);
			middleCenterCenter_AirGap.setCurrentDirectionIntoPlane();
			rightMiddleCenter_AirGap.setCurrentDirectionOutOfPlane();

			component.leftMiddleInnerS.add(leftMiddleCenter_AirGap);
			component.rightMiddleInnerS.add(rightMiddleCenter_AirGap);
			component.middleWindingOuter.add(middleCenterCenter_AirGap);
		}
	}

	/**
	 * Inductors and transformers go through the same general placement, so their gap conductors
	 * match.
	 */
	void setEInductorAirGapWindings(MagneticComponent component) {
	    setAirGapGeneral(component);
    }

    /**
     * Each centre gap adds one conductor at x = 0 to the outer windings and one at the window
     * width to the inner windings. Each non-null side gap adds a single conductor at x = 0 to the
     * inner windings; null entries are skipped. The coefficient passed is the cross-section area
     * of the leg the gap sits in.
     */
    void setAirGapGeneral(MagneticComponent<ECore> component) {
        double centreGapCoeff = getCenterGapArea();
        for (ReluctorAirGap centreGap : getCenterAirGapReluctors()) {

            AirGapConductor outerAirGap = new AirGapConductor(0.0, centreGap.yPosition, centreGap.reluctance,centreGapCoeff);
            component.outerWindings.add(outerAirGap);

            AirGapConductor innerCentreAirGap = new AirGapConductor(getWindowWidth(), centreGap.yPosition, centreGap.reluctance,centreGapCoeff);
            component.innerWindings.add(innerCentreAirGap);
        }

        for (ReluctorAirGap sideGap : getSideAirGapReluctors()) {
            if (sideGap != null) {
                double sideGapCoeff = getSideGapSingleArea();
                AirGapConductor innerSideAirGap = new AirGapConductor(0.0, sideGap.yPosition, sideGap.reluctance,sideGapCoeff);
                component.innerWindings.add(innerSideAirGap);
            }
        }
    }

    void setETransformerAirGapWindings(MagneticComponent<ECore> component) {
	    setAirGapGeneral(component);
    }

    double getNonScriptedAirGapYPosition() {
        // Places a gap with no scripted position at mid window height.
        return getWindowHeight() / 2;
    }

    @Override
    public List<Leg> getLegsConfiguration() {
        // Leg configuration
        Leg leftLeg = new Leg(CoreLeg.LEFT, getWindowHeight(), getOuterLegWidth(), -1);
        // The two outer legs share a width and the same final argument, and the centre leg differs
        // from them in both.
        Leg centerLeg = new Leg(CoreLeg.CENTER, getWindowHeight(), getCenterLegWidth(), 1);
        Leg rightLeg = new Leg(CoreLeg.RIGHT, getWindowHeight(), getOuterLegWidth(), -1);

        // Windings configuration
        Point2D.Double window = new Point2D.Double(getWindowWidth(), getWindowHeight());

        // Create windows
        WindingSectionLambda innerWindowLeft = WindingSectionLambda.createSingleLengthSetter("Inner Window (Left)", WindingSection.BoundaryType.INNER, this::setInnerWindingsLength, window, 1.0);
        // The two inner windows use the inner length setter with factor 1.0. The front/back
        // section uses the outer setter with factor 2.0 and is tied only to the centre leg.
        WindingSectionLambda innerWindowRight = WindingSectionLambda.createSingleLengthSetter("Inner Window (Right)", WindingSection.BoundaryType.INNER, this::setInnerWindingsLength, window, 1.0);
        WindingSectionLambda innerWindowFrontBack = WindingSectionLambda.createSingleLengthSetter("Inner Window (Front + Back)", WindingSection.BoundaryType.OUTER, this::setOuterWindingsLength, window, 2.0);
        // A turn on an outer leg is taken as twice the outer-leg length plus the inner length.
        // With the numbers above this is 2*0.042 + 0.024 = 0.108.
        Function<PhysicalConductor, Double> combSetters = pc -> setOuterWindingsLengthOnOuterLeg(pc) * 2 + setInnerWindingsOnOuterLeg(pc);
        WindingSectionLambda outerWindowLeft = WindingSectionLambda.createSingleLengthSetter("Outer Window Left (Left + Front + Back)", WindingSection.BoundaryType.OUTER, combSetters, window, 1.0);
        WindingSectionLambda outerWindowRight = WindingSectionLambda.createSingleLengthSetter("Outer Window Right (Left + Front + Back)", WindingSection.BoundaryType.OUTER, combSetters, window, 1.0);

        // Attach windings
        innerWindowLeft.setLeg(centerLeg, leftLeg);
        innerWindowRight.setLeg(centerLeg, rightLeg);

        // Front/back section is attached to the center leg only
        innerWindowFrontBack.setLeg(centerLeg, null);

        // These to the outer legs
        outerWindowLeft.setLeg(leftLeg, null);
        outerWindowRight.setLeg(rightLeg, null);

        // Projections (to attach winding area to things)
        double h = getWindowHeight() / 2;
        // Origins sit at mid window height, at plus or minus half the centre-leg width for the
        // inner windows and at plus or minus half the core width for the outer windows. The x
        // direction points outward on each side, and y is -1 on all four.
        Projection innerLeftProjection = Projection.createFromOrigin(Leg.Plane.Front, Geom.p(-getCenterLegWidth() / 2, h), Geom.p(-1,-1));
        Projection innerRightProjection = Projection.createFromOrigin(Leg.Plane.Front, Geom.p(getCenterLegWidth() / 2,h), Geom.p(+1,-1));
        Projection rightProjection = Projection.createFromOrigin(Leg.Plane.Front, Geom.p(getCoreWidth() / 2, h), Geom.p(+1,-1));
        Projection leftProjection  = Projection.createFromOrigin(Leg.Plane.Front, Geom.p(-getCoreWidth() / 2,h), Geom.p(-1,-1));

        innerWindowLeft.setProjection(innerLeftProjection);
        innerWindowRight.setProjection(innerRightProjection);
        outerWindowLeft.setProjection(leftProjection);
        outerWindowRight.setProjection(rightProjection);

        // Add air gaps to all
        Collection<ReluctorAirGap> outerGaps = getSideAirGapReluctors();
        Collection<ReluctorAirGap> centerGaps = getCenterAirGapReluctors();
        // Both outer legs get the same side-gap collection and the single-leg side area. This
        // matches the coefficients used in setAirGapGeneral.
        centerLeg.setAirgaps(centerGaps, getCenterGapArea());
        leftLeg.setAirgaps(outerGaps, getSideGapSingleArea());
        rightLeg.setAirgaps(outerGaps, getSideGapSingleArea());

        // Add area dimensions
        centerLeg.setAreaDimension(getCenterDimension());
        leftLeg.setAreaDimension(getLeftDimension());
        rightLeg.setAreaDimension(getRightDimension());

        // The returned list is immutable, and its left, centre, right order is the order callers
        // see.
        return ImmutableList.of(leftLeg, centerLeg, rightLeg);
    }

    public List<Leg> getLegsConfigurationSymmetric() {
        Point2D.Double window = new Point2D.Double(getWindowWidth(), getWindowHeight());
        // The builder models one half: leg 0 is the centre leg and leg 1 an outer column, with
        // winding section 0 inner and 1 outer. Only the centre leg gets an area dimension here.
        // The builder's own lists are returned, so the result is not wrapped as immutable.
        Leg.SectionBuilder sb = Leg.symmetricLegsInnerOuterSections(window, getCenterLegWidth() / 2, this::setInnerWindingsLength, this::setOuterWindingsLength);
        List<Leg> legs = sb.legs;

        // Add area dimensions
        legs.get(0).setAreaDimension(getCenterDimension());

        // Add airgaps
        legs.get(0).setAirgaps(getCenterAirGapReluctors(), getCenterGapArea());
        legs.get(1).setAirgaps(getSideAirGapReluctors(), getSideGapSingleArea());

        // Legs:    Center       = 0
        //          Outer Column = 1
        //
        // Section: Inner        = 0
        //          Outer        = 1
        Projection left = Projection.createFromOrigin(Leg.Plane.Front, new Point2D.Double(-getCenterLegWidth() / 2, getWindowHeight() / 2), new Point2D.Double(-1,-1));
        Projection right = Projection.createFromOrigin(Leg.Plane.Front, new Point2D.Double(getCenterLegWidth() / 2, getWindowHeight() / 2), new Point2D.Double(1,-1));
        List<WindingSection> sections = sb.sections;
        // Only the inner section gets projections, a mirrored pair on the two faces of the centre
        // leg.
        sections.get(0).setProjections(ImmutableList.of(left, right));

        // Return
        return legs;
    }

    @Override
    public Map<UniqueLeg, Double> getLinearReluctancesPerLeg() {
        // Linear reluctances come from the material permeability, and both outer legs use the same
        // side reluctance.
        return ImmutableMap.of(
                UniqueLeg.CENTER, getCenterReluctance(material.getPermeability()),
                UniqueLeg.RIGHT, getSideReluctance(material.getPermeability()),
                UniqueLeg.LEFT, getSideReluctance(material.getPermeability())
        );
    }

    Leg.LegDimension getLeftDimension() {
        double cw = getCoreWidth();
        double lw = getOuterLegWidth();
        // Centres the square section on the left outer leg. Example: core width 0.04 and leg width
        // 0.005 give a centre at (-0.04+0.005)/2 = -0.0175.
        return Leg.LegDimension.square((-cw + lw) / 2, lw, getLParam());
    }

    Leg.LegDimension getRightDimension() {
        double cw = getCoreWidth();
        double lw = getOuterLegWidth();
        // The mirror of the left dimension, so the same numbers give +0.0175.
        return Leg.LegDimension.square((+cw - lw) / 2, lw, getLParam());
    }
}
