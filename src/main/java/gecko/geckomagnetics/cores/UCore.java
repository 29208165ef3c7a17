/*
 * Models U-shaped cores that have two outer legs and no center leg, for subclasses that fix gap
 * layout and window height. The magnetic cross-section is taken as outer leg width times l, scaled
 * by the lamination factor where laminated areas are asked for. Air-gap reluctors come from
 * getCenterAirGapReluctors and are split into left and right by class. placeAirGapWindings turns
 * them into gap conductors in the component's winding lists, and getLegsConfiguration assigns them
 * to the two legs. The inductor and transformer factories choose split or non-split winding
 * placement from posParams.isSplit. Thermal helpers derive winding and cooling areas and
 * forced-air path lengths from the same core parameters.
 */
package gecko.geckomagnetics.cores;

import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;

import gecko.geckomagnetics.BobbinDimensions;
import gecko.geckomagnetics.CoreLeg;
import gecko.geckomagnetics.ISingleReluctanceCircuit;
import gecko.geckomagnetics.WindPosParams;
import gecko.geckomagnetics.WindingPrimSecStrategy;
import gecko.geckomagnetics.WindingsTransformerStrategyContext;
import gecko.geckomagnetics.gui.windings.WindingContextCollection;
import gecko.geckomagnetics.helpers.Geom;
import gecko.geckomagnetics.magcomponent.AbstractWindingPlacementStrategy;
import gecko.geckomagnetics.magcomponent.Inductor;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.Transformer;
import gecko.geckomagnetics.magcomponent.TransformerWindingPlacementUSplit;
import gecko.geckomagnetics.magcomponent.UInductorNonSplit;
import gecko.geckomagnetics.magcomponent.UInductorSplit;
import gecko.geckomagnetics.magcomponent.UInductorTwoPhase;
import gecko.geckomagnetics.magcomponent.UInductorWindingPlacement;
import gecko.geckomagnetics.magcomponent.UTransformerNotSplit;
import gecko.geckomagnetics.magcomponent.UTransformerSplit;
import gecko.geckomagnetics.magcomponent.WindingCoveredLegs;
import gecko.geckomagnetics.windings.AirGapConductor;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.Leg;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingSection;
import gecko.geckomagnetics.windings.WindingSectionLambda;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

public abstract class UCore extends CoreRect implements ISingleReluctanceCircuit {

  /**
   * The inner winding region runs from wb up to wb short of the far window wall, and the outer
   * region starts wb from the leg. For example, a window width of 20 with wb 2 gives an inner span
   * of 2 to 18.
   */
  @Override
  public void initXBounds(double wb) {
    bounds.innerMinX = wb;
    bounds.innerMaxX = getWindowWidth() - wb;
    bounds.outerMinX = wb;
  }

  @Override
  public AffineTransform centerToWindingCoordinates() {
    final AffineTransform at = new AffineTransform();
    // The translation moves the origin from the window center to the window corner, so a 20 by 30
    // window shifts points by (10, 15).
    at.translate(getWindowWidth() / 2, getWindowHeight() / 2);
    return at;
  }

  @Override
  final void initializeSideAirgaps() {
    // intentionally blank
  }

  /**
   * Zero is consistent with getCenterLegLength, which refuses to answer for this core family.
   */
  @Override
  public final int getNumberOfCenterLegSections() {
    return 0;
  }

  /**
   * Side air gaps are never initialized here, so the total gap reluctance is just the center-gap
   * total.
   */
  @Override
  public final double getTotalAirgapReluctance() {
    return getTotalCenterAirGapReluctance();
  }

  @Override
  double[] getMidInnerSecAreas() {
    // There is a single middle section, and its area is t times l scaled by the lamination factor.
    return new double[] { getTParam() * getLParam() * material.getLaminationFactor() };
  }

  @Override
  double[] getMidInnerSecLengths() {
    // The one section's magnetic path length is the window width ww.
    return new double[] { getWwParam() };
  }

