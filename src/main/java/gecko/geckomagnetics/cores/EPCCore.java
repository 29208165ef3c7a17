package gecko.geckomagnetics.cores;

import com.google.common.collect.ImmutableList;

import gecko.geckomagnetics.AirGapType2D;
import gecko.geckomagnetics.CoreLeg;
import gecko.geckomagnetics.helpers.Geom;
import gecko.geckomagnetics.magcomponent.EPCInductor;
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

/**
 * EPC is the core with the square center leg. Fields from superclass (hwParam, wMParam, wMimParam, wpParam) has new
 * meaning in thisclass.
 * <p>
 * <ul><li> hwParam - it is no more the whole window height, but whole height divided by Two, as for EP core</li><li>wpParam
 * - is the half of window height above the center leg</li><li>wMParam is the edge of square cross-section of the center leg</li><li> wMimParam && wiParam - defines the outer diameter of the windings (minimum && maximum)</li></ul>
 * <pre>{@code
 *
 *             _              __|wp|__
 *            | |             /     \  _       _
 *            | |        ____________  |       |
 *           |   |      /            \          |hwParam
 *          |     |    /              \ |    _ |
 *          |     |   |       | |       |      ------
 *         |       |  |       |L|       |       wp
 *         |       |  |       | |       |      ------
 *         |       |  |       | |    *  |         |
 *         |       |                            |  |
 *          |     |  -------------------  _     |  |
 *          |     |                        wiParam|
 *           |   |                             |  |
 *           |   |   ---------------------  _  |  |
 *            | |          wmParam            ----
 *            | |                             wimParam
 *            | |   -----------------------  _ |
 *            _  __  --------------------------  hParam
 * |_____|  | |                               |  |
 * |___wParam___|                           _|_  |
 * </p>
 * <img src="doc-files/EPCCore.svg">
 */
public abstract class EPCCore extends CoreRectWithCenter implements OnlyInnerLeg {

    /**
     * Parameter of the EPC core
     *
     * @return thickness of the center leg - notation lm
     */
    public final double getCenterLegThickness() {
        return _parameterMap.get("lm");
    }

    /**
     * Parameter of the EPC core
     *
     * @return minimum inner width of the window - notation wim
     */
    public final double getWimParam() {
        return _parameterMap.get("wim");
    }

    /**
     * Parameter of the EPC core
     *
     * @return maximum inner width of the window - notation wix
     */
    @Override
    public final double getWiParam() {
        return _parameterMap.get("wix");
    }

    /**
     * Returns hwParam, which is already half the window height. The one-gap subclass subtracts
     * half the gap from this value.
     */
    @Override
    public double getCenterLegLength() {
        return getHwParam();
    }

    /**
     * {@inheritDoc}
     * For the EPC core there is a single section: t times l times lamination factor.
     * Area returned in m^2
     *
     * @return mid-leg section area
     */
    @Override
    public final double[] getMidInnerSecAreas() {
        // There is only one section here, so the array has length one. The EP core returns three,
        // so callers must not assume a fixed length.
        return new double[]{getTParam() * getLParam() * material.getLaminationFactor()};
    }

    /**
     * {@inheritDoc}
     * For the EPC core there is a single section, a quarter of the sum of minimum and maximum inner width.
     * Length returned in m
     *
     * @return mid-leg section length
     */
    @Override
    public final double[] getMidInnerSecLengths() {
        // This is half the mean of the two inner widths. With wix = 20 mm and wim = 12 mm the
        // length is 0.25 * 32 = 8 mm.
        return new double[]{0.25 * (getWiParam() + getWimParam())};
    }

    @Override
    public final double calculateRthWinding(MagneticComponent component) {
        double hb = component.hb;
        double lm = getCenterLegThickness();
        // With hb = 10 mm, wm = 10 mm and lm = 4 mm the area is 10 * (12 + 12.57) = 245.7 mm². A
        // zero hb or zero lambda divides by zero in the return.
        double Awindings = hb * (2 * (getWmParam() - lm) + Math.PI * lm); // Area with two circle with diameter
        // equal to mid leg width and two squares - lenght equal to hb, width equal to mid leg width added half mid
        // leg
        return component.getWindingsWidth() / (Awindings * component.winding.material.lambda);
    }

