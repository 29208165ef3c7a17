/*
 * Models a U-core transformer whose windings cover both the left and right legs, replacing the
 * parent's copy, mirror, leakage-inductance, winding-width and thermal calculations with two-leg
 * versions. getWindingsWidth turns per-winding thickness and layer or turn counts into one width,
 * which both thermal methods use to size convection surfaces and the conduction path.
 * createMirroredWindings and destroyMirroredWindings extend the parent's pair so that
 * _outerMirrors2 is built and released together with the inherited mirrors. The thermal methods
 * read the shared configuration th, the winding and core temperatures and the dimensions wb and
 * hb, and combine face resistances in parallel.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.WindingsTransformerStrategyContext;
import gecko.geckomagnetics.cores.UCore;
import gecko.geckomagnetics.windings.Conductor;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingFoil;
import gecko.geckomagnetics.windings.WindingLitzRound;
import gecko.geckomagnetics.windings.WindingRound;
import gecko.geckomagnetics.windings.WindingSolidRound;

import java.util.ArrayList;

/**
 *
 * UTransformerSplit is a UTransformer whose windings are split over both legs.
 */
public class UTransformerSplit extends UTransformer {

    /**
     * Builds the object through the no-argument constructor, then initComponent sets it up from
     * the placement strategy, core and winding context; the fourth argument is passed as null.
     */
    public static Transformer instance(AbstractWindingPlacementStrategy wStrat, UCore core,
            WindingsTransformerStrategyContext wtsc) {
        UTransformerSplit returnValue = new UTransformerSplit();
        returnValue.initComponent(wStrat, core, wtsc, null);
        return returnValue;
    }
    
    /**
     * Returns true if the windings of this magnetic component are split.
     *
     * @return true if the winding is split
     */
    public boolean isWindingsSplit() {
        // Constant for every instance of this type.
        return true;
    }
    
    protected UTransformer particularCopy() {
        // The parent's copy may fill the winding lists, so all three are cleared on the copy; only
        // outerWindings2 is refilled, from this instance's list, so the copy's inner and outer
        // lists stay empty.
        UTransformer newUTransformer = (UTransformer)super.particularCopy();
        
        newUTransformer.innerWindings.clear();
        newUTransformer.outerWindings.clear();
        newUTransformer.outerWindings2.clear();
        
        newUTransformer.outerWindings2.addAll(this.outerWindings2);

        return newUTransformer;
    }
    
    /**
     * Calculates the LSigma component for UTransformerSplit
     *
     */
    public void calculateLsigma() {

        // Vacuum permeability 4π·10⁻⁷ H/m.
        double mu0 = 1.2566370614359173e-6;
        double radius[] = new double[_windings.size()];

        /* 
        |--|_______|--|
        b1    wl   b2          */
        double b1, b2;

        b1 = getWindowWidth();
        b2 = getWindowHeight();

        // An effective conductor radius is found for each winding: solid round uses half the wire
        // diameter plus insulation plus half the Y spacing, litz uses half diameter plus half Y
        // spacing, and every other type uses half its bounding width plus its X spacing.
        for (int i = 0; i < _windings.size(); i++) {
            Winding wind = _windings.get(i);
            if (wind instanceof WindingSolidRound) {
                WindingSolidRound rswd = (WindingSolidRound) wind;
                radius[i] = 0.5 * rswd.getWireDiameter() + rswd.getIsolationThickness() + 0.5 * rswd.getYSpacing();
            } else if (wind instanceof WindingLitzRound) {
                radius[i] = 0.5 * ((WindingLitzRound) wind).getWireDiameter() + 0.5 * ((WindingLitzRound) wind).getYSpacing();
            } else {
                radius[i] = 0.5 * wind.getBoundingWidth() + wind.getXSpacing();
            }
        }

        // These overwrite the window sizes with the radial build of windings 0 and 1, taken as ms
        // layers times one conductor diameter, e.g. ms[0]=3 and radius 0.5 mm give b1=3 mm. Index
        // 1 is read, so at least two windings are required.
        b1 = 2 * ms[0] * radius[0];
        b2 = 2 * ms[1] * radius[1];

        // Total length of the primary conductors
        double totalPrimaryLength = 0;

        // Only the first inner winding list is summed; each PhysicalConductor contributes twice
        // its individualLength, and other Conductor types add nothing, so a list without physical
        // conductors leaves the length at zero.
        for (Conductor cond : allTransformerWindings.getInnerWindingsList().get(0)) {
            if (cond instanceof PhysicalConductor) {
                totalPrimaryLength += 2 * ((PhysicalConductor) cond).individualLength;
            }
        }

        // Leakage inductance from the primary length, primary turns Ns[0] and window height, times
        // the free gap width plus a third of the two winding builds. Example: window 10 mm, b1=3
        // mm, b2=2 mm, wb=1 mm gives 10−3−2−2+5/3 ≈ 4.67 mm as the last factor.
        LSigma = mu0 * (totalPrimaryLength * Ns[0]) / getWindowHeight() * (core.getWindowWidth() - b1 - b2 - 2 * wb + (b1 + b2) / 3.);
    }
    