  @Override
  double getCenterLegLength() {
    throw new UnsupportedOperationException("U core has no center leg.");
  }

  /**
   * Adds a left-leg gap conductor to a component-specific list. Split inductors and split
   * transformers take it in outerWindings2. A two-phase inductor takes it in outerWindings with
   * onSecondLeg set. Any other component type leaves the conductor unplaced.
   */
  void setSplitAirGap(final MagneticComponent comp, final Conductor airGap) {
    if (comp instanceof UInductorSplit) {
      ((UInductorSplit) comp).outerWindings2.add(airGap);
    }

    if (comp instanceof UTransformerSplit) {
      ((UTransformerSplit) comp).outerWindings2.add(airGap);
    }

    if (comp instanceof UInductorTwoPhase) {
      airGap.onSecondLeg = true;
      comp.outerWindings.add(airGap);
    }
  }

  @Override
  public double calculateRthWinding(MagneticComponent component) {
    // The thermal resistance is winding build width divided by (cooling area times winding
    // lambda). The cooling area is the bobbin height times the perimeter 2·l + 2·leg width. For
    // example, hb 0.02, l 0.03 and leg width 0.01 give an area of 0.0016.
    double hb = component.hb;
    double Awindings = 2 * hb * getLParam() + 2 * hb * getOuterLegWidth();
    return component.getWindingsWidth() / (Awindings * component.winding.material.lambda);
  }

  @Override
  double getLaminatedCornerSectionArea() {
    // The corner area uses l times the mean of outer leg width and t. For example, widths 0.01 and
    // 0.02 average to 0.015 before the lamination factor is applied.
    return getLParam() * (getOuterLegWidth() + getTParam()) / 2.0
      * material.getLaminationFactor();
  }

  @Override
  public double getWiParam() {
    // A request for wi is reported through assertWrongParameter and then answered with the stored
    // ww entry.
    assertWrongParameter("wi param");
    return _parameterMap.get("ww").doubleValue();
  }

  @Override
  public String coreAbbreviationString() {
    return "UU";
  }

  /**
   * The center and side leg areas both equal the laminated cross-section, because both legs share
   * one section.
   */
  @Override
  public final double getLaminatedCenterLegArea() {
    return getLaminatedCrossSectionalArea();
  }

  @Override
  public final double getLaminatedSideLegArea() {
    return getLaminatedCrossSectionalArea();
  }

  /**
   * This is the gap area (outer leg width times l) multiplied by the lamination factor.
   */
  @Override
  public final double getLaminatedCrossSectionalArea() {
    return getCenterGapArea() * material.getLaminationFactor();
  }

  @Override
  public final String getTotalNonlinearReluctanceString(final double maxFlux) {
    // All flattened core sections are combined as one series chain, and maxFlux is passed through.
    return getSeriesReluctancesStringNew(getCoreSectionsFlattened(), 0.0, maxFlux, 0);
  }

  /**
   * The formula is chosen by core type, and `this` is cast to the matching class, so each branch
   * needs that subclass. Two-gap cores add one gap to 2·hw, six-gap cores add mgap, and cylinder
   * and multigap cores use hw alone. Every other type goes to the last branch, which needs a
   * UICore and adds its gap to hw. For example, hw 0.04, gap 0.001 and ww 0.02 give 0.00082.
   */
  double calculateAreaOfWindow() {
    final double areaOfWindow;
    if (getType() == CoreType.UU_2GAPS) {
      areaOfWindow = (2 * getHwParam() + ((UUCoreTwoGaps)this).gapSizeSG()) * getWwParam();
    } else if (getType() == CoreType.UU_6GAPS) {
      areaOfWindow = (2 * getHwParam() + ((UUCoreSixGaps)this).getMgapParam()) * getWwParam();
    } else if (getType() == CoreType.UU_CYLINDER_ROUND_BLOCK) {
      areaOfWindow = getHwParam() * getWwParam();
    } else if (getType() == CoreType.UU_MULTIGAP) {
      areaOfWindow = getHwParam() * getWwParam();
    } else {
      areaOfWindow = (getHwParam() + ((UICore)this).gapSizeSG()) * getWwParam();
    }
    return areaOfWindow;
  }