    @Override
    public String getInformation() {
        // All dimensions are stored in metres and multiplied by 1e3 for millimetre output. The dm
        // label prints the wm parameter.
        String coreInformation = getBasicInfo() + "\nDimensions (mm):\n" +
                " Air gap:                         " + airGapFormat.format(gapSizeSG() * 1e3)
                + "\n" +
                " Height:                      h = " + dimensionFormat.format(getHParam() * 1e3)
                + "\n" +
                " Width:                       w = " + dimensionFormat.format(getWParam() * 1e3)
                + "\n" +
                " Minimum inner width:       wim = " + dimensionFormat.format(getWimParam() * 1e3)
                + "\n" +
                " Maximum inner width:       wix = " + dimensionFormat.format(getWiParam() * 1e3)
                + "\n" +
                " Mid-leg diameter:           dm = " + dimensionFormat.format(getWmParam() * 1e3)
                + "\n" +
                " Window height:              hw = " + dimensionFormat.format(getHwParam() * 1e3)
                + "\n" +
                " Length:                      l = " + dimensionFormat.format(getLParam() * 1e3)
                + "\n" +
                " Mid-leg thickness:          lm = " + dimensionFormat.format(getCenterLegThickness() * 1e3)
                + "\n"
                ;
        return coreInformation;
    }

    /**
     * For the EPC core the mid-leg cross-section is a lm x wm rectangle with rounded ends.
     * Area returned in m^2
     *
     * @return mid-leg cross-sectional area
     */
    @Override
    public final double getCenterGapArea() {
        double lm = getCenterLegThickness();
        double wm = getWmParam();
        // This equals lm * (wm - lm) plus one full disc of diameter lm, which is the two rounded
        // ends together. With lm = 4 mm and wm = 10 mm it gives 24 + 12.57 = 36.57 mm².
        double area =  lm * wm - lm * lm + 0.25 * Math.PI * lm * lm ;

        return area;
    }

    /**
     * Cross-sectional area of a single side leg.
     * Area returned in m^2
     *
     * @return side leg area
     */
    @Override
    public final double getSideGapSingleArea() {
        double lm = getCenterLegThickness();
        double w = getWParam();
        double wix = getWiParam();
        double wim = getWimParam();
        double l = getLParam();

        // With l = 20, w = 30, wim = 12, wix = 20 and lm = 4 (mm) this gives 180 - 8 - 50.27 =
        // 121.73 mm². No lower bound is applied to the result.
        double area = 0.5 * l * (w-wim) - 0.25* lm * (wix-wim)-0.25 * Math.PI * (wix-wim)*(wix-wim);
        return area;
    }

    /**
     * @return full mid-core section together with all gaps
     */
    @Override
    public final double getLaminatedCenterLegArea() {
        // getLaminatedCrossSectionalArea reuses this value, so the core cross-section is taken
        // from the center leg, not the side legs.
        return getCenterGapArea() * material.getLaminationFactor();
    }

    /**
     * Value returned as cross-sectional area
     * @return from center leg
     */
    @Override
    public final double getLaminatedCrossSectionalArea(){
        return  getLaminatedCenterLegArea();
    }

    /**
     * @return laminated area of a single side leg
     */
    @Override
    public final double getLaminatedSideLegArea() {
        return getSideGapSingleArea() * material.getLaminationFactor();
    }

    @Override
    public final double getCornerSectionLength() {
        double w = getWParam();
        double wix = getWiParam();
        double wim = getWimParam();
        double h = getHParam();
        double hw = getHwParam();
        // With w = 30, wim = 12, wix = 20, h = 15 and hw = 10 (mm) the length is π/8 * (7 + 5) =
        // 4.71 mm.
        double le = 0.125 * Math.PI *(0.25*(2*w-wim-wix) + (h-hw));

        return le;
    }

    @Override
    public final double getLaminatedCornerSectionArea(){
        double w = getWParam();
        double wix = getWiParam();
        double wim = getWimParam();
        double h = getHParam();
        double hw = getHwParam();
        double l = getLParam();
        double lm = getCenterLegThickness();
        // The bracket is 0.5 * l * (h - hw) plus the same expression as getSideGapSingleArea, so
        // the result is the mean of the two before lamination. Change both methods together.
        double area = 0.5 * (0.5 * l  *(h-hw) + 0.5 * l * (w-wim) - 0.25 * lm * (wix-wim) -0.25 *  Math.PI
                * (wix-wim)*(wix-wim)) ;
        return area*material.getLaminationFactor();
    }