    public double getWindingsWidth() {
        double windingwidth = 0;
        /* Calculates the equivalent width of windings as a sum of the thicknesses of all levels
                        measured at the middle of window */
        double totalThickness[] = new double[_windings.size()];

        // Foil windings count thickness once per turn (Ns) and other windings once per layer (ms).
        // Example: foil 0.1 mm with Ns=10 adds 1 mm, and round 1 mm with ms=2 adds 2 mm, for 3 mm
        // in total; no windings give 0.
        for (int i = 0; i < _windings.size(); i++) {
            totalThickness[i] = _windings.get(i).getWindingThickness();
            if (_windings.get(i) instanceof WindingFoil) {
                windingwidth += totalThickness[i] * Ns[i];
            } else {
                windingwidth += totalThickness[i] * ms[i];
            }
        }
        return windingwidth;
    }
    
    /**
     * Creates the mirrored windings.
     */
    @Override
    public void createMirroredWindings() {
        // The parent's mirrors are created first; the extra mirrors for outerWindings2 are then
        // built from the window height and the core's WwParam and stored as an array.
        super.createMirroredWindings();
        
        // Create mirrors for outerWindings2
        ArrayList<Conductor> outerMirror2 = new ArrayList<>();
        
        makeMirrorsRectangularCrossSection(getWindowHeight(), core.getWwParam(), null, outerWindings2, null, outerMirror2);

        _outerMirrors2 = outerMirror2.toArray(new Conductor[outerMirror2.size()]);
    }
      
    /**
     * Destroys the mirrored windings.
     */
    @Override
    public void destroyMirroredWindings() {  
        // Releases the inherited mirrors and then the array added by createMirroredWindings.
        super.destroyMirroredWindings();

        _outerMirrors2 = null;
    }
    
    /**
     * Returns which legs of the transformer carry a winding.
     * @return the winding covered legs
     */
    @Override
    public WindingCoveredLegs getWindingCoveredLegs(){
        // Both side legs, matching the two-leg winding placement used throughout.
        return WindingCoveredLegs.LEFT_AND_RIGHT;
    }
    
