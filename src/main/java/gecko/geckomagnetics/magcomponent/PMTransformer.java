/*
 * Computes the winding-to-ambient and core-to-winding thermal resistances of a transformer on a
 * PMCore. Core sizes from getWParam, getWiParam, getWimParam and getWmParam are combined with the
 * inherited wb and hb, the total winding width and the settings in th. Single surface and gap
 * resistances come from Thermal and are joined in parallel by summing reciprocals. The core and
 * winding temperatures held when a method runs feed every convection call.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.cores.PMCore;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingRound;

/**
 * Subclass of Transformer that supplies the PMCore geometry for the two thermal hooks; unlike the
 * inductor it is not final, so these hooks can be overridden further.
 */
public class PMTransformer extends Transformer<PMCore> {

    /**
     * Natural convection applies when convectionType is NATURAL or airSpeed is below 0.5; forced
     * convection covers every other case. A face marked as not exposed always uses the fixed
     * resistance stored in th.
     */
    @Override
    double calculateRthWindingAmbient(double ambientTemperature) {

        double windingTemp = this.winding.temperature;
        double windingTotalWidth = this.getWindingsWidth();
        boolean roundedSurface = this.winding instanceof WindingRound;
        boolean radiationConsidered = true;
        // Angle between two radii Wi/2 whose ends are Wim apart: Wi = 20 and Wim = 10 give cos
        // theta = 0.5, so theta = π/3. Wim larger than Wi pushes the argument below -1, and
        // Math.acos then yields NaN.
        double theta = Math.acos((2*this.core.getWiParam()*this.core.getWiParam()/4 - this.core.getWimParam()*this.core.getWimParam())/(2*this.core.getWiParam()*this.core.getWiParam()/4));
        double alpha = Math.PI - theta;

        double frontLine = 0.5*this.core.getWParam()*2;
        double outerLength = this.core.getWParam()*0.5*alpha;
        double innerLength = this.core.getWiParam()*0.5*alpha;
        double averageLength = 0.5*(innerLength + outerLength);
        double diffDiameters = (this.core.getWParam() - this.core.getWiParam()) / 2.0;

        double innerButterflyAvgLength = 0.5*(this.core.getWmParam()*0.5*alpha+innerLength) ;

        // Example: dMax = 30 and theta = π/3 give a perimeter of 94.25, a front arc of 15.71 and a
        // side length of about 31.42.
        double dMax = this.core.getWmParam() + 2*this.wb + 2*windingTotalWidth;
        double lwinding_max = Math.PI * dMax;

        // Front arc is the slice of the outer circle of diameter dMax inside theta; the side faces
        // split the remaining perimeter equally.
        double frontWindingOuterLength = theta * (0.5*dMax);

        double RfrontWinding, RbackWinding;
        if (this.th.convectionType == ThermalData.Convection.NATURAL || this.th.airSpeed < 0.5) {
            double sideWindingInnerLength = (lwinding_max-2*frontWindingOuterLength)/2;

            // Horizontal mounting treats the front as a top plane; the upright and angled cases
            // use a vertical plane, with hb and arc length swapped in the angled call.
            if (this.th.frontExposed)
                if (this.th.orientation == ThermalData.Orientation.HORIZONTAL)
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, this.hb, frontWindingOuterLength, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                else if (this.th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN)
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, this.hb, frontWindingOuterLength, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                else
                    RfrontWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, frontWindingOuterLength, this.hb, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
            else
                RfrontWinding = this.th.frontNonExposedRth;

            // Same as the front except that horizontal mounting uses a bottom plane, so only the
            // vertical cases give equal front and back values.
            if (this.th.backExposed)
                if (this.th.orientation == ThermalData.Orientation.HORIZONTAL)
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, this.hb, frontWindingOuterLength, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                else if (this.th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN)
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, this.hb, frontWindingOuterLength, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                else
                    RbackWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, frontWindingOuterLength, this.hb, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
            else
                RbackWinding = this.th.backNonExposedRth;

            double RinnersideWinding;
            if (this.th.orientation == ThermalData.Orientation.HORIZONTAL) {
                // Radiation is turned off by passing !radiationConsidered; halving the result
                // stands for two identical side faces in parallel, because 1/(1/R + 1/R) = R/2.
                RinnersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, sideWindingInnerLength, this.hb, windingTemp, ambientTemperature, roundedSurface, !radiationConsidered, 0.95);
                RinnersideWinding = 0.5 * RinnersideWinding;
            } else if (this.th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                RinnersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, this.hb, sideWindingInnerLength, windingTemp, ambientTemperature, roundedSurface, !radiationConsidered, 0.95);
                RinnersideWinding = 0.5 * RinnersideWinding;
            } else { // when it's  vertical angled
                // When angled, an upward and a downward facing side are computed separately and
                // then put in parallel.
                RinnersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, sideWindingInnerLength, this.hb, windingTemp, ambientTemperature, roundedSurface, !radiationConsidered, 0.95);
                double RinnersideWinding1 = RinnersideWinding;
                RinnersideWinding = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, sideWindingInnerLength, this.hb, windingTemp, ambientTemperature, roundedSurface, !radiationConsidered, 0.95);
                double RinnersideWinding2 = RinnersideWinding;
                RinnersideWinding = 1/(1/RinnersideWinding1+1/RinnersideWinding2);
            }
            // The inherited weightWithSmoothFactor adjusts the side resistance using the total
            // winding width.
            RinnersideWinding = this.weightWithSmoothFactor(RinnersideWinding, windingTotalWidth);

            // Three parallel paths, for example 10, 10 and 5 K/W, give 1/(0.1 + 0.1 + 0.2) = 2.5
            // K/W.
            return 1/(1/RfrontWinding + 1/RbackWinding + 1/RinnersideWinding);
        } else { // if forced convection is considered
            // Both faces use an area of hb times the front arc and the third element of
            // getForcedFlowLength as the length along the flow.
            double Awinding = this.hb * frontWindingOuterLength;
            double windingFlowLength = this.getForcedFlowLength()[2];

            // The flag passed for each face is the exposure of the opposite face.
            if (this.th.frontExposed)
                RfrontWinding = Thermal.getRthForcedConvectionPlane(this.th.airSpeed, windingFlowLength, Awinding, this.th.backExposed, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
            else RfrontWinding = this.th.frontNonExposedRth;

            if (this.th.backExposed)
                RbackWinding = Thermal.getRthForcedConvectionPlane(this.th.airSpeed, windingFlowLength, Awinding, this.th.frontExposed, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
            else RbackWinding = this.th.backNonExposedRth;

            // Only front and back count under forced convection; the inner sides are left out.
            return 1/(1/RfrontWinding + 1/RbackWinding);
        }
    }

    /**
     * Core-to-winding resistance as front gap, back gap and top/bottom paths in parallel,
     * multiplied by the winding's thermal correction factor.
     */
    @Override
    double calculateRTHCoreToWinding(double ambientTemperature) {
        double coreTemp = this.core.temperature;
        double windingTemp = this.winding.temperature;
        double windingTotalWidth = this.getWindingsWidth();
        double RCWfront, RCWback;
        PMCore mc = this.core;
        Winding ww = this.winding;
        // With both emissivities at 0.95, 1/(1/0.95 + 1/0.95 - 1) ≈ 0.905.
        double epsilon_eff = 1/(1/0.95 + (1/0.95-1)); // assume that winding epsilon is 0.95

        if (this.th.orientation == ThermalData.Orientation.HORIZONTAL) {
            // Horizontal mounting: gap thickness wb, length (π/2)·Wm and area hb times that
            // length, with upward flow at the front and downward at the back, evaluated at the
            // hotter of the two temperatures.
            RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, this.wb, (Math.PI / 2.0) * this.core.getWmParam(), this.hb*0.5*Math.PI*this.core.getWmParam() , Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.UP);
            RCWback = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, this.wb, (Math.PI / 2.0) * this.core.getWmParam(), this.hb*0.5*Math.PI*this.core.getWmParam() , Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.DOWN);
        } else if (this.th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
            // Upright mounting uses one vertical gap without a flow direction for both faces.
            RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, this.wb, this.hb, this.hb*0.5*Math.PI*this.core.getWmParam() , Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
            RCWback = RCWfront;
        } else {
            // Angled mounting passes hb and wb in swapped order compared with the upright case.
            RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, this.hb, this.wb, this.hb*0.5*Math.PI*this.core.getWmParam() , Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
            RCWback = RCWfront;
        }

        // Half the window height not taken by the bobbin; a window of 30 with hb of 20 leaves 5
        // above and 5 below.
        double distance = (this.getWindowHeight() - this.hb) / 2.0;
        // Distance divided by an area times constant factors: width 2, Wm 10 and Wi 20 give about
        // 4.90 in the denominator, so a distance of 5 gives about 1.02.
        double RCWtopbot = distance / (windingTotalWidth * (0.5 * Math.PI * ((this.core.getWmParam() + this.core.getWiParam()) / 2.0)) * 4 * 0.026);

        // scale the parallel core-to-winding resistance by the winding's thermal correction factor
        return this.winding.thermalCorrectionFactor()/(1/RCWfront + 1/RCWback + 1/RCWtopbot);
    }

}