    @Override
    public double calculateVolume() {
        double hw = getHwParam();
        double t = getTParam();
        double w = getWParam();
        double l = getLParam();
        double centerLegArea = getCenterGapArea();
        double sideLegArea = getSideGapSingleArea();
        // The volume is two plates of t * w * l plus the legs over both window halves. Because hw
        // is half the window height, there are four side-leg prisms (two legs times two halves)
        // and two center-leg prisms.
        return 2 * t * w * l + 4 * sideLegArea * hw + 2 * centerLegArea * hw;
    }

    /**
     * {@inheritDoc} This is the EPC core, with no additional side leg gap, but still there could be the only
     * mid-leg air Gap
     */
    @Override
    public final void initializeCentralAirgaps() {
        double lm = getCenterLegThickness();
        // The gap reluctance is the product of two 2D gap factors, scaled over the gap size. A
        // zero gap size divides by zero below.
        double midRxz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM,
                gapSizeSG(), lm, (getWindowHeight() - gapSizeSG()) / 2.0, 0.0);
        double midRyz = get2DAirGapReluctance(AirGapType2D.TYPE1UNIFORM,
                gapSizeSG(), getWmParam() - .5 * lm, getHwParam(), 0.0);
        // vacuum permeability
        double midAirGapReluctance = 1.2566370614359173e-06 * midRxz * midRyz / gapSizeSG();
        // The gap sits at half the window height, and the air-gap windings take this as their y
        // position.
        _airGapReluctors.add(new MainReluctorAirGap(midAirGapReluctance, getWindowHeight() / 2.0, gapSizeSG()));
    }

    @Override
    public final List<Leg> getLegsConfiguration() {
        double lm = getCenterLegThickness();
        //Legs
        Leg leftLeg = new Leg(CoreLeg.LEFT,
                getWindowHeight(), getOuterLegWidth(), -1);

        // Side legs get direction -1 and the center leg +1. The center leg width passed here is
        // reduced by lm.
        Leg centerLeg = new Leg(CoreLeg.CENTER,
                getWindowHeight(), getCenterLegWidth()-lm, 1);

        Leg rightLeg = new Leg(CoreLeg.RIGHT, getWindowHeight(), getOuterLegWidth(), -1);

        Point2D.Double window = new Point2D.Double(getWindowWidth(), getWindowHeight());
        //The situation is identical on both sides, it is no possible to use on each side non-equal
        // boundary, because such boundary make place inside on edges, which is forbidden for \e
        // boundary::BoundaryType::OUTER type
        WindingSectionLambda innerWindowLeft = WindingSectionLambda.createSingleLengthSetter(
                "Inner Window (Left)",
                WindingSection.BoundaryType.INNER, this::setInnerWindingsLength, window, 1.0);
        WindingSectionLambda innerWindowRight = WindingSectionLambda.createSingleLengthSetter(
                "Inner Window (Right)",
                WindingSection.BoundaryType.INNER, this::setInnerWindingsLength, window, 1.0);
        // Front and back share one section that is counted twice (factor 2.0) on the outer
        // boundary using setOuterWindingsLength. Left and right each count once on the inner
        // boundary.
        WindingSectionLambda innerWindowFrontBack = WindingSectionLambda.createSingleLengthSetter(
                "Inner Window (Front + Back)",
                WindingSection.BoundaryType.OUTER, this::setOuterWindingsLength, window, 2.0);

        //Set all Inner Boundaries into right place
        innerWindowLeft.setLeg(centerLeg, leftLeg);
        innerWindowRight.setLeg(centerLeg, rightLeg);
        //The shape of the core implies to use them differently.
        innerWindowFrontBack.setLeg(centerLeg, null);

        // Both projections start at half the window height on either face of the center leg. They
        // are mirrored in x and both point downward.
        double h = getWindowHeight() / 2.0;
        Projection innerLeftProjection = Projection.createFromOrigin(Leg.Plane.Front,
                Geom.p(-getCenterLegWidth() / 2.0, h), Geom.p(-1.0, -1.0));
        Projection innerRightProjection = Projection.createFromOrigin(Leg.Plane.Front,
                Geom.p(getCenterLegWidth() / 2.0, h), Geom.p(1.0, -1.0));
        // assign projection to specific windings
        innerWindowLeft.setProjection(innerLeftProjection);
        innerWindowRight.setProjection(innerRightProjection);

        Collection<ReluctorAirGap> outerGaps = getSideAirGapReluctors();
        Collection<ReluctorAirGap> centerGaps = getCenterAirGapReluctors();
        // Both side legs receive the same gap collection and the same single side-leg area.
        centerLeg.setAirgaps(centerGaps, getCenterGapArea());
        leftLeg.setAirgaps(outerGaps, getSideGapSingleArea());
        rightLeg.setAirgaps(outerGaps, getSideGapSingleArea());
        // cross-section shape of the center leg
        centerLeg.setAreaDimension(getCenterDimension());

        // The list order is left, center, right, and the list is immutable.
        return ImmutableList.of(leftLeg, centerLeg, rightLeg);
    }
     
    //<editor-fold defaultstate="collapsed" desc="## Factories">
    @Override
    Inductor createUninitializedInductor() {
        return new EPCInductor();
    }

    @Deprecated
    @Override
    Transformer createUninitializedTransformer() {
        // This always returns null, so no transformer can be built from an EPC core through this
        // factory.
        return null;
    }

    @Override
    public String coreAbbreviationString() {
        return "EPC";
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="## Leg2D">
    @Override
    final Leg.LegDimension getCenterDimension() {
        double lm = getCenterLegThickness();
        // Uses offset 0.0, straight width wm - lm and thickness lm, the same split that
        // getCenterGapArea uses.
        return Leg.LegDimension.square(0.0,
                getWmParam() - lm,
                lm);
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="## Boundary">
    @Override
    public final double setInnerWindingsLength(PhysicalConductor cond) {
        double widthWithIsolation = cond.parentWinding.getBoundingWidth();
        // This is the distance from the conductor's outer edge to the side leg. With window width
        // 4 mm, x = 1 mm and bounding width 2 mm it is 4 mm, so the length is lm + 8 mm.
        double distanceToCore = getWindowWidth() - cond.x + widthWithIsolation / 2.0;
        return getCenterLegThickness() + 2.0 * distanceToCore;
    }

    @Override
    public final double setOuterWindingsLength(PhysicalConductor cond) {
        double widthWithIsolation = cond.parentWinding.getBoundingWidth();
        // This distance is measured from the center leg. With x = 1 mm and bounding width 2 mm it
        // is 2 mm, so with wm = 10 mm and lm = 4 mm the length is 8 + 4 = 12 mm.
        double distanceToCore = cond.x + widthWithIsolation / 2.0;
        return getWmParam() -.5 * getCenterLegThickness() + 2.0 * distanceToCore;
    }

    @Override
    public final void placeAirGapWindings(MagneticComponent component) {
        //middle airgap winding on outer boundary
        double centreGapCoeff = getCenterGapArea();
        // Each center gap yields two conductors at the same y: one at x = 0 on the outer boundary
        // and one at the window width on the inner boundary.
        for (ReluctorAirGap centreGap : getCenterAirGapReluctors()) {
            AirGapConductor outerAirGap = new AirGapConductor(0.0,
                    centreGap.yPosition, centreGap.reluctance, centreGapCoeff);
            component.outerWindings.add(outerAirGap);
            
            //middle airgap winding on inner boundary
            AirGapConductor innerCentreAirGap = new AirGapConductor(getWindowWidth(),
                    centreGap.yPosition, centreGap.reluctance, centreGapCoeff);
            component.innerWindings.add(innerCentreAirGap);
        }
        //All side airgaps on inner boundary
        for (ReluctorAirGap sideGap : getSideAirGapReluctors()) {
            // Null entries are skipped. Side gaps go only on the inner boundary, at x = 0.
            if (sideGap != null) {
                double sideGapCoeff = getSideGapSingleArea();
                AirGapConductor innerSideAirGap = new AirGapConductor(0.0,
                        sideGap.yPosition, sideGap.reluctance, sideGapCoeff);
                component.innerWindings.add(innerSideAirGap);
            }
        }
    }
    //</editor-fold>

    @Override
    public double getWindowWidth() {
        // Reads wix and wm straight from the map, so the window width uses the widest inner width.
        // With wix = 20 mm and wm = 10 mm it gives 5 mm.
        return 0.5 * (_parameterMap.get("wix") - _parameterMap.get("wm"));
    }

}