    /**
     * Calculates the thermal resistance between winding and ambient.
     * The real thermal resistance can't be calculated without knowing the winding temperature.
     * This temperature is assumed and a high accuracy is not needed. So, the correlation factor
     * of 0.95 is applied over the final result (the iterative method may converge with outer loops).
     * @param ambientTemperature the ambient temperature
     * @return the thermal resistance between winding and ambient
     */
    @Override
    double calculateRthWindingAmbient(double ambientTemperature) {
        double windingTemp = winding.temperature;
        double windingTotalWidth;
        double RfrontWinding;
        double RbackWinding;
        double RleftWinding;
        double RrightWinding;
        double RinnersideWinding;
        double RoutersideWinding;
        double AFrontBackWinding;
        double ASideWinding;
        double airSpeed;
        double forcedConvectionLength;
        boolean roundedSurface = winding instanceof WindingRound;
        boolean iterativeMethodApplied = true;

        // Computed once and reused for every face width below.
        windingTotalWidth = getWindingsWidth();

        // Natural convection
        if (th.convectionType == gecko.geckomagnetics.ThermalData.Convection.NATURAL || th.airSpeed < 0.5) {

            // The natural-convection branch also covers forced convection below an air speed of
            // 0.5. An unexposed front or back uses the fixed resistance from th instead of a
            // convection value.
            if (th.frontExposed) {
                if (th.orientation == gecko.geckomagnetics.ThermalData.Orientation.HORIZONTAL) {
                    // The face spans both winding gaps, the outer leg and twice the winding width;
                    // the plane type and the order of width and height follow the orientation.
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(gecko.geckomagnetics.Thermal.PlaneType.HORIZONTAL_TOP, hb, wb * 2 + core.getOuterLegWidth() + windingTotalWidth * 2, windingTemp, ambientTemperature, roundedSurface, iterativeMethodApplied, 0.95);
                } else if (th.orientation == gecko.geckomagnetics.ThermalData.Orientation.VERTICAL_TOPDOWN) {
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(gecko.geckomagnetics.Thermal.PlaneType.VERTICAL, hb, wb * 2 + core.getOuterLegWidth() + windingTotalWidth * 2, windingTemp, ambientTemperature, roundedSurface, iterativeMethodApplied, 0.95);
                } else {
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(gecko.geckomagnetics.Thermal.PlaneType.VERTICAL, wb * 2 + core.getOuterLegWidth() + windingTotalWidth * 2, hb, windingTemp, ambientTemperature, roundedSurface, iterativeMethodApplied, 0.95);
                }
                RfrontWinding *= 0.5; // The front of the coil communicates with 2 different air streams, therefore its equivalent resistance is halved
            } else {
                RfrontWinding = th.frontNonExposedRth;
            }
            if (th.backExposed) {
                if (th.orientation == gecko.geckomagnetics.ThermalData.Orientation.HORIZONTAL) {
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(gecko.geckomagnetics.Thermal.PlaneType.HORIZONTAL_BOTTOM, hb, wb * 2 + core.getOuterLegWidth() + windingTotalWidth * 2, windingTemp, ambientTemperature, roundedSurface, iterativeMethodApplied, 0.95);
                } else if (th.orientation == gecko.geckomagnetics.ThermalData.Orientation.VERTICAL_TOPDOWN) {
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(gecko.geckomagnetics.Thermal.PlaneType.VERTICAL, hb, wb * 2 + core.getOuterLegWidth() + windingTotalWidth * 2, windingTemp, ambientTemperature, roundedSurface, iterativeMethodApplied, 0.95);
                } else {
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(gecko.geckomagnetics.Thermal.PlaneType.VERTICAL, wb * 2 + core.getOuterLegWidth() + windingTotalWidth * 2, hb, windingTemp, ambientTemperature, roundedSurface, iterativeMethodApplied, 0.95);
                }
                RbackWinding *= 0.5; // The back of the coil communicates with 2 different air streams, therefore its equivalent resistance is halved
            } else {
                RbackWinding = th.backNonExposedRth;
            }
            // The inner side only exchanges heat when the windings fill less than a quarter of
            // WwParam; otherwise the resistance is infinite, and 1/∞ = 0 removes it from the
            // parallel sum at the end.
            if (windingTotalWidth < core.getWwParam() * 0.25) {
                if (th.orientation == gecko.geckomagnetics.ThermalData.Orientation.HORIZONTAL) {
                    RinnersideWinding = Thermal.getRthNaturalConvectionPlane(gecko.geckomagnetics.Thermal.PlaneType.VERTICAL, core.getLParam() + wb * 2 + 2 * windingTotalWidth, hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                    RinnersideWinding *= 0.5;
                } else if (th.orientation == gecko.geckomagnetics.ThermalData.Orientation.VERTICAL_TOPDOWN) {
                    RinnersideWinding = Thermal.getRthNaturalConvectionPlane(gecko.geckomagnetics.Thermal.PlaneType.VERTICAL, hb, core.getLParam() + wb * 2 + 2 * windingTotalWidth, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                    RinnersideWinding *= 0.5;
                } else {
                    // In the remaining orientation the two inner faces point up and down, so each
                    // gets its own plane type and the two are combined in parallel.
                    double RinnersideWindingRight = Thermal.getRthNaturalConvectionPlane(gecko.geckomagnetics.Thermal.PlaneType.HORIZONTAL_TOP, core.getLParam() + wb * 2 + 2 * windingTotalWidth, hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                    double RinnersideWindingLeft = Thermal.getRthNaturalConvectionPlane(gecko.geckomagnetics.Thermal.PlaneType.HORIZONTAL_BOTTOM, core.getLParam() + wb * 2 + 2 * windingTotalWidth, hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                    RinnersideWinding = 1 / (1 / RinnersideWindingLeft + 1 / RinnersideWindingRight);
                }
            } else {
                RinnersideWinding = Double.POSITIVE_INFINITY;
            }
            if (th.orientation == gecko.geckomagnetics.ThermalData.Orientation.HORIZONTAL) {
                RoutersideWinding = Thermal.getRthNaturalConvectionPlane(gecko.geckomagnetics.Thermal.PlaneType.VERTICAL, core.getLParam() + wb * 2 + 2 * windingTotalWidth, hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                RoutersideWinding *= 0.5;
            } else if (th.orientation == gecko.geckomagnetics.ThermalData.Orientation.VERTICAL_TOPDOWN) {
                RoutersideWinding = Thermal.getRthNaturalConvectionPlane(gecko.geckomagnetics.Thermal.PlaneType.VERTICAL, hb, core.getLParam() + wb * 2 + 2 * windingTotalWidth, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                RoutersideWinding *= 0.5;
            } else {
                double RoutersideWindingRight = Thermal.getRthNaturalConvectionPlane(gecko.geckomagnetics.Thermal.PlaneType.HORIZONTAL_BOTTOM, core.getLParam() + wb * 2 + 2 * windingTotalWidth, hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                double RoutersideWindingLeft = Thermal.getRthNaturalConvectionPlane(gecko.geckomagnetics.Thermal.PlaneType.HORIZONTAL_TOP, core.getLParam() + wb * 2 + 2 * windingTotalWidth, hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                RoutersideWinding = 1 / (1 / RoutersideWindingLeft + 1 / RoutersideWindingRight);
            }

            // Parallel combination of the four paths; a zero resistance drives the sum to infinity
            // and the result to 0.
            return 1 / (1 / RfrontWinding + 1 / RbackWinding + 1 / RinnersideWinding + 1 / RoutersideWinding);
        } // Forced convection
        else {
            // Forced-convection areas use the same widths as the natural branch; this branch has
            // no inner or outer side terms, only front, back, left and right.
            AFrontBackWinding = (wb * 2 + core.getOuterLegWidth() + windingTotalWidth * 2) * hb;
            ASideWinding = (wb * 2 + core.getLParam() + windingTotalWidth * 2) * hb;
            AFrontBackWinding *= 2;  // This area must be multiplied by 2 because front and back are both considered
            if (th.frontExposed) {
                airSpeed = th.airSpeed;
                // Index 2 of the flow lengths is used for the front and back faces, and index 0
                // for the left and right faces below.
                forcedConvectionLength = getForcedFlowLength()[2];
                // The opposite face's exposure flag is passed along, so the front value depends on
                // whether the back is also exposed, and the same holds for each pair.
                RfrontWinding = Thermal.getRthForcedConvectionPlane(airSpeed, forcedConvectionLength, AFrontBackWinding, th.backExposed, windingTemp, ambientTemperature, roundedSurface, iterativeMethodApplied, 0.95);
            } else {
                RfrontWinding = th.frontNonExposedRth;
            }
            if (th.backExposed) {
                airSpeed = th.airSpeed;
                forcedConvectionLength = getForcedFlowLength()[2];
                RbackWinding = Thermal.getRthForcedConvectionPlane(airSpeed, forcedConvectionLength, AFrontBackWinding, th.frontExposed, windingTemp, ambientTemperature, roundedSurface, iterativeMethodApplied, 0.95);
            } else {
                RbackWinding = th.backNonExposedRth;
            }
            if (th.leftExposed) {
                airSpeed = th.airSpeed;
                forcedConvectionLength = getForcedFlowLength()[0];
                RleftWinding = Thermal.getRthForcedConvectionPlane(airSpeed, forcedConvectionLength, ASideWinding, th.rightExposed, windingTemp, ambientTemperature, roundedSurface, iterativeMethodApplied, 0.95);
            } else {
                RleftWinding = th.leftNonExposedRth;
            }
            if (th.rightExposed) {
                airSpeed = th.airSpeed;
                forcedConvectionLength = getForcedFlowLength()[0];
                RrightWinding = Thermal.getRthForcedConvectionPlane(airSpeed, forcedConvectionLength, ASideWinding, th.leftExposed, windingTemp, ambientTemperature, roundedSurface, iterativeMethodApplied, 0.95);
            } else {
                RrightWinding = th.rightNonExposedRth;
            }
            // Same parallel combination as the natural branch, but over the four forced-convection
            // faces.
            return 1 / (1 / RfrontWinding + 1 / RbackWinding + 1 / RleftWinding + 1 / RrightWinding);
        }
    }

    /**
     * Calculates the thermal resistance between Core and Winding.
     * The real thermal resistance can't be calculated without knowing the core
     * and winding temperatures. This temperature is assumed and a high accuracy
     * is not needed. So, the correlation factor is applied over the final result
     * (the iterative method may converge with outer loops).
     * @param ambientTemperature the ambient temperature
     * @return the thermal resistance between Core and Winding
     */
    @Override
    double calculateRTHCoreToWinding(double ambientTemperature) {
        double RWCfront;
        double RWCback;
        double RWCSideLeft;
        double RWCtopbot;
        double distance;
        // The core is cast to UCore to read its temperature; both temperatures feed the gap models
        // through their maximum.
        double coreTemp = ((UCore)core).temperature;
        double windingTemp = winding.temperature;
        double windingTotalWidth;
        
        windingTotalWidth=getWindingsWidth();
        
        // Effective emissivity of two facing surfaces each of emissivity 0.95: 1/(1/0.95 + 1/0.95
        // − 1) ≈ 0.905.
        double epsilon_eff = 1 / (1 / 0.95 + (1 / 0.95 - 1));
        
        // Init RthCW
        if (th.orientation == gecko.geckomagnetics.ThermalData.Orientation.HORIZONTAL) {

            // Each winding-to-core gap is wb wide; the plate dimensions and flow direction follow
            // the orientation, with UP for the front and DOWN for the back when horizontal.
            RWCfront = Thermal.getRthNaturalConvectionGap(gecko.geckomagnetics.Thermal.GapType.HORIZONTAL, wb, core.getOuterLegWidth(), hb * core.getOuterLegWidth(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, gecko.geckomagnetics.Thermal.ConvectionFlowDirection.UP);
        } else if (th.orientation == gecko.geckomagnetics.ThermalData.Orientation.VERTICAL_TOPDOWN) {
            RWCfront = Thermal.getRthNaturalConvectionGap(gecko.geckomagnetics.Thermal.GapType.VERTICAL, wb, hb, hb * core.getOuterLegWidth(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
        } else {
            RWCfront = Thermal.getRthNaturalConvectionGap(gecko.geckomagnetics.Thermal.GapType.VERTICAL, hb, wb, hb * core.getOuterLegWidth(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
        }
        RWCfront *= 0.5;      // The front of the coil communicates with air and core, therefore its equivalent resistance is halved
        if (th.orientation == gecko.geckomagnetics.ThermalData.Orientation.HORIZONTAL) {

            RWCback = Thermal.getRthNaturalConvectionGap(gecko.geckomagnetics.Thermal.GapType.HORIZONTAL, wb, core.getOuterLegWidth(), hb * core.getOuterLegWidth(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, gecko.geckomagnetics.Thermal.ConvectionFlowDirection.DOWN);
        } else if (th.orientation == gecko.geckomagnetics.ThermalData.Orientation.VERTICAL_TOPDOWN) {
            RWCback = Thermal.getRthNaturalConvectionGap(gecko.geckomagnetics.Thermal.GapType.VERTICAL, wb, hb, hb * core.getOuterLegWidth(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
        } else {
            RWCback = Thermal.getRthNaturalConvectionGap(gecko.geckomagnetics.Thermal.GapType.VERTICAL, hb, wb, hb * core.getOuterLegWidth(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
        }
        RWCback *= 0.5;       // The back of the coil communicates with air and core, therefore its equivalent resistance is halved
        if (th.orientation == gecko.geckomagnetics.ThermalData.Orientation.HORIZONTAL) {
            RWCSideLeft = Thermal.getRthNaturalConvectionGap(gecko.geckomagnetics.Thermal.GapType.VERTICAL, wb, core.getLParam(), hb * core.getLParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
            RWCSideLeft *= 0.5; // The side of the coil communicates with air and core, therefore its equivalent resistance is halved

        } else if (th.orientation == gecko.geckomagnetics.ThermalData.Orientation.VERTICAL_TOPDOWN) {
            RWCSideLeft = Thermal.getRthNaturalConvectionGap(gecko.geckomagnetics.Thermal.GapType.VERTICAL, wb, hb, hb * core.getLParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
            RWCSideLeft *= 0.5; // The side of the coil communicates with air and core, therefore its equivalent resistance is halved
        } else {
            double RWCSideLeft1 = Thermal.getRthNaturalConvectionGap(gecko.geckomagnetics.Thermal.GapType.HORIZONTAL, wb, hb, hb * core.getLParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, gecko.geckomagnetics.Thermal.ConvectionFlowDirection.UP);
            double RWCSideLeft2 = Thermal.getRthNaturalConvectionGap(gecko.geckomagnetics.Thermal.GapType.HORIZONTAL, wb, hb, hb * core.getLParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, gecko.geckomagnetics.Thermal.ConvectionFlowDirection.DOWN);
            RWCSideLeft = 1 / (1 / RWCSideLeft1 + 1 / RWCSideLeft2);
        }
        // This halving applies to every orientation, so the first two branches, already halved,
        // end at a quarter, while the up/down parallel pair ends at a half.
        RWCSideLeft *= 0.5;

        // Vertical clearance between the winding block and the core at each end. The top and
        // bottom term divides it by the winding width times the core depth, times 4 faces, times
        // 0.026; e.g. 2 mm clearance, 5 mm width and 20 mm depth give 0.002/1.04e-5 ≈ 192.
        distance = (getWindowHeight() - hb) / 2;
        
        //The resistance of the top and bottom windings to the core is calculated 
        RWCtopbot = distance / (windingTotalWidth * core.getLParam() * 4 * 0.026);

        // The parallel result is scaled by the winding's correction factor. Zero clearance makes
        // RWCtopbot zero and the result 0, and a winding width of zero makes that term infinite,
        // so it drops out.
        return winding.thermalCorrectionFactor() * 1 / (1 / RWCSideLeft + 1 / RWCfront + 1 / RWCback + 1 / RWCtopbot);
    }
    
}