  @Override
  Inductor createUninitializedInductor() {
    return new UInductorNonSplit();
  }

  @Override
  public MagneticComponent inductanceFactory(final WindingContextCollection currentWinding, final double temp) {
    final WindPosParams posParams = currentWinding.windPosParams;
    // Only the first winding of the collection and its turn count are used.
    int numTurns = currentWinding.getFirstNrOfTurns();
    final Winding winding = currentWinding.getFirst().windingFactory(temp);
    final AbstractWindingPlacementStrategy wStrat = new UInductorWindingPlacement(
      currentWinding.bobbin,
      numTurns,
      Arrays.asList(winding),
      posParams
    );
    // The same placement strategy feeds either component, and the isSplit flag alone picks the
    // class.
    if (posParams.isSplit) {
      return UInductorSplit.instance(wStrat, this);
    } else {
      return UInductorNonSplit.instance(wStrat, this);
    }
  }

  @Override
  Transformer createUninitializedTransformer() {
    return new UTransformerNotSplit();
  }

  @Override
  public Transformer transformerFactory(final Winding[] wireTypes, final BobbinDimensions bobDim,
                                        final List<Integer> numOfTurns,
                                        final WindingPrimSecStrategy transformerPrimSecWindingStrategy,
                                        final int nrOfInterleavingLayers, double distancePrimSec,
                                        final WindPosParams posParams,
                                        final WindingsTransformerStrategyContext wtsc) {
    // Split transformers get the U-specific split placement, and non-split ones use the generic
    // factory from the parent class.
    if (posParams.isSplit) {
      final AbstractWindingPlacementStrategy wStrat = new TransformerWindingPlacementUSplit(
          nrOfInterleavingLayers, bobDim, numOfTurns,
          transformerPrimSecWindingStrategy,
          distancePrimSec, Arrays.asList(wireTypes),
          posParams);
        return UTransformerSplit.instance(wStrat, this, wtsc);
    }
    else {
      return super.transformerFactory(wireTypes, bobDim, numOfTurns,
                                        transformerPrimSecWindingStrategy,
                                        nrOfInterleavingLayers,distancePrimSec,posParams,wtsc);
    }
  }


  /**
   * U-shaped core has so simplified airgap shape, that
   * there is no difference between area and effective area.
   */
  @Override
  public double getCenterGapArea() {
    // For example, a leg width of 0.01 and l of 0.03 give a gap area of 3e-4.
    return getOuterLegWidth() * getLParam();
  }

  @Override
  public final double getSideGapSingleArea() { // U core has the same values
    // Both legs' gaps are handed this same area in getLegsConfiguration.
    return getCenterGapArea();
  }

  public double getMgapParam() {
    // The mgap entry must exist in the parameter map, or the unboxing call throws a
    // NullPointerException.
    return _parameterMap.get("mgap").doubleValue();
  }


