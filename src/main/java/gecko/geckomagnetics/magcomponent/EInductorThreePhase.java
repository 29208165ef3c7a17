/*
 * Models a three-phase inductor on an E core that has a winding on each of its three legs. Its
 * conductors are kept in lists by window region: an outer list on each leg, and inner lists in the
 * left and right windows that are split by the phase they belong to. initComponent sets the three
 * inductances from the core reluctances. calculateCurrentAndVoltage turns the per-leg flux
 * waveforms into voltage and current waveforms, and calculateWindingLosses and calculateCoreLosses
 * then read those waveforms. beforeSimulation builds the conductor mirror images that proximity
 * losses need, and afterSimulation drops them, so loss calculation has to run between those two
 * calls.
 */
package gecko.geckomagnetics.magcomponent;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multiset;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.WindingsTransformerStrategyContext;
import gecko.geckomagnetics.cores.CenterLegSection;
import gecko.geckomagnetics.cores.CoreSection;
import gecko.geckomagnetics.cores.CoreSectionGroup;
import gecko.geckomagnetics.cores.CoreType;
import gecko.geckomagnetics.cores.CornerSection;
import gecko.geckomagnetics.cores.ECore;
import gecko.geckomagnetics.cores.MiddleSection;
import gecko.geckomagnetics.cores.SideLegSection;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.gui.windings.Losstype;
import gecko.geckomagnetics.helpers.UnitFormattersHardcoded;
import gecko.geckomagnetics.waveforms.HarmonicMagnitude;
import gecko.geckomagnetics.waveforms.Waveform;
import gecko.geckomagnetics.windings.AirGapConductor;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingFoil;
import gecko.geckomagnetics.windings.WindingLossesCalculatorMixed;
import gecko.geckomagnetics.windings.WindingManager;
import gecko.geckomagnetics.windings.WindingRound;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

public class EInductorThreePhase extends InductorThreePhase<ECore> {

    /**
     * Conductors on the outer face of the left leg. They are counted with leftMiddleInnerR for the
     * left-leg DC and skin losses, and air-gap conductors in this list take the left-leg flux.
     */
    public ArrayList<Conductor> leftWindingOuter ;
    public ArrayList<Conductor> rightWindingOuter;
    public ArrayList<Conductor> middleWindingOuter ;
    /**
     * Combined inner lists for each window. createMirroredWindings rebuilds them from the
     * phase-split lists below, and particularCopy also copies them.
     */
    public ArrayList<Conductor> leftMiddleInner;
    public ArrayList<Conductor> rightMiddleInner;
    /**
     * Inner conductors of the left window are split by leg. The R part is measured on the outer
     * leg and uses left-leg flux. The S part is measured on the centre leg and uses centre flux.
     * The right window splits the same way into S and T.
     */
    public ArrayList<Conductor> leftMiddleInnerR;
    public ArrayList<Conductor> rightMiddleInnerS;
    public ArrayList<Conductor> leftMiddleInnerS;
    public ArrayList<Conductor> rightMiddleInnerT;

    /**
     * Mirror-image arrays used for proximity losses. createMirroredWindings fills them, and they
     * are null before that and after destroyMirroredWindings.
     */
    protected Conductor[] _leftWindingOuterMirrors, _rightWindingOuterMirrors, _middleWindingOuterMirrors;
    protected Conductor[] _leftMiddleInnerMirrors, _rightMiddleInnerMirrors, _leftMiddleInnerMirrors_1, _rightMiddleInnerMirrors_1, _leftMiddleInnerMirrors_2, _rightMiddleInnerMirrors_2;

    /**
     * DC resistances of a side winding and of the centre winding. The left and right legs both
     * write Rdcside, so it keeps the value of whichever side leg calculateWindingLosses handled
     * last.
     */
    double Rdcside;
    double Rdcmid;

    int[] NLm_leftInner_2;
    int[] NLm_leftInner_1;
    int[] NLm_leftOuter;
    int[] NLm_rightInner_2;
    int[] NLm_rightOuter;
    int[] NLm_middleOuter;


    /**
     * Factory that builds an inductor with no transformer strategy context and no winding manager.
     * The null check is an assertion, so it only takes effect when assertions are enabled.
     */
    public static EInductorThreePhase instance(AbstractWindingPlacementStrategy wStrat, ECore eCoreWithRectangularCenter){

        EInductorThreePhase returnValue = new EInductorThreePhase();

        assert eCoreWithRectangularCenter != null;

        returnValue.initComponent(wStrat, eCoreWithRectangularCenter, null, null );

        return returnValue;

    }


    /**
     * Runs the superclass set-up first and then overwrites LS, LR and LT. Because of that order,
     * these values replace whatever inductances the superclass set.
     */
    @Override
    public void initComponent(AbstractWindingPlacementStrategy wStrat, ECore core, WindingsTransformerStrategyContext wtsc, WindingManager wm){

        super.initComponent(wStrat, core, wtsc, wm);

        // The centre-leg inductance takes the initial-permeability value directly, while the two
        // side legs are derived from reluctances below.
        LS = LInitialPermeability;

        // Both reluctances are evaluated at the absolute permeability, which is the relative
        // permeability times μ0 = 4π×10⁻⁷ H/m.
        double sideReluctance = core.getSideReluctance(core.material.getRelativePermeability() * 1.2566370614359173E-6);
        double midR = core.getCenterReluctance(core.material.getRelativePermeability() * 1.2566370614359173E-6);
        // Flux driven by a side winding passes through its own side leg, then divides between the
        // centre leg and the other side leg. That gives side + (side ∥ mid). Example: side 2 and
        // mid 1 give 2 + 1/(0.5 + 1) ≈ 2.667.
        double relFromSideWinding = sideReluctance + 1/(1/sideReluctance + (1/midR) ) ;

        // L = N²/R, shared by both side legs because the core is symmetric. Example: N = 10 and R
        // = 2.667e6 give about 37.5 µH.
        LR = LT = N*N / (relFromSideWinding);

    }


