package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.cores.RMCore;
import gecko.geckomagnetics.windings.WindingRound;

/**
 * Inductor on an RM core. Both resistances below are parallel combinations of per-face
 * resistances. A face with infinite resistance adds 1/∞ = 0 and drops out, and a face with zero
 * resistance drives the total to zero.
 */
public final class RMInductor extends Inductor<RMCore> {

    @Override
    double calculateRthWindingAmbient(double ambientTemperature) {
        //TODO Improve this method by calculating the projection area for the winding if air exists between the sides and the core (i.e. when the winding is small and some space between the two exists)
        final double windingTotalWidth = getWindingsWidth();

        // Law of cosines for a chord of length Wim on a circle of radius r = Wi/2: cos = (2r² −
        // Wim²)/(2r²). Example: Wi = 10, Wim = 5 gives (50 − 25)/50 = 0.5, so alpha_half ≈ 1.047
        // rad. Wim larger than Wi gives NaN.
        final double alpha_half = Math.acos(((2*core.getWiParam()*core.getWiParam()/4)-core.getWimParam()*core.getWimParam())/(2*core.getWiParam()*core.getWiParam()/4));
        final double theta_half = Math.PI - alpha_half;

        final double wm = core.getWimParam();
        final double d_int = core.getWParam() - core.getWiParam();
        final double d_mean = 0.5*(core.getWParam() + core.getWiParam());
        final double Lam = 0.5*d_mean*theta_half;
        final double Lia = 0.5*core.getWiParam()*theta_half;
        // Outer winding diameter: the center post plus the bobbin wall wb and the full winding
        // width, each counted on both sides.
        final double d_max = core.getWmParam() + 2*wb + 2*windingTotalWidth;
        final double lwinding_max = Math.PI*d_max;
        // Arc length at radius d_max/2 over alpha_half. With d_max = 10 and alpha_half ≈ 1.047,
        // Lbfront ≈ 5.24, out of a full circumference lwinding_max ≈ 31.4.
        final double Lbfront = 0.5*d_max*alpha_half;

        //TODO With both the forced and natural convection, it is considered that the front and back extremes of the winding are blocked and not eligible for heat dissipation. This may produce inaccurate estimates when winding width is more than twice the bobbin width
        if (th.convectionType == ThermalData.Convection.NATURAL || th.airSpeed < 0.5) {
            // This branch also runs when forced convection is selected but the air speed is below
            // 0.5.
            final double T_winding = winding.temperature;
            final double emissivity = 0.95;
            final boolean flowFlowOverRoundedProfile = winding instanceof WindingRound;
            final boolean radiationConsidered = true;

            //Front face
            final double lwinding_side = 0.5*(lwinding_max - 2*Lbfront);
            // An unexposed face takes the fixed th.frontNonExposedRth instead of a convection
            // model. HORIZONTAL treats the face as an upward-facing plane. Both vertical
            // orientations use a vertical plane, but they pass the two lengths in opposite order.
            final double RfrontWinding = (th.frontExposed) ?
                    ((th.orientation == ThermalData.Orientation.HORIZONTAL) ? Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, hb, Lbfront, T_winding, ambientTemperature, flowFlowOverRoundedProfile, radiationConsidered, emissivity)
                    : (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) ? Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, Lbfront, T_winding, ambientTemperature, flowFlowOverRoundedProfile, radiationConsidered, emissivity)
                    : Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, Lbfront, hb, T_winding, ambientTemperature, flowFlowOverRoundedProfile, radiationConsidered, emissivity))
                    : th.frontNonExposedRth;
            //Back face
            final double RbackWinding = (th.backExposed) ?
                    ((th.orientation == ThermalData.Orientation.HORIZONTAL) ? Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, hb, Lbfront, T_winding, ambientTemperature, flowFlowOverRoundedProfile, radiationConsidered, emissivity)
                    : (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) ? Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, Lbfront, T_winding, ambientTemperature, flowFlowOverRoundedProfile, radiationConsidered, emissivity)
                    : Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, Lbfront, hb, T_winding, ambientTemperature, flowFlowOverRoundedProfile, radiationConsidered, emissivity))
                    : th.backNonExposedRth;

            ///// FROM NOW ON, IF ORIENTATION IS HORIZONTAL, LONGER SIDES OF THE PLANES ARE TAKEN AS HEIGHT, AS THAT AXIS IS PARALLEL TO THE GRAVITY ////////

            //Side face - Front sides
            final double RinnersideWinding = (th.orientation == ThermalData.Orientation.HORIZONTAL) ?
                    // *0.5 because heat flows towards side faces of the winding, so their exposed area is only half each
                    0.5*Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, lwinding_side, hb, T_winding, ambientTemperature, flowFlowOverRoundedProfile, false, emissivity)
                    : (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) ? 0.5*Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, lwinding_side, T_winding, ambientTemperature, flowFlowOverRoundedProfile, false, emissivity)
                        : 1. / (1. / Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, lwinding_side, hb, T_winding, ambientTemperature, flowFlowOverRoundedProfile, false, emissivity) +
                        1. / Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, lwinding_side, hb, T_winding, ambientTemperature, flowFlowOverRoundedProfile, false, emissivity));

            // lwinding_side is half of the circumference left after the front and back arcs:
            // (31.4 − 2×5.24)/2 ≈ 10.5 for the numbers above. Side faces are evaluated without radiation.
            final double weightedRside = weightWithSmoothFactor(RinnersideWinding, windingTotalWidth);
            return 1. / (1. / RfrontWinding + 1. / RbackWinding + 1. / weightedRside);
        } else{
            //Forced convection
            final double Awinding = hb*Lbfront;

            // Each face is given the other face's exposure flag. Side faces are not part of the
            // forced-convection sum.
            final double RfrontWinding = (th.frontExposed) ? Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[2], Awinding, th.backExposed, winding.temperature, ambientTemperature, winding instanceof WindingRound, true, 0.95)
                    : th.frontNonExposedRth;
            final double RbackWinding = (th.backExposed) ? Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[2], Awinding, th.frontExposed, winding.temperature, ambientTemperature, winding instanceof WindingRound, true, 0.95)
                    : th.backNonExposedRth;

            return 1. / (1./RfrontWinding + 1./RbackWinding);

        }
    }

    /**
     * Core-to-winding resistance: the front and back air gaps in parallel with conduction across
     * the clearance above and below the winding.
     */
    @Override
    double calculateRTHCoreToWinding(double ambientTemperature) {

        final double T_core = this.core.temperature;
        final double T_winding = winding.temperature;
        final double windingTotalWidth = getWindingsWidth();

        //Front face (natural convection only)
        ///// FROM NOW ON, IF ORIENTATION IS HORIZONTAL, LONGER SIDES OF THE PLANES ARE TAKEN AS HEIGHT, AS THAT AXIS IS PARALLEL TO THE GRAVITY ////////
        final double emissivity = 1./(1./0.95 + (1./0.95 - 1));
        // Effective emissivity of two facing surfaces of 0.95 each is 1/(1/0.95 + 1/0.95 − 1) ≈
        // 0.905. The gap uses the hotter of core and winding. Its area is half the side area of a
        // cylinder of diameter Wm and height hb.
        final double RCWfront = (th.orientation == ThermalData.Orientation.HORIZONTAL) ?
                Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, 0.5*Math.PI*core.getWmParam(), 0.5*hb*Math.PI*core.getWmParam(), Math.max(T_winding, T_core), ambientTemperature, emissivity, Thermal.ConvectionFlowDirection.UP)
                :(th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) ? Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, hb, 0.5*hb*Math.PI*core.getWmParam(), Math.max(T_winding, T_core), ambientTemperature, emissivity, null)
                : Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, hb, wb, 0.5*hb*Math.PI*core.getWmParam(), Math.max(T_winding, T_core), ambientTemperature, emissivity, null);

        // Only HORIZONTAL gives the back a separate value, using downward flow. Both vertical
        // orientations reuse the front result.
        final double RCWback = (th.orientation == ThermalData.Orientation.HORIZONTAL) ?
                Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, 0.5*Math.PI*core.getWmParam(), 0.5*hb*Math.PI*core.getWmParam(), Math.max(T_winding, T_core), ambientTemperature, emissivity, Thermal.ConvectionFlowDirection.DOWN)
                :(th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) ? RCWfront
                : RCWfront;

        //Side faces (conduction only through the insulation)
        final double td = (getWindowHeight() - hb) / 2.;
        // td splits the unused window height equally above and below: window 10 with hb 8 gives td
        // = 1. The formula has the form thickness/(0.026·area). hb above the window height gives a
        // negative resistance. Zero winding width gives an infinite one, which drops out of the
        // sum below.
        final double RCWtopbot = td / (windingTotalWidth*core.getLParam()*4*0.026);
        // The winding's correction factor scales the parallel result.
        return winding.thermalCorrectionFactor() / (1./RCWfront + 1./RCWback + 1./RCWtopbot);
    }
}