  @Override
  public final void placeAirGapWindings(final MagneticComponent component) {
    // The gap area serves as the coefficient for every gap conductor created below.
    final double gapCoeff = getCenterGapArea();
    for (final ReluctorAirGap reluctor:getCenterAirGapReluctors()) {
      // A left reluctor yields two conductors at x = 0 with the reluctor's y position and
      // reluctance. The outer one is routed by setSplitAirGap and the inner one goes to
      // innerWindings.
      if (reluctor instanceof MainReluctorAirGapLeft) {
        final AirGapConductor outerAirGapTopLeft = new AirGapConductor(0, reluctor.yPosition, reluctor.reluctance, gapCoeff);
        setSplitAirGap(component, outerAirGapTopLeft);

        final AirGapConductor innerLeftAirGapTop = new AirGapConductor(0, reluctor.yPosition, reluctor.reluctance, gapCoeff);
        component.innerWindings.add(innerLeftAirGapTop);
      } else if (reluctor instanceof MainReluctorAirGapRight) {
        final AirGapConductor outerAirGapTopRight = new AirGapConductor(0, reluctor.yPosition, reluctor.reluctance, gapCoeff);
        component.outerWindings.add(outerAirGapTopRight);

        final AirGapConductor innerRightAirGapTop = new AirGapConductor(getWwParam(), reluctor.yPosition, reluctor.reluctance, gapCoeff);
        component.innerWindings.add(innerRightAirGapTop);
      } else {
        // Any other reluctor class trips this assertion only when assertions are enabled, and
        // otherwise it is skipped silently.
        assert false;
      }
    }
  }

  @Override
  public double getForceCoolingFrontBackArea(final WindingCoveredLegs windingCoveredLegs) {
    // The two yokes contribute t·w each, and an uncovered side leg adds window height times leg
    // width. For example, t 0.01 and w 0.05 give 0.001 for the yokes.
    final double aboveLegs = 2 * (getTParam() * getWParam());
    final double sideLeg = getWindowHeight() * getOuterLegWidth();
    switch (windingCoveredLegs) {
      // With a single leg wound, the other leg's face stays exposed and counts toward the area.
      case LEFT:
      case RIGHT:
        return aboveLegs + sideLeg;
      case LEFT_RIGHT_AND_MIDDLE:
        return aboveLegs;
      case LEFT_AND_RIGHT:
        return aboveLegs;
      // A U core has no middle leg, so this case asserts and yields 0.
      case MIDDLE:
        assert false;
        return 0;
    }
    assert false;
    return 0;
  }