    /**
     * Radial build of the winding. A foil winding stacks one foil thickness per turn. Any other
     * winding multiplies the thickness by m.
     */
    @Override
    public double getWindingsWidth() {

        double totalThickness = this.winding.getWindingThickness();

        // Example: a foil thickness of 0.1 mm with N = 20 gives 2 mm.
        if(winding instanceof WindingFoil){
            return totalThickness * N;
        }

        else {
            return m * totalThickness;
        }
    }


    @Override
    public WindingCoveredLegs getWindingCoveredLegs() {
        /*
        EInductorThreePhase will always have windings over all legs
         */
        return WindingCoveredLegs.LEFT_RIGHT_AND_MIDDLE;
    }

    /**
     * Stores each physical conductor's turn length from the core geometry. Air-gap conductors are
     * skipped. Conductors on the side legs use the outer-leg length methods, and conductors around
     * the centre leg use the centre-leg methods.
     */
    @Override
    void setWindingsLengths() {
        for (Conductor cond: leftWindingOuter){
            if (cond instanceof PhysicalConductor) {
                double length = this.core.setOuterWindingsLengthOnOuterLeg((PhysicalConductor) cond);
                ((PhysicalConductor) cond).individualLength = length;
            }
        }

        for (Conductor cond: rightWindingOuter){
            if (cond instanceof PhysicalConductor) {
                double length = this.core.setOuterWindingsLengthOnOuterLeg((PhysicalConductor) cond);
                ((PhysicalConductor) cond).individualLength = length;
            }
        }

        for (Conductor cond: middleWindingOuter){
            if (cond instanceof PhysicalConductor) {
                double length = this.core.setOuterWindingsLength((PhysicalConductor) cond);
                ((PhysicalConductor) cond).individualLength = length;
            }
        }

        for (Conductor cond: leftMiddleInnerR){
            if (cond instanceof PhysicalConductor) {
                double length = this.core.setInnerWindingsOnOuterLeg((PhysicalConductor) cond);
                ((PhysicalConductor) cond).individualLength = length;
            }
        }

        for (Conductor cond: leftMiddleInnerS){
            if (cond instanceof PhysicalConductor) {
                double length = this.core.setInnerWindingsLength((PhysicalConductor) cond);
                ((PhysicalConductor) cond).individualLength = length;
            }
        }

        // The length methods take x from the left leg of the left window; in the right window the
        // centre leg is at x = 0, so its conductors are measured at their mirror image.
        for (Conductor cond: rightMiddleInnerS){
            if (cond instanceof PhysicalConductor) {
                // The length is measured on a copy placed at the mirrored x, so the conductor's
                // own position does not change. Example: a window width of 10 and x = 2 are
                // measured at x = 8. The result is written back to the original conductor.
                double length = this.core.setInnerWindingsLength((PhysicalConductor) cond.copy(this.getWindowWidth() - cond.x, cond.y));
                ((PhysicalConductor) cond).individualLength = length;
            }
        }

        for (Conductor cond: rightMiddleInnerT){
            if (cond instanceof PhysicalConductor) {
                double length = this.core.setInnerWindingsOnOuterLeg((PhysicalConductor) cond.copy(this.getWindowWidth() - cond.x, cond.y));
                ((PhysicalConductor) cond).individualLength = length;
            }
        }


    }



    /**
     * Builds the mirror arrays that the non-PEEC proximity-loss path reads. It must run after the
     * phase-split lists are filled and before calculateWindingLosses.
     */
    public void createMirroredWindings(){

        ArrayList<Conductor> leftWindingOuterMirrors = new ArrayList<>();
        ArrayList<Conductor> rightWindingOuterMirrors = new ArrayList<>();
        ArrayList<Conductor> middleWindingOuterMirrors = new ArrayList<>();
        ArrayList<Conductor> leftMiddleInnerMirrors = new ArrayList<>();
        ArrayList<Conductor> rightMiddleInnerMirrors = new ArrayList<>();


        // The combined inner lists are cleared and then refilled from the R/S and S/T parts.
        // Without the clear, repeated simulations would add the same conductors again.
        this.leftMiddleInner.clear();
        this.leftMiddleInner.addAll(this.leftMiddleInnerR);
        this.leftMiddleInner.addAll(this.leftMiddleInnerS);

        this.rightMiddleInner.clear();
        this.rightMiddleInner.addAll(this.rightMiddleInnerS);
        this.rightMiddleInner.addAll(this.rightMiddleInnerT);


        // Outer lists go into the fourth argument and their mirrors come back in the sixth. Inner
        // lists use the third and fifth arguments instead. Outer windings are mirrored with half
        // the Ww parameter, and inner windings with the full value.
        makeMirrorsRectangularCrossSection(this.getWindowHeight(), this.core.getWwParam()/2.0, null, leftWindingOuter, null, leftWindingOuterMirrors);
        // The list is copied into an array of exactly its size. An empty list gives an empty
        // array, not null.
        this._leftWindingOuterMirrors = leftWindingOuterMirrors.toArray(new Conductor[leftWindingOuterMirrors.size()]);

        makeMirrorsRectangularCrossSection(this.getWindowHeight(), this.core.getWwParam(), leftMiddleInner, null,  leftMiddleInnerMirrors, null );
        this._leftMiddleInnerMirrors = leftMiddleInnerMirrors.toArray(new Conductor[leftMiddleInnerMirrors.size()]);

        makeMirrorsRectangularCrossSection(this.getWindowHeight(), this.core.getWwParam(), rightMiddleInner, null,  rightMiddleInnerMirrors, null );
        this._rightMiddleInnerMirrors = rightMiddleInnerMirrors.toArray(new Conductor[rightMiddleInnerMirrors.size()]);

        makeMirrorsRectangularCrossSection(this.getWindowHeight(), this.core.getWwParam()/2.0, null, this.rightWindingOuter, null, rightWindingOuterMirrors);
        this._rightWindingOuterMirrors = rightWindingOuterMirrors.toArray(new Conductor[rightWindingOuterMirrors.size()]);

        makeMirrorsRectangularCrossSection(this.getWindowHeight(), this.core.getWwParam()/2.0, null, this.middleWindingOuter, null, middleWindingOuterMirrors);
        this._middleWindingOuterMirrors = middleWindingOuterMirrors.toArray(new Conductor[middleWindingOuterMirrors.size()]);

    }

