package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.cores.PQCore;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingRound;

/**
 * Thermal resistances for an inductor on a PQCore: one from core to winding and one from winding
 * to ambient. Each is built by combining per-surface resistances in parallel, 1/(1/R1 + 1/R2 +
 * ...).
 */
public class PQInductor extends Inductor<PQCore>
{
    @Override
    double calculateRTHCoreToWinding(double ambientTemperature)
    {
        double coreTemp = this.core.temperature;
        double windingTemp = this.winding.temperature;
        double windingTotalWidth = getWindingsWidth();
        gecko.geckomagnetics.cores.PQCore core = this.core;
        Winding winding = this.winding;

        // Mesh calculation: Front
        double RCWfront;
        // Effective emissivity of two facing surfaces, both at 0.95: 1/(1/0.95 + 1/0.95 - 1) ≈
        // 0.905.
        double epsilon_eff = 1 / (1 / 0.95 + (1 / 0.95 - 1));
        // Front gap. In HORIZONTAL the gap length is (π/2)·Wm, half the circumference of a circle
        // of diameter Wm. The gap area is hb times that length. The hotter of core and winding
        // drives the gap.
        if (this.th.orientation == ThermalData.Orientation.HORIZONTAL) //mounting table, surface wb x hb; top side is a frontside
            RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, this.wb , (Math.PI / 2) * this.core.getWmParam(), 0.5 * this.hb * Math.PI * this.core.getWmParam(), Math.max(windingTemp, coreTemp),ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.UP);
        else if (this.th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) //Windings surface hb x wb
            RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, this.wb, this.hb,  0.5 * this.hb * Math.PI * this.core.getWmParam(), Math.max(windingTemp, coreTemp),ambientTemperature, epsilon_eff, null);
        else //Windings surface wb by hb (mounting plane)
            RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, this.hb, this.wb, 0.5 * this.hb * Math.PI * this.core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);

        // Mesh calculation: Back
        double RCWback;
        // Only HORIZONTAL separates front and back, using UP and DOWN flow. Both vertical
        // orientations reuse the front value.
        if (this.th.orientation == ThermalData.Orientation.HORIZONTAL) //mounting table, surface wb x hb; top side is a frontside
            RCWback = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, this.wb , (Math.PI / 2) * this.core.getWmParam(), 0.5 * this.hb * Math.PI * this.core.getWmParam(), Math.max(windingTemp, coreTemp),ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.DOWN);
        else if (this.th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) //Windings surface wb by hb (mounting plane)
            RCWback = RCWfront;
        else //Windings surface wb by hb (mounting plane)
            RCWback = RCWfront;

        // Mesh calculation: Top/bottom
        double distance = (this.getWindowHeight() - this.hb) / 2;
        // Conduction term distance/(k·A) with k = 0.026. Left to right, A =
        // width·0.5·π·(Wm+Wi)/2·4 = width·π·(Wm+Wi). For example, width 2 and Wm+Wi = 16 give A ≈
        // 100.5. If hb equals the window height, distance is 0, so the result is 0.
        double RCWtopbot = distance / (windingTotalWidth * 0.5 * Math.PI * (this.core.getWmParam()+this.core.getWiParam())/2 * 4 * 0.026);

        double correctionFactor = this.winding.thermalCorrectionFactor();
        // The correction factor scales the combined parallel resistance. A zero branch makes the
        // sum infinite, so the method returns 0.
        return correctionFactor / (1/RCWfront + 1/RCWback + 1/RCWtopbot);
    }

    @Override
    double calculateRthWindingAmbient(double ambientTemperature)
    {
        double windingTemp = this.winding.temperature;
        double windingTotalWidth = this.getWindingsWidth();
        boolean roundedSurface = this.winding instanceof WindingRound;
        boolean radiationConsidered = true;

        // Mesh calculation
        double dMax = this.core.getWmParam() + 2 * this.wb + 2*windingTotalWidth;
        // Arc length is angle × radius, with radius dMax/2. For example, Wm = 10, wb = 1 and width
        // 3 give dMax 18 and radius 9. An angle of 1.5 then gives 13.5.
        double frontWindingOuterLength = this.core.getOuterWindingAngleOneSection() * (0.5 * dMax);
        double frontWindingInnerLength = this.core.getButterflyAngle() * (0.5 * dMax);

        // Natural Convection
        if (this.th.convectionType == ThermalData.Convection.NATURAL || this.th.airSpeed < 0.5)
        {
            // because winding plane in PQ is in z-plane, we need to compute convection with via plate theory with windings
            // 1. Front and back are separate path length
            // 2. Foil windings are considered square; Round windings are rounded rectangle; Planar windings considered foiled.
            double R_W_Thermal_front;
            double R_W_Thermal_back;
            double R_W_Thermal_innerside;

            // will need separate calculation in vertical vs horizontal (below)
            if (this.th.orientation == ThermalData.Orientation.HORIZONTAL)
            {
                // A side that is not exposed uses its configured resistance instead of a
                // convection result.
                if (this.th.frontExposed) R_W_Thermal_front = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, hb, frontWindingOuterLength, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                else R_W_Thermal_front = this.th.frontNonExposedRth;
                if (this.th.backExposed) R_W_Thermal_back = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, hb, frontWindingOuterLength, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                else R_W_Thermal_back = this.th.backNonExposedRth;

                // inner side: it's split to 2 plates stacked, it needs heights and front/backside simultaneously
                R_W_Thermal_innerside = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, frontWindingInnerLength, hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95); // emissive disabled, center bobbin
                // Halving equals two identical plates in parallel: 1/(1/R + 1/R) = R/2.
                R_W_Thermal_innerside = 0.5* R_W_Thermal_innerside; // multiply by the stacked factor
            }
            else if (this.th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) // vertical; front and back split by factor 2.
            {
                if (this.th.frontExposed) R_W_Thermal_front = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, frontWindingOuterLength, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                else R_W_Thermal_front = this.th.frontNonExposedRth;
                if (this.th.backExposed) R_W_Thermal_back = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, frontWindingOuterLength, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                else R_W_Thermal_back = this.th.backNonExposedRth;

                R_W_Thermal_innerside = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb,frontWindingInnerLength , windingTemp, ambientTemperature, roundedSurface, false, 0.95); // emissive disabled, center bobbin
                R_W_Thermal_innerside = 0.5* R_W_Thermal_innerside; // multiply by the stacked factor
            }
            else // top to bot PQ cores, the windings plane is 'vertical'
            {
                if (this.th.frontExposed) R_W_Thermal_front = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, frontWindingOuterLength, hb, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                else R_W_Thermal_front = this.th.frontNonExposedRth;
                if (this.th.backExposed) R_W_Thermal_back = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, frontWindingOuterLength, hb, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                else R_W_Thermal_back = this.th.backNonExposedRth;

                double R_W_Thermal_innerside_front = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, frontWindingInnerLength,hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                double R_W_Thermal_innerside_back = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, frontWindingInnerLength, hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                // In this orientation the inner side faces up on one part and down on the other.
                // Each part is computed separately, then combined in parallel.
                R_W_Thermal_innerside = 1 / ( (1/R_W_Thermal_innerside_front) + (1/R_W_Thermal_innerside_back) ); // stack two parallel planes
            }
            // This is applied after the orientation branches, so every orientation gets it.
            R_W_Thermal_innerside = weightWithSmoothFactor(R_W_Thermal_innerside, windingTotalWidth);

            // summation the three planes
            return 1 /( (1/R_W_Thermal_front) + (1/R_W_Thermal_back) + (1/R_W_Thermal_innerside) ); // stack three parallel planes
        }

        // Forced Convection
        else
        {
            //1. Front and back has different path length; 2. If the surrounding is exposed, use direct expose formula, otherwise it's non-exposed path.
            // => Calculate and add both Rth for front and back
            // 3.Foil windings are considered square; Round windings are rounded rectangle; Planar windings considered foiled.

            double Awinding = this.hb * frontWindingOuterLength;
            // Each side passes whether the opposite side is exposed. The forced model has no
            // inner-side term, so only front and back combine.
            double RfrontWinding = this.th.frontExposed ? Thermal.getRthForcedConvectionPlane(this.th.airSpeed, this.getForcedFlowLength()[2], Awinding, this.th.backExposed, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95) : this.th.frontNonExposedRth;
            double RbackWinding = this.th.backExposed ? Thermal.getRthForcedConvectionPlane(this.th.airSpeed, this.getForcedFlowLength()[2], Awinding, this.th.frontExposed, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95) : this.th.backNonExposedRth;

            return 1 / ((1 / RfrontWinding) + (1 / RbackWinding));
        }
    }

}