  @Override
  public double[] getForcedFlowLength(final MagneticComponent component) {
    final double hb = component.hb;
    final double wb = component.wb;
    double windingTotalWidth = component.getWindingsWidth();
    double sidesDimension = getTotalCoreHeight();
    // The winding dimension is the winding build plus the bobbin wall, and it is the detour the
    // air has to pass around.
    double windingDimension = windingTotalWidth + wb;

    double splitFactor = 2.0;
    // A single covered leg means one winding detour per path. Any other coverage counts two.
    switch (component.getWindingCoveredLegs()) {
      case LEFT:         splitFactor = 1.0; break;
      case  RIGHT:       splitFactor = 1.0; break;
      default:           splitFactor = 2.0; break;
    }

    double LLeft =0.0,  LRight = 0.0,  LTopBottom = 0.0, LFrontBack = 0.0;

    switch (component.th.forcedAirFlow) {
      case LEFTRIGHT:
         final double a1 = sidesDimension;
         final double b1 = getWParam();
         final double d1 = 0.5 * (a1 - hb);
         final double e1 = windingDimension;
         final double a2 = getLParam() + 2 *  windingDimension;
         final double b2 = getWParam() + 2 *  windingDimension;
         final double d2 = windingDimension;
         final double e2 = 0.5 * (getWwParam() - 2 * windingDimension);

         // Each path is a + b with the straight stretch e replaced by the diagonal sqrt(d² + e²),
         // once per detour. For example, a1 0.06, b1 0.05, hb 0.04 and e1 0.01 give d1 0.01, and
         // with two detours the length is 0.11 − 0.02 + 2·0.01414 ≈ 0.118.
         LTopBottom = a1 + b1 - splitFactor *  e1 + splitFactor * Math.sqrt(d1 * d1 + e1 * e1);
         LFrontBack = a2 + b2 - splitFactor *  e2 + splitFactor * Math.sqrt(d2 * d2 + e2 * e2);

         // The left and right inflow sides are both given the longer of the two paths.
         LRight = Math.max(LFrontBack, LTopBottom);
         LLeft = LRight;
         break;
       case TOPBOTTOM:
         final double A1 = getWParam();
         final double B1 = sidesDimension;
         final double D1 = windingDimension;
         final double E1 = 0.5 * (B1 - hb);
         final double A3 = getLParam();
         final double B3 = sidesDimension;
         final double D3 = windingDimension;
         final double E3 = 0.5 * (B3 - hb);
        LLeft = A1 + B1 - 2 *  E1      + 2 *  Math.sqrt(D1 * D1 + E1 * E1);
        // When only one leg is wound, the right path has no winding to pass around and stays
        // straight at A1 + B1.
        if (splitFactor == 1.0)
          LRight = A1 + B1;
        else
          LRight = LLeft;

        LFrontBack = A3 + B3 - 2 *  E3 + 2 * Math.sqrt(D3 * D3 + E3 * E3);

        // The flow-direction length is the longest of the three computed paths.
        LTopBottom = Math.max(LFrontBack, LRight);
        LTopBottom = Math.max(LTopBottom, LLeft);
        break;

      case FRONTBACK:
        final double a1_ = sidesDimension;
        final double b1_ = getLParam();
        final double d1_ = 0.5 * (a1_ - hb);
        final double e1_ = windingDimension;
        LTopBottom = a1_ + b1_ - 2 * e1_ + 2 * Math.sqrt(d1_ * d1_ + e1_ * e1_);

        final double a2_ = getWParam() + 2 * windingDimension;
        final double b2_ = getLParam() + 2 * windingDimension;
        final double d2_ = 0.5 * (getWwParam() - 2 * windingDimension);
        final double e2_ = windingDimension;
        LLeft = a2_ + b2_ - 2 * e2_ + 2 * Math.sqrt(d2_ * d2_ + e2_ * e2_);
        if (splitFactor == 1.0)
          LRight = getWParam() + getLParam();
        else
          LRight = LLeft;
        // As in the top-bottom case, the front-back length is the longest path found.
        LFrontBack = Math.max(LTopBottom, LRight);
        LFrontBack = Math.max(LFrontBack, LLeft);

        break;
      default:
        // Any flow direction outside the three handled ones aborts the calculation.
        throw new RuntimeException("Unknown flow direction ");
    }
    // The order is right, top-bottom, then front-back twice.
    return new double[] {LRight, LTopBottom, LFrontBack, LFrontBack};
  }

