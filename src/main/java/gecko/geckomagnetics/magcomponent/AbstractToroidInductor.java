/*
 * Models a toroidal-core inductor: it checks bobbin dimensions against the core's inner hole,
 * estimates the radial winding build by packing turns ring by ring inside the hole, and derives
 * thermal resistances from winding to ambient, core to ambient and core to winding.
 * getWindingsWidth feeds the thermal methods and the boxed volume, and it also writes the
 * inherited fields m and NL on every call. Natural convection, or forced flow slower than 0.5,
 * combines per-face natural-convection resistances in parallel, while faster forced flow uses
 * forced-convection plane formulas. Flux linear segments are found before a simulation and cleared
 * after it.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.cores.ToroidCore;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingRound;

import java.util.logging.Logger;

/**
 * Abstract base that fixes the toroid-specific geometry and thermal rules, so subclasses share one
 * bobbin check, winding-width estimate and set of thermal paths.
 */
public abstract class AbstractToroidInductor
   extends Inductor<ToroidCore> {

    /**
     * Used only for finer-level messages when getRthCAForced finds the outer or inner core surface
     * only partly covered by wire.
     */
    private static final Logger LOGGER = Logger.getLogger(AbstractToroidInductor.class.getName());

    /**
     * The else-if reports at most one error per call. For an inner diameter of 10, hb is rejected
     * at 31.4 or more; only if hb passes is wb checked against 5.
     */
    @Override
    void checkBobbinSize() {
        //Check if the bobbin height is not larger than the inner circumference
        if (hb >= (core.getInnerDiameter() * Math.PI)) {
            addErrorMessage("Bobbin height (" + hb + ") cannot be larger than the total core inner circumference.");
        } else if (wb >= core.getInnerDiameter() / 2.0) {
            //Check if the bobbin gap is not larger than half the inner core diameter
            addErrorMessage("Bobbin gap (" + wb + ") cannot be larger than half then inner core diameter");
        }
    }

    /**
     * Packs N turns into concentric rings inside the hole and returns layers times thickness. A
     * wire of thickness t centred at radius R1 spans an angle of 2*asin(R2/R1), so
     * floor(pi/asin(R2/R1)) turns fit on one ring. Example: inner diameter 10, t = 1, N = 30 gives
     * R1 = 4.5 and 28 turns, leaving 2; then R1 = 3.5 gives 21 turns, so m = 2 and the width is 2.
     */
    @Override
    public double getWindingsWidth() {
        double totalThickness = winding.getWindingThickness();
        int Nremain = N;
        // R1 is the radius from the hole centre to the wire centres of the outermost ring, which
        // touches the hole wall.
        double R1 = (core.getInnerDiameter() - totalThickness) / 2;
        double R2 = totalThickness / 2;
        //Fill the inner circumference layer by layer; n turns fit on a layer of radius R1
        for (int i = 1; i < 99; i++) {
            // Once the rings reach the centre there is no room for more turns; m is set to 99, so
            // the returned width becomes 99 times the thickness.
            if (R1 <= 0) {
                m = 99;
                break; //avoid n=infinity
            }
            int n = (int) Math.floor(Math.PI / Math.asin(R2 / R1));
            // NL keeps only the count of the first, largest ring.
            if (i == 1) {
                NL = n;
            }
            Nremain -= n;

            if (Nremain <= 0) {
                m = i;
                break;
            }
            // Each following ring sits one wire thickness nearer the centre, so it holds fewer
            // turns.
            R1 -= totalThickness;
        }
        return m * totalThickness;
    }

    /**
     * Final and empty, so no toroid subclass can create mirrored windings.
     */
    @Override
    public final void createMirroredWindings(){
        //nothing on toroid
    }

    /**
     * Flux linear segments must exist before a run and are released in afterSimulation.
     */
    @Override
    public void beforeSimulation() {
        findFluxLinearSegments();
    }

    @Override
    public void afterSimulation() {
        clearFluxLinearSegments();
    }

    /**
     * Copies thetaCorrection onto the copy made by super.copy, cast to this type.
     */
    @Override
    public MagneticComponent copy() {
        AbstractToroidInductor comp = (AbstractToroidInductor) super.copy();
        comp.thetaCorrection = thetaCorrection;
        return comp;
    }

    /**
     * Each surface gets its own resistance: a fixed value from th when the face is not exposed,
     * otherwise a plane-convection estimate at the winding temperature. All faces then combine in
     * parallel, so one exposed face with a low resistance dominates the result. Forced flow at 0.5
     * or more switches to forced-convection formulas with no inner-bore term.
     */
    @Override
    double calculateRthWindingAmbient(double ambientTemperature) {
        double windingTotalWidth = getWindingsWidth();
        // Only the front, back and inner surfaces pass this rounded flag; the four side faces
        // always pass false.
        boolean roundedSurface = winding instanceof WindingRound;
        boolean radiationConsidered = true;

        double coreTemp = core.temperature;
        double windingTemp = winding.temperature;

        double Rth;
        //Natural convection unless there is a forced flow with sufficient air speed
        if (th.convectionType == ThermalData.Convection.NATURAL || th.airSpeed < 0.5) {
            double RfrontWinding;
            double RbackWinding;
            double RtopWinding;
            double RbottomWinding;
            double RleftWinding;
            double RrightWinding;
            double RinnersideWinding;

            Thermal.PlaneType type;
            double d, d1;

            // Front and back are the flat annular faces: d is the mean circumference and d1 is the
            // ring's radial width plus winding on both edges. Example: OD 20, ID 10, width 2 gives
            // d = 47.1 and d1 = 14. Orientation changes only the plane type, not the sizes.
            if (th.frontExposed) {
                if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    type = Thermal.PlaneType.HORIZONTAL_TOP;
                    d = Math.PI * (core.getOuterDiameter() + core.getInnerDiameter()) / 2;
                    d1 = core.getOuterDiameter() - core.getInnerDiameter() + 2 * windingTotalWidth;
                } else {
                    type = Thermal.PlaneType.VERTICAL;
                    d = Math.PI * (core.getOuterDiameter() + core.getInnerDiameter()) / 2;
                    d1 = core.getOuterDiameter() - core.getInnerDiameter() + 2 * windingTotalWidth;
                }
                RfrontWinding = Thermal.getRthNaturalConvectionPlane(type, d,
                        d1,
                        windingTemp,
                        ambientTemperature, roundedSurface, radiationConsidered, 0.95);
            } else {
                RfrontWinding = th.frontNonExposedRth;
            }

            if (th.backExposed) {
                if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    type = Thermal.PlaneType.HORIZONTAL_BOTTOM;
                    d = Math.PI * (core.getOuterDiameter() + core.getInnerDiameter()) / 2;
                    d1 = core.getOuterDiameter() - core.getInnerDiameter() + 2 * windingTotalWidth;
                } else {
                    type = Thermal.PlaneType.VERTICAL;
                    d = Math.PI * (core.getOuterDiameter() + core.getInnerDiameter()) / 2;
                    d1 = core.getOuterDiameter() - core.getInnerDiameter() + 2 * windingTotalWidth;
                }
                RbackWinding = Thermal.getRthNaturalConvectionPlane(type, d,
                        d1, windingTemp,
                        ambientTemperature, roundedSurface, radiationConsidered, 0.95);
            } else {
                RbackWinding = th.backNonExposedRth;
            }

            // The top, bottom, left and right faces are each half of the outer cylinder: one size
            // is half the outer circumference including the winding, the other is the height plus
            // twice the winding. Orientation decides which is d, which is d1, and which plane type
            // applies.
            if (th.topExposed) {
                if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    type = Thermal.PlaneType.VERTICAL;
                    d = core.getLParam() + 2 * windingTotalWidth;
                    d1 = Math.PI * (core.getOuterDiameter() + 2 * windingTotalWidth) / 2;
                } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                    type = Thermal.PlaneType.HORIZONTAL_TOP;
                    d = core.getLParam() + 2 * windingTotalWidth;
                    d1 = Math.PI * (core.getOuterDiameter() + 2 * windingTotalWidth) / 2;
                } else {
                    type = Thermal.PlaneType.VERTICAL;
                    d = Math.PI * (core.getOuterDiameter() + 2 * windingTotalWidth) / 2;
                    d1 = core.getLParam() + 2 * windingTotalWidth;
                }
                RtopWinding = Thermal.getRthNaturalConvectionPlane(type, d,
                        d1, windingTemp,
                        ambientTemperature, false, radiationConsidered, 0.95);
            } else {
                RtopWinding = th.topNonExposedRth;
            }

            if (th.bottomExposed) {
                if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    type = Thermal.PlaneType.VERTICAL;
                    d = core.getLParam() + 2 * windingTotalWidth;
                    d1 = Math.PI * (core.getOuterDiameter() + 2 * windingTotalWidth) / 2;
                } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                    type = Thermal.PlaneType.HORIZONTAL_BOTTOM;
                    d = core.getLParam() + 2 * windingTotalWidth;
                    d1 = Math.PI * (core.getOuterDiameter() + 2 * windingTotalWidth) / 2;
                } else {
                    type = Thermal.PlaneType.VERTICAL;
                    d = Math.PI * (core.getOuterDiameter() + 2 * windingTotalWidth) / 2;
                    d1 = core.getLParam() + 2 * windingTotalWidth;
                }
                RbottomWinding = Thermal.getRthNaturalConvectionPlane(type, d,
                        d1, windingTemp,
                        ambientTemperature, false, radiationConsidered, 0.95);
            } else {
                RbottomWinding = th.bottomNonExposedRth;
            }

            // Only with VERTICAL_LEFTRIGHT does the left face become an upward-facing horizontal
            // plane; right then faces down.
            if (th.leftExposed) {
                if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    //Flip to angle
                    type = Thermal.PlaneType.VERTICAL;
                    d = core.getLParam() + 2 * windingTotalWidth;
                    d1 = Math.PI * (core.getOuterDiameter() + 2 * windingTotalWidth) / 2;
                } else if (th.orientation == ThermalData.Orientation.VERTICAL_LEFTRIGHT) {
                    type = Thermal.PlaneType.HORIZONTAL_TOP;
                    d = core.getLParam() + 2 * windingTotalWidth;
                    d1 = Math.PI * (core.getOuterDiameter() + 2 * windingTotalWidth) / 2;
                } else {
                    //Default vertical case
                    type = Thermal.PlaneType.VERTICAL;
                    d = Math.PI * (core.getOuterDiameter() + 2 * windingTotalWidth) / 2;
                    d1 = core.getLParam() + 2 * windingTotalWidth;
                }
                RleftWinding = Thermal.getRthNaturalConvectionPlane(type, d,
                        d1, windingTemp,
                        ambientTemperature, false, radiationConsidered, 0.95);
            } else {
                RleftWinding = th.leftNonExposedRth;
            }

            if (th.rightExposed) {
                if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    //Flip to angle
                    type = Thermal.PlaneType.VERTICAL;
                    d = core.getLParam() + 2 * windingTotalWidth;
                    d1 = Math.PI * (core.getOuterDiameter() + 2 * windingTotalWidth) / 2;
                } else if (th.orientation == ThermalData.Orientation.VERTICAL_LEFTRIGHT) {
                    type = Thermal.PlaneType.HORIZONTAL_BOTTOM;
                    d = core.getLParam() + 2 * windingTotalWidth;
                    d1 = Math.PI * (core.getOuterDiameter() + 2 * windingTotalWidth) / 2;
                } else {
                    type = Thermal.PlaneType.VERTICAL;
                    d = Math.PI * (core.getOuterDiameter() + 2 * windingTotalWidth) / 2;
                    d1 = core.getLParam() + 2 * windingTotalWidth;
                }
                RrightWinding = Thermal.getRthNaturalConvectionPlane(type, d,
                        d1, windingTemp,
                        ambientTemperature, false, radiationConsidered, 0.95);
            } else {
                RrightWinding = th.rightNonExposedRth;
            }

            // Check if the winding is not too wide for inside exposed surface
            if (windingTotalWidth < (0.5 * core.getInnerDiameter() / 2)) {

                // Horizontal: one vertical surface spanning the full inner circumference left by
                // the winding, with radiation off.
                if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    type = Thermal.PlaneType.VERTICAL;
                    d = core.getLParam() + 2 * windingTotalWidth;
                    d1 = Math.PI * (core.getInnerDiameter() - 2 * windingTotalWidth);
                    RinnersideWinding = Thermal.getRthNaturalConvectionPlane(type, d,
                            d1, windingTemp,
                            ambientTemperature, roundedSurface, false, 0.95);
                } else {
                    // Other orientations: the bore is split into upward- and downward-facing
                    // halves of half the circumference each, combined in parallel.
                    type = Thermal.PlaneType.HORIZONTAL_TOP;
                    d = Math.PI * (core.getInnerDiameter() - 2 * windingTotalWidth) / 2;
                    d1 = core.getLParam() + 2 * windingTotalWidth;
                    double RinnersideWinding1 = Thermal.getRthNaturalConvectionPlane(type, d,
                            d1, windingTemp,
                            ambientTemperature, roundedSurface, false, 0.95);
                    type = Thermal.PlaneType.HORIZONTAL_BOTTOM;
                    d = Math.PI * (core.getInnerDiameter() - 2 * windingTotalWidth) / 2;
                    d1 = core.getLParam() + 2 * windingTotalWidth;
                    double RinnersideWinding2 = Thermal.getRthNaturalConvectionPlane(type, d,
                            d1, windingTemp,
                            ambientTemperature, roundedSurface, false, 0.95);
                    RinnersideWinding = 1 / (1 / RinnersideWinding1 + 1 / RinnersideWinding2);
                }
            } else {
                RinnersideWinding = Double.POSITIVE_INFINITY;
            }

            // Adds conductances: if the faces give 10, 10 and 20 with no other exposed face and an
            // infinite bore term, the total is 4.
            Rth = 1
                    / (1 / RfrontWinding
                    + 1 / RbackWinding
                    + 1 / RtopWinding
                    + 1 / RbottomWinding
                    + 1 / RleftWinding
                    + 1 / RrightWinding
                    + 1 / RinnersideWinding);//InnerSurface

        } else {
            // getForcedFlowLength is read as [0] left-right, [1] top-bottom and [2] front-back
            // flow lengths. Each face's call passes whether its opposite face is exposed.
            double ALeftRight = getForcedFlowLength()[0];
            double ATopBottom = getForcedFlowLength()[1];
            double AFrontBack = getForcedFlowLength()[2];

            // Disc area of the outer diameter plus winding: OD 20 and width 2 give radius 12 and
            // 452.4.
            double AFrontBackDiameter = (core.getOuterDiameter() + 2 * windingTotalWidth) / 2 * (core.getOuterDiameter() + 2 * windingTotalWidth) / 2 * Math.PI;
            double Rfront, Rback;
            if (th.frontExposed)
            {
                Rfront = Thermal.getRthForcedConvectionPlane(th.airSpeed, AFrontBack, AFrontBackDiameter,
                        th.backExposed, windingTemp, ambientTemperature, false, true, 0.95);
            } else {
                Rfront = th.frontNonExposedRth;
            }
            if (th.backExposed) {
                Rback = Thermal.getRthForcedConvectionPlane(th.airSpeed, AFrontBack, AFrontBackDiameter,
                        th.frontExposed, windingTemp, ambientTemperature, false, true, 0.95);

            } else {
                Rback = th.backNonExposedRth;
            }

            // Half the outer circumference times the height plus winding: OD 20, width 2 and
            // LParam 6 give 37.7 * 10 = 377.0.
            double ATopBottomDiameter = Math.PI * (core.getOuterDiameter() + 2 * windingTotalWidth) / 2 * (core.getLParam() + 2 * windingTotalWidth);
            double Rtop, Rbottom;
            if (th.topExposed)
            {
                Rtop = Thermal.getRthForcedConvectionPlane(th.airSpeed, ATopBottom, ATopBottomDiameter,
                        th.bottomExposed, windingTemp, ambientTemperature, false, true, 0.95);
            } else {
                Rtop = th.topNonExposedRth;
            }
            if (th.bottomExposed) {
                Rbottom = Thermal.getRthForcedConvectionPlane(th.airSpeed, ATopBottom, ATopBottomDiameter,
                        th.topExposed, windingTemp, ambientTemperature, false, true, 0.95);
            } else {
                Rbottom = th.bottomNonExposedRth;
            }

            // Left and right are also half-cylinder faces, so they reuse the top and bottom area.
            double ALeftRightDiameter = ATopBottomDiameter;
            double Rleft, Rright;
            if (th.leftExposed) {
                Rleft = Thermal.getRthForcedConvectionPlane(th.airSpeed, ALeftRight, ALeftRightDiameter,
                        th.rightExposed, windingTemp, ambientTemperature, false, true, 0.95);
            } else {
                Rleft = th.leftNonExposedRth;
            }
            if (th.rightExposed) {
                Rright = Thermal.getRthForcedConvectionPlane(th.airSpeed, ALeftRight, ALeftRightDiameter,
                        th.leftExposed, windingTemp, ambientTemperature, false, true, 0.95);
            } else {
                Rright = th.rightNonExposedRth;
            }

            Rth = 1 / (1 / Rleft + 1 / Rright + 1 / Rtop + 1 / Rbottom + 1 / Rfront + 1 / Rback);
        }
        return Rth;
    }

    /**
     * Bounding box with height LParam plus the winding on both sides and a square footprint of the
     * outer diameter plus winding: LParam 8, OD 20 and width 2 give 12*24*24 = 6912. Each of the
     * three getWindingsWidth calls rewrites m and NL.
     */
    @Override
    public final double calculateBoxedVolume(){
        return (core.getLParam() + 2 * getWindingsWidth()) *
               (core.getOuterDiameter() + 2 * getWindingsWidth()) *
               (core.getOuterDiameter() + 2 * getWindingsWidth());
    }

    /**
     * In natural or slow flow the core path gets 9999 instead of a computed value, so in parallel
     * it carries little next to the other paths.
     */
    @Override
    double calculateRthCoreAmbient(double ambientTemperature) {
        if (th.convectionType == ThermalData.Convection.NATURAL || th.airSpeed < 0.5) {
            //The natural convection coefficient from core to ambient is ignored.
            return 9999;
        } else {
            return getRthCAForced(ambientTemperature);
        }
    }

    /**
     * Treats core and winding as separated by a 0.0001 air gap over two surfaces: the outer plus
     * inner cylinder walls and one flat annular face. The gap orientations swap between horizontal
     * and other mounts, and both use the hotter of core and winding temperature. The two results
     * combine in parallel.
     */
    @Override
    double calculateRTHCoreToWinding(double ambientTemperature) {
        double coreTemp=core.temperature;
        double windingTemp=winding.temperature;

        ToroidCore core = this.core;
        Winding winding = this.winding;

        //Airgap mixed surface
        double R_inner_outer;
        double R_top_bottom;

        //This formula assumes that the whole surface is covered by the winding (and therefore ignores the air turbulence caused by the winding).
        double emiss = 0.95;
        double minimum_airgap = 0.0001;
        double gap_size = Math.max(0, minimum_airgap);
        // Two-surface effective emissivity with both surfaces at 0.95: 1/(1.0526 + 0.0526) is
        // about 0.905.
        double epsilon_eff = 1 / (1 / emiss + (1/0.95-1));
        if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
            R_inner_outer = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, gap_size, core.getLParam(),//Length
                    core.getLParam() * core.getOuterDiameter() * Math.PI + core.getLParam() * core.getInnerDiameter() * Math.PI, //Outer and inner wall surface
                    Math.max(windingTemp, coreTemp),
                    ambientTemperature, //T ambient
                    epsilon_eff,
                    Thermal.ConvectionFlowDirection.UP);
            // One annular face: mean circumference times radial width, so OD 20 and ID 10 give
            // pi*15*5 = 235.6.
            R_top_bottom = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, gap_size, core.getLParam(), //Length
                    Math.PI * (core.getOuterDiameter() + core.getInnerDiameter()) / 2 * (core.getOuterDiameter() - core.getInnerDiameter()) / 2, //Flat surface
                    Math.max(windingTemp, coreTemp),
                    ambientTemperature, //T ambient
                    epsilon_eff,
                    Thermal.ConvectionFlowDirection.UP);
        } else {
            R_inner_outer = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, gap_size, core.getLParam(),//Length
                    core.getLParam() * core.getOuterDiameter() * Math.PI + core.getLParam() * core.getInnerDiameter() * Math.PI, //Outer and inner wall surface
                    Math.max(windingTemp, coreTemp),
                    ambientTemperature, //T ambient
                    epsilon_eff,
                    Thermal.ConvectionFlowDirection.UP);
            R_top_bottom = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, gap_size, core.getLParam(), //Length
                    Math.PI * (core.getOuterDiameter() + core.getInnerDiameter()) / 2 * (core.getOuterDiameter() - core.getInnerDiameter()) / 2, //Flat surface
                    Math.max(windingTemp, coreTemp),
                    ambientTemperature, //T ambient
                    epsilon_eff,
                    Thermal.ConvectionFlowDirection.UP);
        }
        return 1/(1/R_inner_outer+1/R_top_bottom);
    }

    /**
     * Requires a round winding, since the cast throws ClassCastException for any other type. It
     * returns 9999 unless the wire covers under 95% of the outer circumference. Then it computes a
     * convection resistance for the bare outer area and, for horizontal mounts, adds the bare bore
     * in parallel.
     */
    private double getRthCAForced(double T_ambient) {
        double Rca = 9999; // No convection by default
        double out_ratio;
        double in_ratio;
        double winding_d = ((WindingRound) winding).getWireDiameter();

        // Fraction of each circumference covered by N wires laid side by side: N 30, wire 1 and OD
        // 20 give 30/(21*pi) = 0.455, while ID 10 gives 30/(9*pi) = 1.06.
        out_ratio = (N * winding_d) / ((core.getOuterDiameter() + winding_d) * Math.PI);
        in_ratio = (N * winding_d) / ((core.getInnerDiameter() - winding_d) * Math.PI);

        if (out_ratio < 0.95)  {
            double T_surf = ((ToroidCore) core).temperature;

            LOGGER.finer("Toroid on outside not fully covered");
            double covering_ratio = 0.5 * (out_ratio + in_ratio);
            Thermal.PlaneType planetype_co;

            //The heat transfer direction is vertical for vertical torusses, horizontal for horizontal ones
            boolean through_hole;
            // In natural convection the through-hole case is the horizontal mount; in forced flow
            // it is front-to-back airflow.
            if(th.convectionType == ThermalData.Convection.NATURAL){
                through_hole = th.orientation == ThermalData.Orientation.HORIZONTAL;
            } else {
                through_hole = th.forcedAirFlow == ThermalData.ForcedFlow.FRONTBACK;
            }

            double length, width, area_coinciding, area_exposed;

            // Through-hole: the bare outer wall is the uncovered share of the outer surface, with
            // the mean-covered share of the flat faces as exposed area.
            if (through_hole) {
                //HORIZONTAL
                planetype_co = Thermal.PlaneType.HORIZONTAL_TOP;
                length = core.getLParam();
                width = Math.PI * (core.getInnerDiameter() + core.getOuterDiameter());
                area_coinciding = (1 - out_ratio) * core.getOuterSurface();
                area_exposed = core.getFlatSurface() * covering_ratio;
            } else {
                //VERTICAL
                planetype_co = Thermal.PlaneType.VERTICAL;
                // Otherwise the area is the covered share of the flat faces plus half the covered
                // outer surface, and width is derived so that length times width equals that area.
                area_coinciding = core.getFlatSurface() * covering_ratio + 0.5 * core.getOuterSurface() * out_ratio;
                area_exposed = 0.5 * core.getOuterSurface() * out_ratio;
                length = (core.getInnerDiameter() + core.getOuterDiameter()) / 2 * covering_ratio;
                width = area_coinciding / length;
            }

            Rca = getRthConvectionPlane(planetype_co, length, width, area_coinciding, T_surf, T_ambient);

            // The bare inner wall is added only for horizontal mounts, combined by product over
            // sum: 20 and 30 give 12.
            if (in_ratio < 0.95 && th.orientation == ThermalData.Orientation.HORIZONTAL)  {

                LOGGER.finer("Toroid on inside not fully covered");
                double area_inner = (1 - in_ratio) * core.getInnerSurface();
                double Rth_inner = Thermal.getRthForcedConvectionPlane(th.airSpeed, length, area_inner, false,T_surf, T_ambient,false,false,0);
                Rca = Rca * Rth_inner / (Rca + Rth_inner);

            }
        }
        return Rca;
    }


    /**
     * Forced convection uses length and area and ignores width; natural convection uses length and
     * width and ignores area. Both turn radiation off with emissivity 0.
     */
    double getRthConvectionPlane(Thermal.PlaneType plane, double length, double width, double area, double T_surf, double T_ambient){
        if (th.convectionType == ThermalData.Convection.FORCED) {
            return Thermal.getRthForcedConvectionPlane(th.airSpeed, length, area, false,
                    T_surf, T_ambient, false,false,0);
        } else { //Natural
            return Thermal.getRthNaturalConvectionPlane(plane, length, width, T_surf, T_ambient, false,false,0);
        }
    }

}