    /**
     * Drops the mirror references after a run. Proximity losses on the non-PEEC path read these
     * arrays, so calling this before calculateWindingLosses would leave that step without mirrors.
     */
    public void destroyMirroredWindings(){

        _leftWindingOuterMirrors = null;
        _leftMiddleInnerMirrors = null;
        _rightMiddleInnerMirrors = null;
        _rightWindingOuterMirrors = null;
        _middleWindingOuterMirrors = null;

    }


    @Override
    public void beforeSimulation() {
        this.createMirroredWindings();
    }

    @Override
    public void afterSimulation() {
        this.destroyMirroredWindings();
    }

    @Override
    public String getInductanceInfo(){
        return "E-Inductor, 3 phases:     L_r = " + UnitFormattersHardcoded.formatL(LR) + " L_s = " + UnitFormattersHardcoded.formatL(LS) +
                " L_t = " + UnitFormattersHardcoded.formatL(LT) ;
    }

    /**
     * Surface thermal resistance from the winding to ambient. It combines the front, back and
     * inner-side faces in parallel under natural convection. The forced path returns only front in
     * parallel with back. Each face picks its plane type and dimensions from the orientation and
     * from whether the core has a round ETD centre leg.
     */
    @Override
    double calculateRthWindingAmbient(double ambientTemperature) {
        double windingTotalWidth = this.getWindingsWidth();
        double windingTemp = this.winding.temperature;
        // These ETD perimeter values stay zero for other core types, and only the ETD branches
        // read them.
        double dmax = 0, ltotmax = 0, linnermax = 0, loutermax = 0;
        // A round-wire winding is passed to the convection formulas as a rounded surface.
        boolean roundedSurface = this.winding instanceof WindingRound;

        //Inner and outer winding perimeter parts for the rounded ETD_1GAP and ETD_3GAPS center leg, for Rthfront/back
        if (this.core.getType() == CoreType.ETD_1GAP || this.core.getType() == CoreType.ETD_3GAPS){
            // For ETD cores the center leg is round, and dmax is the outer diameter of the winding
            // around it. innerAngle is the central angle whose chord equals getLParam() on a
            // circle of radius dmax/2, by the law of cosines. linnermax is the arc spanning that
            // angle, and loutermax is half of the circumference left after two such arcs.
            // Example: dmax 20, L 10 gives angle π/3, linnermax 10.47, ltotmax 62.83,
            // loutermax 20.94.
            dmax = 2*wb + this.core.getWmParam() + 2*windingTotalWidth;
            ltotmax = Math.PI * dmax;
            double innerAngle = Math.acos(1 - 2*(this.core.getLParam()*this.core.getLParam())/(dmax*dmax));
            linnermax = 0.5*dmax*innerAngle;
            loutermax = 0.5*(ltotmax - 2*linnermax);
        }

        // If the convection type is FORCED, we apply a simple forced case.
        // The external convection area is the winding lateral area.
        boolean radiationConsidered = true;
        double RfrontWinding, RbackWinding, RinnersideWinding;

        // The natural model is also used when forced convection is selected but the air speed is
        // below 0.5.
        if (th.convectionType == ThermalData.Convection.NATURAL || th.airSpeed < 0.5) {
            if (th.frontExposed) {
                // The orientation decides the plane type and the argument order. In the last else
                // branch the width and hb are passed in the reverse order from VERTICAL_TOPDOWN.
                if (this.th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    if (this.core.getType() != CoreType.ETD_1GAP && this.core.getType() != CoreType.ETD_3GAPS) {
                        RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, this.hb, (2 * wb + this.core.getWmParam() + 2 * windingTotalWidth), windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                    }
                    else {
                        RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, this.hb, loutermax, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                    }
                } else if (this.th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                    if (this.core.getType() != CoreType.ETD_1GAP && this.core.getType() != CoreType.ETD_3GAPS) {
                        RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, this.hb, (2 * wb + this.core.getWmParam() + 2 * windingTotalWidth), windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                    }
                    else {
                        RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, this.hb, loutermax, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                    }
                } else {
                    if (this.core.getType() != CoreType.ETD_1GAP && this.core.getType() != CoreType.ETD_3GAPS) {
                        RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, (2 * wb + this.core.getWmParam() + 2 * windingTotalWidth), this.hb, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                    } else {
                        RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, loutermax, this.hb, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                    }
                }
            } else {
                //In case the front is not exposed, use the non-exposed Rth.
                RfrontWinding = this.th.frontNonExposedRth;
            }
            if (this.th.backExposed) {
                if (this.th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    if (this.core.getType() != CoreType.ETD_1GAP && this.core.getType() != CoreType.ETD_3GAPS) {
                        RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, this.hb, (2 * wb + this.core.getWmParam() + 2 * windingTotalWidth), windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                    } else {
                        RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, this.hb, loutermax, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                    }
                } else if (this.th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                    if (this.core.getType() != CoreType.ETD_1GAP && this.core.getType() != CoreType.ETD_3GAPS) {
                        RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, this.hb, (2 * wb + this.core.getWmParam() + 2 * windingTotalWidth), windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                    } else {
                        RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, this.hb, loutermax, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                    }
                } else {
                    if (this.core.getType() != CoreType.ETD_1GAP && this.core.getType() != CoreType.ETD_3GAPS) {
                        RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, (2 * wb + this.core.getWmParam() + 2 * windingTotalWidth), this.hb, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                    } else {
                        RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, loutermax, this.hb, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                    }
                }
            } else {
                RbackWinding = this.th.backNonExposedRth;
            }
            // Inner-side faces are computed with radiation turned off (the false argument), unlike
            // the front and back faces.
            if (this.th.orientation == ThermalData.Orientation.HORIZONTAL) {
                if (this.core.getType() != CoreType.ETD_1GAP && this.core.getType() != CoreType.ETD_3GAPS) {
                    // The inner face spans the L parameter plus both bobbin widths and both
                    // winding builds.
                    RinnersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, this.core.getLParam() + 2 * wb + 2 * windingTotalWidth, this.hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                } else {
                    RinnersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, linnermax, this.hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                }
            } else if (this.th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                if (this.core.getType() != CoreType.ETD_1GAP && this.core.getType() != CoreType.ETD_3GAPS) {
                    RinnersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, this.hb, this.core.getLParam() + 2 * wb + 2 * windingTotalWidth, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                } else {
                    RinnersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, this.hb, linnermax, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                }
            } else {
                // In this orientation one inner face looks up and one looks down. Their
                // resistances combine in parallel; for example, 10 and 20 give 6.67.
                if (this.core.getType() != CoreType.ETD_1GAP && this.core.getType() != CoreType.ETD_3GAPS) {
                    double RinnersideWinding1 = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, this.core.getLParam() + 2 * wb + 2 * windingTotalWidth, this.hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                    double RinnersideWinding2 = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, this.core.getLParam() + 2 * wb + 2 * windingTotalWidth, this.hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);

                    RinnersideWinding = 1 / (1 / RinnersideWinding1 + 1 / RinnersideWinding2);
                } else {
                    double RinnersideWinding1 = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, linnermax, this.hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                    double RinnersideWinding2 = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, linnermax, this.hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);

                    RinnersideWinding = 1 / (1 / RinnersideWinding1 + 1 / RinnersideWinding2);
                }
            }
        }
        else{
            /*
            Assume the front area for the winding height is hb * (2*wb + wm + 2*ww), similar for back
            For forced model, the height is not relevant.
            */

            double Awinding;

            // A single area is used for both the front and the back faces. On ETD cores it uses
            // the outer arc length instead of the rectangular width.
            if (this.core.getType() != CoreType.ETD_1GAP && this.core.getType() != CoreType.ETD_3GAPS){
                Awinding = (2*wb + this.core.getWmParam() + 2*windingTotalWidth) * this.hb;
            }
            else{
                Awinding = loutermax * this.hb;
            }
            //Used for both Rfront and Rback

            if(this.th.frontExposed){
                // Each face receives the other face's exposure flag, and radiation is turned on
                // for the forced case.
                RfrontWinding = Thermal.getRthForcedConvectionPlane(this.th.airSpeed, this.getForcedFlowLength()[2], Awinding, th.backExposed, windingTemp, ambientTemperature, roundedSurface, true, 0.95);
            }
            else{
                RfrontWinding = this.th.frontNonExposedRth;
            }
            if(this.th.backExposed){
                RbackWinding = Thermal.getRthForcedConvectionPlane(this.th.airSpeed, this.getForcedFlowLength()[2], Awinding, th.frontExposed, windingTemp, ambientTemperature, roundedSurface, true, 0.95);
            }
            else{
                RbackWinding = this.th.backNonExposedRth;
            }

            // The forced case returns here, so the inner-side face and the smoothing step below
            // are not used.
            return (1/(1/RfrontWinding + 1/RbackWinding));
        }
        //End of the simple forced case

        if(this.th.orientation != ThermalData.Orientation.VERTICAL_LEFTRIGHT) {
            // Halving a single face's resistance is the same as having two identical inner faces
            // in parallel. The last orientation already combined its top and bottom faces, so it
            // is not halved.
            RinnersideWinding = 0.5*RinnersideWinding;
        }

        // The inner-side value is passed through weightWithSmoothFactor with the winding build
        // before it joins the parallel sum.
        RinnersideWinding = weightWithSmoothFactor(RinnersideWinding, windingTotalWidth);

        return 1/(1/RfrontWinding + 1/RbackWinding + 1/RinnersideWinding);

    }

    /**
     * Thermal resistance from the core to the winding. It is the parallel combination of the
     * front, back and side air gaps plus conduction through the window above and below the
     * winding. Each gap is evaluated at the hotter of the core and winding temperatures.
     */
    @Override
    double calculateRTHCoreToWinding(double ambientTemperature) {
        double coreTemp = ((ECore)this.core).temperature;
        double windingTemp = winding.temperature;
        double windingTotalWidth = this.getWindingsWidth();
        double RCWfront, RCWback, RCWside;

        //Effective emissivity between two facing surfaces of emissivity 0.95
        double epsilon_eff = 1.0 / (1.0 / 0.95 + (1.0 / 0.95 - 1.0));

        // The effective emissivity of two facing surfaces at 0.95 each is 1/(1.0526 + 0.0526) ≈
        // 0.905.
        if(this.th.orientation == ThermalData.Orientation.HORIZONTAL){
            if(this.core.getType() != CoreType.ETD_1GAP && this.core.getType() != CoreType.ETD_3GAPS){
                RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, this.wb, this.core.getWmParam(), this.hb*this.core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.UP);
            }
            else{ // Center pot section is taken into consideration instead of the rectangular one.
                // On ETD cores the centre leg is round, so the gap width is half its
                // circumference, π·wm/2. For example, wm = 10 gives about 15.7.
                RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, this.wb, 0.5*Math.PI*this.core.getWmParam(), this.hb*0.5*Math.PI*this.core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.UP);
            }
        }

        else if(this.th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN){
            if(core.getType() != CoreType.ETD_1GAP && core.getType() != CoreType.ETD_3GAPS){
                RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, this.wb, this.hb, this.hb*this.core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
            }
            else{
                RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, this.wb, this.hb,  this.hb*0.5*Math.PI*this.core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
            }

        }
        else{
            if(this.core.getType() != CoreType.ETD_1GAP && this.core.getType() != CoreType.ETD_3GAPS) {
                RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, this.hb, this.wb, this.hb*this.core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
            }
            else{
                RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, this.hb, this.wb, this.hb*0.5*Math.PI*this.core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
            }

        }


        //Assuming the back half is symmetrical
        if(this.th.orientation == ThermalData.Orientation.HORIZONTAL){
            // When horizontal, the front gap uses upward flow and the back gap uses downward flow.
            // In every other orientation the back simply reuses the front value.
            if(this.core.getType() != CoreType.ETD_1GAP && core.getType() != CoreType.ETD_3GAPS) {
                RCWback = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, this.wb, this.core.getWmParam(), this.hb*this.core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.DOWN);
            }
            else{
                RCWback = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, this.wb, 0.5*Math.PI*this.core.getWmParam(), this.hb*0.5*Math.PI*this.core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.DOWN);
            }
        }
        else if(this.th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN){
            RCWback = RCWfront;
        }
        else{
            RCWback = RCWfront;
        }

        if(this.core.getType() != CoreType.ETD_1GAP && this.core.getType() != CoreType.ETD_3GAPS){
            if (this.th.orientation == ThermalData.Orientation.HORIZONTAL){
                /*
                Use the vertical gap + multiplier 1/2 for the two sides
                */

                RCWside = 0.5*Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, this.wb, this.core.getLParam(), this.hb*this.core.getLParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff,null);
            }
            else if(this.th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN){
                // The two identical side gaps are in parallel, which is why the single-gap
                // resistance is halved.
                RCWside = 0.5*Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, this.wb, this.hb, this.hb*this.core.getLParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff,null);
            }
            else{ // For vertical left-right, one side gap flows upwards and the other downwards.

                RCWside = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, this.wb, this.hb, this.hb*this.core.getLParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.UP );

                double RCWside2 = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, this.wb, this.hb, this.hb*this.core.getLParam() , Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.DOWN );
                // The upward and downward side gaps are combined in parallel.
                RCWside =  1 / (1/RCWside + 1/RCWside2);

            }
        }
        else{
            // An infinite resistance makes 1/RCWside zero, which removes the side term from the
            // sum for ETD cores.
            RCWside = Double.POSITIVE_INFINITY;
        }

        //Conduction from the winding top/bottom through the remaining window height.
        double distance = (this.getWindowHeight() - hb)/2; //Distance from winding top to top/bottom

        // Conduction resistance is distance / (area · 0.026), where the area is the winding build
        // times L times 4. For example, a window height of 30 and hb = 20 give a distance of 5.
        double RCWtopbot = distance/( windingTotalWidth*this.core.getLParam()*4*0.026);

        // All four paths act in parallel, so the result is below the smallest of them.
        return 1 / (1/RCWside +  1/RCWfront + 1/RCWback + 1/RCWtopbot);
    }

    /**
     * Volume of a box around the core and the winding. maxX is the farthest outer physical
     * conductor's x plus half its winding's bounding width, and it is added on both sides. With no
     * physical outer conductors, maxX stays 0 and the box is just the core.
     */
    @Override
    public double calculateBoxedVolume() {
        /*
         * Winding bounding cube approximation:
         * Length ~ stacked core length + 2* outermost origin
         */

        double maxX = 0;
        for (Conductor outC: this.outerWindings){
            if(outC instanceof PhysicalConductor){
                maxX = Math.max(outC.x + ((PhysicalConductor)outC).parentWinding.getBoundingWidth()/2 , maxX);
            }
        }

        double boxedLength = this.core.getStackedCoreLength() + 2* maxX;
        double boxedWidth = this.core.getCoreWidth() + 2*maxX;

        return this.core.getTotalCoreHeight() * boxedLength * boxedWidth;

    }


    /**
     * Builds per-leg waveforms from fluxWaveforms, which must hold an entry for every leg used
     * below. Current scales each sample by leg area · N / leg inductance. Example: 0.1 · 1e-4 · 10
     * / 1e-3 = 0.1 A. Voltage is the time derivative scaled by leg area · N.
     */
    @Override
    public void calculateCurrentAndVoltage(boolean recalculate){
        double Ae_outleg = this.core.getLaminatedSideLegArea();
        double Ae_midleg = this.core.getLaminatedCenterLegArea();

        //Calculate the currents from flux, scaled by the leg areas, turns and inductances.
        java.util.Map<UniqueLeg, UnaryOperator<Float>> currents = ImmutableMap.of(
                UniqueLeg.LEFT, f -> (float)(f*Ae_outleg*this.N/LR),
                UniqueLeg.CENTER, f -> (float)(f*Ae_midleg*this.N/LS) ,
                UniqueLeg.RIGHT, f -> (float)(f*Ae_outleg*this.N /LT) );

        java.util.Map<UniqueLeg, Double> volts = ImmutableMap.of(
                UniqueLeg.LEFT, Ae_outleg*this.N,
                UniqueLeg.CENTER, Ae_midleg*this.N ,
                UniqueLeg.RIGHT, Ae_outleg*this.N );
        // The maps are replaced on each call rather than updated. They keep the insertion order of
        // the ImmutableMap key set: LEFT, CENTER, RIGHT.
        voltageWaveforms = new LinkedHashMap<>();
        currentWaveforms = new LinkedHashMap<>();
        for(UniqueLeg leg: currents.keySet()) {
            Waveform flux = fluxWaveforms.get(leg);
            voltageWaveforms.put(leg, flux.differentiate("Voltage "+ leg.phasename, volts.get(leg), Waveform.UnitType.VOLTAGE)  );
            currentWaveforms.put(leg, flux.scaleNonLinear("Current "+ leg.phasename, currents.get(leg), Waveform.UnitType.CURRENT)   );
        }
    }

    /**
     * Lists in a fixed order: left outer, left inner, right inner, right outer, middle outer. The
     * inner lists hold whatever createMirroredWindings or particularCopy last put in them.
     */
    public List<List<Conductor>> getAllWindings(){
        List<List<Conductor>> windingList = new ArrayList<>();
        windingList.add(this.leftWindingOuter);
        windingList.add(this.leftMiddleInner);
        windingList.add(this.rightMiddleInner);
        windingList.add(this.rightWindingOuter);
        windingList.add(this.middleWindingOuter);
        return windingList;
    }

    /**
     * The copy's lists are refilled with the same Conductor objects, so both inductors refer to
     * one set of conductors. The waveform maps are shared by reference, which means clearWaveforms
     * on either inductor empties the flux map of both.
     */
    @Override
    protected EInductorThreePhase particularCopy() {

        EInductorThreePhase newEInductorThreePhase = (EInductorThreePhase) super.particularCopy();

        newEInductorThreePhase.leftWindingOuter.clear();
        newEInductorThreePhase.leftMiddleInner.clear();
        newEInductorThreePhase.rightMiddleInner.clear();
        newEInductorThreePhase.rightWindingOuter.clear();
        newEInductorThreePhase.middleWindingOuter.clear();
        newEInductorThreePhase.rightMiddleInnerS.clear();
        newEInductorThreePhase.rightMiddleInnerT.clear();
        newEInductorThreePhase.leftMiddleInnerR.clear();
        newEInductorThreePhase.leftMiddleInnerS.clear();

        newEInductorThreePhase.leftWindingOuter.addAll(this.leftWindingOuter);
        newEInductorThreePhase.leftMiddleInner.addAll(this.leftMiddleInner);
        newEInductorThreePhase.rightMiddleInner.addAll(this.rightMiddleInner);
        newEInductorThreePhase.rightWindingOuter.addAll(this.rightWindingOuter);
        newEInductorThreePhase.middleWindingOuter.addAll(this.middleWindingOuter);
        newEInductorThreePhase.rightMiddleInnerS.addAll(this.rightMiddleInnerS);
        newEInductorThreePhase.rightMiddleInnerT.addAll(this.rightMiddleInnerT);
        newEInductorThreePhase.leftMiddleInnerR.addAll(this.leftMiddleInnerR);
        newEInductorThreePhase.leftMiddleInnerS.addAll(this.leftMiddleInnerS);

        newEInductorThreePhase.Rdcmid = this.Rdcmid;
        newEInductorThreePhase.Rdcside = this.Rdcside;
        newEInductorThreePhase.fluxWaveforms = this.fluxWaveforms;
        newEInductorThreePhase.voltageWaveforms = this.voltageWaveforms;
        newEInductorThreePhase.currentWaveforms = this.currentWaveforms;

        return newEInductorThreePhase;
    }

    /**
     * Pairs each leg with the winding at the same index in _windings, so _windings must be ordered
     * like UniqueLeg.values(). Air-gap currents are set first because the loss calls that follow
     * read them. Proximity losses run last because they subtract the skin and conduction totals
     * built up here.
     */
    @Override
    public void calculateWindingLosses() {
        this._simulationResult.clearWindingLosses();

        setAirGapCurrents(); // Air gap MMF currents are set here.

        int j = 0;
        for (UniqueLeg leg : UniqueLeg.values()) { // Given 3 legs in order
            Waveform wf = currentWaveforms.get(leg);
            HarmonicMagnitude[] mags = wf.getHarmonicMagnitudes();
            Winding windings = (Winding) this._windings.get(j);

            windings.setCurrentHarmonicMagnitudes(mags);

            // Harmonic 0 is taken as the DC current of this leg.
            double dc_current = mags[0].amp;
            double skinLoss = 0;
            double condLosses = 0;
            double dc_losses = 0;

            if (leg == UniqueLeg.LEFT) {
                this.Rdcside =  calculateDCResistance(dc_current, this.leftWindingOuter, this.leftMiddleInnerR);
                // DC loss is R·I²; for example, 0.05 Ω at 2 A gives 0.2 W.
                dc_losses = this.Rdcside * dc_current * dc_current;
                condLosses = this.getIRms(windings, Rdcside);
                skinLoss = this.calculateSkinLosses(windings, this.leftWindingOuter, this.leftMiddleInnerR);

            } else if (leg == UniqueLeg.CENTER) {
                this.Rdcmid =  calculateDCResistance(dc_current, this.middleWindingOuter, this.middleWindingOuter, this.leftMiddleInnerS, this.rightMiddleInnerS);
                dc_losses = this.Rdcmid * dc_current * dc_current;
                condLosses = this.getIRms(windings, Rdcmid);
                skinLoss = this.calculateSkinLosses(windings, this.middleWindingOuter, this.middleWindingOuter, this.leftMiddleInnerS, this.rightMiddleInnerS);

            } else if (leg == UniqueLeg.RIGHT) {
                this.Rdcside =  calculateDCResistance(dc_current, this.rightWindingOuter, this.rightMiddleInnerT);
                dc_losses = this.Rdcside * dc_current * dc_current;
                condLosses = getIRms(windings, Rdcside);
                skinLoss = this.calculateSkinLosses(windings, this.rightWindingOuter, this.rightMiddleInnerT);
            }

            this._simulationResult.windingLosses._acConduction += condLosses;
            // Only the part of the skin loss above the conduction loss is added, and it is clamped
            // at zero.
            this._simulationResult.windingLosses._skin += Math.max(skinLoss - condLosses, 0);
            this._simulationResult.windingLosses._dc += dc_losses;

            //Dump power into the simres after each iteration.
            this._simulationResult.putLosses(windings.toString(), 0.0, Losstype.COND.name(), dc_losses);

            j++;

        }

        this.calculateAndSetProximityLosses();

    }

    /**
     * Non-PEEC windings use the mirror arrays, with the middle outer list counted in Pprox_outer,
     * and the result overwrites _prox. PEEC windings run the mixed calculator per list and add to
     * _prox instead.
     */
    private void calculateAndSetProximityLosses(){

        double Pprox_outer = 0;
        double Pprox_inner = 0;
        double Pprox_middle_outer = 0;

        if (!this.winding.isPEECModelConductor()) {

            double loss = 0;
            LossCollector<String> lossCollector = new LossCollector<>();

            {
                Pprox_outer  +=  Conductor.calculateAndSetProxymityLosses(this.leftWindingOuter, this._leftWindingOuterMirrors, lossCollector);
                Pprox_outer  +=  Conductor.calculateAndSetProxymityLosses(this.rightWindingOuter, this._rightWindingOuterMirrors, lossCollector);
                Pprox_outer  +=  Conductor.calculateAndSetProxymityLosses(this.middleWindingOuter, this._middleWindingOuterMirrors, lossCollector);
                Pprox_inner  +=  Conductor.calculateAndSetProxymityLosses(this.leftMiddleInner, this._leftMiddleInnerMirrors, lossCollector);
                Pprox_inner  +=  Conductor.calculateAndSetProxymityLosses(this.rightMiddleInner, this._rightMiddleInnerMirrors, lossCollector);

            }

            this._simulationResult.windingLosses._prox = Pprox_outer + Pprox_inner + Pprox_middle_outer;
            this._simulationResult.addProximity(lossCollector);

        }
        else{
            double totalPower = 0;
            this._windingLossesCalculator = new WindingLossesCalculatorMixed(_simulationResult, this.winding.temperature);
            this._windingLossesCalculator.setWindow(this.getWindowWidth(), this.getWindowHeight());

            // Each loss array is indexed by phase. Left inner conductors take phases 0 and 1,
            // right inner conductors take 1 and 2, and each outer list takes only its own leg's
            // phase.
            double[] losses = this._windingLossesCalculator.calculateRectangularWindingLosses(4, this._windings, leftMiddleInner, Conductor.Complex.POLAR);
            totalPower += losses[0] + losses[1] ;

            losses = this._windingLossesCalculator.calculateRectangularWindingLosses(4, this._windings, rightMiddleInner, Conductor.Complex.POLAR);
            totalPower += losses[1] + losses[2] ;

            losses = this._windingLossesCalculator.calculateRectangularWindingLosses(1, this._windings, leftWindingOuter, Conductor.Complex.POLAR);
            totalPower += losses[0] ;

            losses = this._windingLossesCalculator.calculateRectangularWindingLosses(1, this._windings, middleWindingOuter, Conductor.Complex.POLAR);
            totalPower += losses[1] ;

            losses = this._windingLossesCalculator.calculateRectangularWindingLosses(1, this._windings, rightWindingOuter, Conductor.Complex.POLAR);
            totalPower += losses[2] ;

            // Skin and conduction losses were already counted, so only the remainder is added as
            // proximity loss, and it never goes below zero.
            this._simulationResult.windingLosses._prox += Math.max(0, totalPower - this._simulationResult.windingLosses._skin - this._simulationResult.windingLosses._acConduction );

        }

    }


    @Override
    public double calculateInductance(double reluctance){
        return super.calculateInductance(reluctance);
    }

    /**
     * Converts each leg's flux harmonics into gap values by scaling with 1 / gap area, using the
     * centre area for the middle and the single side area for each side leg. Each air-gap
     * conductor then takes the values of the leg it sits on: R lists use left, S lists use centre,
     * and T lists use right.
     */
    private void setAirGapCurrents(){

        double centerArea = this.core.getCenterGapArea();
        double outerArea = this.core.getSideGapSingleArea();
        HarmonicMagnitude[] deltaB_left = fluxWaveforms.get(UniqueLeg.LEFT).getScaledHarmonicMagnitudes(1 / outerArea);
        HarmonicMagnitude[] deltaB_middle = fluxWaveforms.get(UniqueLeg.CENTER).getScaledHarmonicMagnitudes(1 / centerArea);
        HarmonicMagnitude[] deltaB_right = fluxWaveforms.get(UniqueLeg.RIGHT).getScaledHarmonicMagnitudes(1 / outerArea);

        for(Conductor w: this.leftWindingOuter){
            if(w.isAirGap()){
                AirGapConductor abc = (AirGapConductor)w;
                abc.calculateMMFCurrents(deltaB_left);
            }
        }
        for(Conductor w: this.leftMiddleInnerR){
            if(w.isAirGap()){
                AirGapConductor abc = (AirGapConductor)w;
                abc.calculateMMFCurrents(deltaB_left);
            }
        }
        for(Conductor w: this.leftMiddleInnerS){
            if(w.isAirGap()){
                AirGapConductor abc = (AirGapConductor)w;
                abc.calculateMMFCurrents(deltaB_middle);
            }
        }

        for(Conductor w: this.rightMiddleInnerS){
            if(w.isAirGap()){
                AirGapConductor abc = (AirGapConductor)w;
                abc.calculateMMFCurrents(deltaB_middle);
            }
        }
        for(Conductor w: this.rightMiddleInnerT){
            if(w.isAirGap()){
                AirGapConductor abc = (AirGapConductor)w;
                abc.calculateMMFCurrents(deltaB_right);
            }
        }
        for(Conductor w: this.rightWindingOuter){
            if(w.isAirGap()){
                AirGapConductor abc = (AirGapConductor)w;
                abc.calculateMMFCurrents(deltaB_right);
            }
        }

        for(Conductor w: this.middleWindingOuter){
            if(w.isAirGap()){
                AirGapConductor abc = (AirGapConductor)w;
                abc.calculateMMFCurrents(deltaB_middle);
            }
        }

    }

    /**
     * B = L·I / (N·Ae), using the mean of the three gap areas and the three inductances. Example:
     * L = 1 mH, I = 10 A, N = 50 and Ae = 1e-4 give 2 T.
     */
    @Override
    public double calculateLFBpeak(double peakCurrentLF) {
        //Average area and average inductance over the three legs
        double Ae_mid = this.core.getCenterGapArea();
        double Ae_outer = this.core.getSideGapSingleArea();
        double Ae = (Ae_mid + 2*Ae_outer) / 3.0;
        double L = (this.LR + this.LS + this.LT) / 3.0;

        int turns = this.getN();

        return L * peakCurrentLF / (turns*Ae);
    }

    /**
     * Set by calculateNominalCoreSectionAreas. Each value is the effective area of the first
     * section of that type found.
     */
    private double midLegArea, midSectArea, sideLegArea, cornerSecArea;

    List<CoreSection> sideLegSections;
    List<CoreSection> middleLegSections;


    /**
     * The contains checks keep each section once even when the multiset repeats it. The area is
     * kept only while it is still 0, so a first section with zero area lets a later one set it.
     * Middle and corner sections go into the side-leg list.
     */
    private void calculateNominalCoreSectionAreas() {

        Multiset<CoreSection> coreSections = ((ECore) core).getCoreSectionsFlattened();

        sideLegSections = new ArrayList<>();
        middleLegSections = new ArrayList<>();

        midLegArea = 0;
        midSectArea = 0;
        sideLegArea = 0;
        cornerSecArea = 0;

        // Distinguishing between different types of core sections:
        for (CoreSection coreSection : coreSections) {
            if (coreSection instanceof SideLegSection && !sideLegSections.contains(coreSection)) {
                sideLegSections.add(coreSection);
                if (sideLegArea == 0) {
                    sideLegArea = coreSection._effectiveArea;
                }
            }
            if (coreSection instanceof CenterLegSection && !middleLegSections.contains(coreSection)) {
                middleLegSections.add(coreSection);
                if (midLegArea == 0) {
                    midLegArea = coreSection._effectiveArea;
                }
            }
            if (coreSection instanceof MiddleSection && !sideLegSections.contains(coreSection)) {
                sideLegSections.add(coreSection);
                if (midSectArea == 0) {
                    midSectArea = coreSection._effectiveArea;
                }
            }
            if (coreSection instanceof CornerSection && !sideLegSections.contains(coreSection)) {
                sideLegSections.add(coreSection);
                if (cornerSecArea == 0) {
                    cornerSecArea = coreSection._effectiveArea;
                }
            }
        }
    }


    /**
     * Needs the voltage and current waveforms from calculateCurrentAndVoltage. For each leg, the
     * voltage edges set the flux segments, and the leg's core sections and air-gap reluctance form
     * a group. The groups' losses are summed into the result.
     */
    @Override
    public void calculateCoreLosses() {

        calculateNominalCoreSectionAreas();

        double coreLosses = 0;
        double BpeakMax = 0;
        for (UniqueLeg leg : UniqueLeg.values()) {
            Waveform flux = fluxWaveforms.get(leg);
            Waveform current = currentWaveforms.get(leg);
            Waveform voltage = voltageWaveforms.get(leg);

            // Linear segments come from the edges of the voltage waveform, which is read as
            // rectangular, and the flux uses them together with the current.
            voltage.linearSegments = voltage.findEdgesInRectangularWaveform();
            flux.setFluxDensityLinearSegments(voltage.linearSegments, current);

            double temp = ((ECore) core).temperature;
            Multiset<CoreSection> sections = ((ECore)core).getCoreSection(leg);
            CoreSectionGroup grp = new CoreSectionGroup(leg.phasename, sections, this.core.getAirgapReluctance(leg), ((ECore) core).material, ((ECore) core));

            coreLosses += grp.calculateLosses(flux, flux, temp);
        }
        this._simulationResult.coreLosses = coreLosses;
        this._simulationResult.BpeakMax = BpeakMax;

    }

    @Override
    public String getWindingDCResistanceInfo(){
        return "DC Resistance (one winding):\n Side winding:              RDC = " + UnitFormattersHardcoded.formatR(this.Rdcside) + "\n Middle winding:            RDC = " + UnitFormattersHardcoded.formatR(this.Rdcmid);
    }

    /**
     * Length from R = ℓ/(σ·A), rearranged to ℓ = R·σ·A, with one centre winding and two side
     * windings. Both side windings use the single stored Rdcside.
     */
    @Override
    protected double getTotalCopperLength(){

        double a = winding.getConductingArea() ;
        double sigma = winding.material.getConductivity(winding.temperature);

        double length = (this.Rdcmid + this.Rdcside*2 ) * sigma * a;

        return length;
    }

    @Override
    protected double getTotalCopperVolume() {

        return this.getTotalCopperLength() * winding.getConductingArea();
    }

    @Override
    public int getNumPhase() {
        return 3;
    }

    @Override
    public Waveform getFluxDensityWaveform() {
        // The centre-leg flux is returned as the inductor's flux-density waveform.
        return this.fluxWaveforms.get(UniqueLeg.CENTER);
    }

    @Override
    boolean isWaveformsSet(){
        // Counts as set once any leg has a flux entry.
        return this.fluxWaveforms.size() > 0;
    }

    @Override
    void clearWaveforms(){
        this.fluxWaveforms.clear();
    }

    @Override
    public Map<String, Waveform> getRelevantWaveforms(){
        // Keys are the phase name with a flux_, voltage_ or current_ prefix. The builder fails on
        // repeated keys, so leg phase names have to be distinct.
        ImmutableMap.Builder<String,Waveform> out = ImmutableMap.builder();
        fluxWaveforms.forEach((k,v) -> out.put("flux_"+k.phasename,v));
        voltageWaveforms.forEach((k,v) -> out.put("voltage_"+k.phasename,v));
        currentWaveforms.forEach((k,v) -> out.put("current_"+k.phasename,v));
        return out.build();
    }


}