  @Override
  public List<Leg> getLegsConfiguration() {
    // Both legs share window height and outer leg width, and the last argument sets side −1 for
    // left and +1 for right.
    final Leg leftLeg = new Leg(CoreLeg.LEFT, getWindowHeight(), getOuterLegWidth(), -1);

    final Leg rightLeg = new Leg(CoreLeg.RIGHT, getWindowHeight(), getOuterLegWidth(), 1);
    final Point2D.Double window = new Point2D.Double(getWindowWidth(), getWindowHeight());
    // The inner window spans both legs and takes lengths from setInnerWindingsLength. Each outer
    // window belongs to one leg and uses setOuterWindingsLength.
    final WindingSectionLambda innerWindow
            = WindingSectionLambda.createSingleLengthSetter("Inner Window (Left + Right)",
                                                            WindingSection.BoundaryType.INNER,
                                                            this::setInnerWindingsLength,
                                                            window,
                                                            2.0);

    final WindingSectionLambda outerWindowLeft
            = WindingSectionLambda.createSingleLengthSetter("Outer Window Left (Left + Front + Back)",
                                                            WindingSection.BoundaryType.OUTER,
                                                            this::setOuterWindingsLength,
                                                            window,
                                                            2.0);

    final WindingSectionLambda outerWindowRight
            = WindingSectionLambda.createSingleLengthSetter("Outer Window Right (Left + Front + Back)",
                                                            WindingSection.BoundaryType.OUTER,
                                                            this::setOuterWindingsLength,
                                                            window,
                                                            2.0);

    innerWindow.setLeg(leftLeg, rightLeg);
    outerWindowLeft.setLeg(leftLeg, null);
    outerWindowRight.setLeg(rightLeg, null);
    final double h = getWindowHeight() / 2;
    // Each projection's origin lies on the top edge at half window height. The inner one starts at
    // the left window wall and the outer ones at the core edges. The left projection mirrors x
    // with −1, so its coordinates grow outward.
    final Projection innerProjection = Projection.createFromOrigin(Leg.Plane.Front, Geom.p(-getWindowWidth() / 2, h), Geom.p(1, -1));
    final Projection rightProjection = Projection.createFromOrigin(Leg.Plane.Front, Geom.p(getCoreWidth() / 2, h), Geom.p(1, -1));
    final Projection leftProjection = Projection.createFromOrigin(Leg.Plane.Front, Geom.p(-getCoreWidth() / 2, h), Geom.p(-1, -1));
    innerWindow.setProjection(innerProjection);
    outerWindowLeft.setProjection(leftProjection);
    outerWindowRight.setProjection(rightProjection);

    // Collections2.filter yields views of the reluctor collection, and each leg receives only the
    // gaps of its own side class.
    final Collection<ReluctorAirGap> leftGaps = Collections2.filter(getCenterAirGapReluctors(),(ag)-> (ag instanceof MainReluctorAirGapLeft));
    final Collection<ReluctorAirGap> rightGaps = Collections2.filter(getCenterAirGapReluctors(),(ag)-> (ag instanceof MainReluctorAirGapRight));
    leftLeg.setAirgaps(leftGaps,getSideGapSingleArea());
    rightLeg.setAirgaps(rightGaps, getSideGapSingleArea());
    // The area dimensions come from getLegDimensions, and `true` selects the left leg.
    leftLeg.setAreaDimension(getLegDimensions(true));
    rightLeg.setAreaDimension(getLegDimensions(false));
    return ImmutableList.of(leftLeg, rightLeg);
  }

  @Override
  public EnumSet<UniqueLeg> getValidLegs() {
    // The set is limited to the two outer legs, matching getLegsConfiguration.
    return EnumSet.of(UniqueLeg.LEFT, UniqueLeg.RIGHT);
  }

  @Override
  public List<BobbinForDrawing> getBobbins(BobbinDimensions bd) {
    final double corewidth = getCoreWidth();
    final double wb = bd.getBobbinWidth(getWindowWidth());
    final double hb = bd.getBobbinHeight(getWindowHeight());

    // The inner bobbin spans the window minus a wall wb on each side. For example, window 0.02 and
    // wb 0.002 give 0.016, centered at x = −0.008.
    final double wbb = getWindowWidth()-2*wb;
    final BobbinForDrawing center = new BobbinForDrawing(-wbb/2, -hb/2, wbb, hb, false, BobbinPosition.INNER_SINGLE, wb);
    // The outer bobbins start wb beyond each core edge, and the left one is given a negative width
    // so it extends outward.
    final BobbinForDrawing left   = new BobbinForDrawing(-corewidth/2 - wb, - hb/2, -wbb, hb, true, BobbinPosition.OUTER_LEFT, wb);
    final BobbinForDrawing right  = new BobbinForDrawing( corewidth/2 + wb, - hb/2,  wbb, hb, true, BobbinPosition.OUTER_RIGHT, wb);
    return ImmutableList.of(center, left, right);
  }

  private Leg.LegDimension getLegDimensions(boolean left) {
    int shift;
    if (left) {
      shift = -1;
    } else {
      shift = 1;
    }
    final double width = getOuterLegWidth();
    final double thickness = getLParam();
    // The leg center lies half a leg width inside the core edge. For example, core width 0.06 and
    // leg width 0.01 give centers at ±0.025.
    final double xcenter = ((getCoreWidth()/2)-(width/2))*shift;
    return Leg.LegDimension.square(xcenter,width,thickness);
  }


}
