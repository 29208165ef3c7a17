package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.cores.PQCore;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingRound;

/**
 * Thermal resistances for a transformer on a PQCore. The model matches PQInductor, and changes in
 * one usually need the same change in the other.
 */
public class PQTransformer extends Transformer<PQCore>
{

    @Override
    double calculateRTHCoreToWinding(double ambientTemperature)
    {
        double coreTemp = this.core.temperature;
        double windingTemp = this.winding.temperature;
        // These prints write to standard output on every call, including the branch taken and the
        // three gap resistances.
        System.out.println("###WINDING###: " + this.winding.toString());
        System.out.println("#### WINDING TEMPERATURE ####: " + windingTemp);
        double windingTotalWidth = getWindingsWidth();
        gecko.geckomagnetics.cores.PQCore core = this.core;
        Winding winding = this.winding;

        // Mesh calculation: Front
        double RCWfront;
        // Two facing surfaces at 0.95 combine to 1/(1/0.95 + 1/0.95 - 1) ≈ 0.905.
        double epsilon_eff = 1 / (1 / 0.95 + (1 / 0.95 - 1));
        if (this.th.orientation == ThermalData.Orientation.HORIZONTAL) //mounting table, surface wb x hb; top side is a frontside
        {
            System.out.println("1");
            // Gap length (π/2)·Wm is half the circumference of diameter Wm, and the area is hb
            // times it. The temperature is the hotter of core and winding. The front takes UP flow
            // in HORIZONTAL.
            RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, this.wb , (Math.PI / 2) * this.core.getWmParam(), 0.5 * this.hb * Math.PI * this.core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.UP);
        }
        else if (this.th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) //Windings surface hb x wb
        {
            System.out.println("2");
            RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, this.wb, this.hb,  0.5 * this.hb * Math.PI * this.core.getWmParam(), Math.max(windingTemp, coreTemp),ambientTemperature, epsilon_eff, null);
        }
        else //Windings surface wb by hb (mounting plane)
         {
             System.out.println("3");
             RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, this.hb, this.wb, 0.5 * this.hb * Math.PI * this.core.getWmParam(), Math.max(windingTemp, coreTemp), ambientTemperature, epsilon_eff, null);
         }
        // Mesh calculation: Back
        double RCWback;
        if (this.th.orientation == ThermalData.Orientation.HORIZONTAL) //mounting table, surface wb x hb; top side is a frontside
        {
            System.out.println("4");
            // Only HORIZONTAL computes the back separately, with DOWN flow.
            RCWback = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, this.wb , (Math.PI / 2) * this.core.getWmParam(), 0.5 * this.hb * Math.PI * this.core.getWmParam(), Math.max(windingTemp, coreTemp),ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.DOWN);

        }
        else if (this.th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) //Windings surface wb by hb (mounting plane)
        {
            // Vertical gaps have no up/down distinction, so front and back are equal.
            RCWback = RCWfront;
        }
        else //Windings surface wb by hb (mounting plane)
        {
            RCWback = RCWfront;
        }
        // Mesh calculation: Top/bottom
        double distance = (this.getWindowHeight() - this.hb) / 2;
        // Conduction distance/(k·A) with k = 0.026 and A = width·π·(Wm+Wi). For example, width 2
        // and Wm+Wi = 16 give A ≈ 100.5. If hb reaches the window height, distance 0 drives the
        // result to 0.
        double RCWtopbot = distance / (windingTotalWidth * 0.5 * Math.PI * (this.core.getWmParam()+this.core.getWiParam())/2 * 4 * 0.026);

        double correctionFactor = this.winding.thermalCorrectionFactor();
        System.out.println("RCWfront: " + RCWfront + ", RCWback: " + RCWback + ", RCWtopbot: "+RCWtopbot);

        // The correction factor scales the three gap paths combined in parallel.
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
        // Arc length = angle × (dMax/2). For example, Wm 10, wb 1 and width 3 give dMax 18. An
        // angle of 1.5 then gives 9 × 1.5 = 13.5.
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
                // Sides that are not exposed take the configured resistance in place of a
                // convection value.
                if (this.th.frontExposed) R_W_Thermal_front = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, hb, frontWindingOuterLength, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                else R_W_Thermal_front = this.th.frontNonExposedRth;
                if (this.th.backExposed) R_W_Thermal_back = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, hb, frontWindingOuterLength, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95);
                else R_W_Thermal_back = this.th.backNonExposedRth;

                // inner side: it's split to 2 plates stacked, it needs heights and front/backside simultaneously
                R_W_Thermal_innerside = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, frontWindingInnerLength, hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95); // emissive disabled, center bobbin
                // Two identical plates in parallel give R/2.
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

                // Here the inner side splits into an upward-facing part and a downward-facing
                // part, combined in parallel.
                double R_W_Thermal_innerside_front = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, frontWindingInnerLength,hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                double R_W_Thermal_innerside_back = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, frontWindingInnerLength, hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95);
                R_W_Thermal_innerside = 1 / ( (1/R_W_Thermal_innerside_front) + (1/R_W_Thermal_innerside_back) ); // stack two parallel planes
            }
            // This is applied after the branches, so all orientations are weighted.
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
            // The opposite side's exposure is passed in. The forced path ignores the inner side
            // and combines front and back only.
            double RfrontWinding = this.th.frontExposed ? Thermal.getRthForcedConvectionPlane(this.th.airSpeed, this.getForcedFlowLength()[2], Awinding, this.th.backExposed, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95) : this.th.frontNonExposedRth;
            double RbackWinding = this.th.backExposed ? Thermal.getRthForcedConvectionPlane(this.th.airSpeed, this.getForcedFlowLength()[2], Awinding, this.th.frontExposed, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, 0.95) : this.th.backNonExposedRth;

            return 1 / ((1 / RfrontWinding) + (1 / RbackWinding));
        }
    }
}
