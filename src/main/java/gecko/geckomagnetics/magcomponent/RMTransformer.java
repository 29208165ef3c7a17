package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.cores.RMCore;
import gecko.geckomagnetics.windings.WindingRound;

/**
 * Transformer on an RM core. Its thermal model matches the RM inductor's, so a change to one
 * method usually needs the same change in the other class.
 */
public class RMTransformer extends Transformer<RMCore> {

    @Override
    double calculateRthWindingAmbient(double ambientTemperature) {
        //TODO Improve this method by calculating the projection area for the winding if air exists between the sides and the core (i.e. when the winding is small and some space between the two exists)
        final double T_core = this.core.temperature;
        final double T_winding = winding.temperature;
        final double windingTotalWidth = getWindingsWidth();

        // Central angle of a chord Wim on a circle of diameter Wi, from the law of cosines with r
        // = Wi/2. Example: Wi = 10, Wim = 5 gives acos(0.5) ≈ 1.047 rad. Wim greater than Wi makes
        // the argument fall below −1 and the result NaN.
        final double alpha_half = Math.acos(((2*core.getWiParam()*core.getWiParam()/4)-core.getWimParam()*core.getWimParam())/(2*core.getWiParam()*core.getWiParam()/4));
        final double theta_half = Math.PI - alpha_half;

        final double wm = core.getWimParam();
        final double d_int = core.getWParam() - core.getWiParam();
        final double d_mean = 0.5*(core.getWParam() + core.getWiParam());
        final double Lam = 0.5*d_mean*theta_half;
        final double Lia = 0.5*core.getWiParam()*theta_half;
        // Winding outer diameter: center post, two bobbin walls wb and twice the total winding
        // width.
        final double d_max = core.getWmParam() + 2*wb + 2*windingTotalWidth;
        final double lwinding_max = Math.PI*d_max;
        // Front arc length is radius times angle: 0.5·10·1.047 ≈ 5.24 when d_max = 10, against a
        // circumference of about 31.4.
        final double Lbfront = 0.5*d_max*alpha_half;
        //TODO With both the forced and natural convection, it is considered that the front and back extremes of the winding are blocked and not eligible for heat dissipation. This may produce inaccurate estimates when winding width is more than twice the bobbin width
        if (th.convectionType == ThermalData.Convection.NATURAL || th.airSpeed < 0.5) {
            // Reached for natural convection and also for any air speed below 0.5, whatever
            // convection type is set.
            final double emissivity = 0.95;
            final boolean flowFlowOverRoundedProfile = winding instanceof WindingRound;
            final boolean radiationConsidered = true;

            //Front face
            final double lwinding_side = 0.5*(lwinding_max - 2*Lbfront);
            // Faces that are not exposed use a fixed resistance from the thermal data. HORIZONTAL
            // models the front as an upward-facing plane and the back as a downward-facing one.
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

            // The side length is half the circumference minus the front and back arcs, about
            // (31.4 − 2×5.24)/2 ≈ 10.5 here. Side faces ignore radiation.
            final double weightedRside = weightWithSmoothFactor(RinnersideWinding, windingTotalWidth);
            // Conductances add. An infinite face resistance contributes nothing, and a zero one
            // makes the result zero.
            return 1. / (1. / RfrontWinding + 1. / RbackWinding + 1. / weightedRside);
        } else{
            //Forced convection
            final double Awinding = hb*Lbfront;

            // Front and back each receive the opposite face's exposure flag. Only these two faces
            // count under forced flow.
            final double RfrontWinding = (th.frontExposed) ? Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[2], Awinding, th.backExposed, winding.temperature, ambientTemperature, winding instanceof WindingRound, true, 0.95)
                    : th.frontNonExposedRth;
            final double RbackWinding = (th.backExposed) ? Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[2], Awinding, th.frontExposed, winding.temperature, ambientTemperature, winding instanceof WindingRound, true, 0.95)
                    : th.backNonExposedRth;

            return 1. / (1./RfrontWinding + 1./RbackWinding);

        }


    }

    @Override
    double calculateRTHCoreToWinding(double ambientTemperature) {
        final double T_core = this.core.temperature;
        final double T_winding = winding.temperature;
        final double windingTotalWidth = getWindingsWidth();

        //Front face (natural convection only)
        ///// FROM NOW ON, IF ORIENTATION IS HORIZONTAL, LONGER SIDES OF THE PLANES ARE TAKEN AS HEIGHT, AS THAT AXIS IS PARALLEL TO THE GRAVITY ////////
        final double emissivity = 1./(1./0.95 + (1./0.95 - 1));
        // Gap emissivity combines two 0.95 surfaces to about 0.905. The hotter of core and winding
        // is used, and the area is half of π·Wm·hb.
        final double RCWfront =  (th.orientation == ThermalData.Orientation.HORIZONTAL) ?
                Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, 0.5*Math.PI*core.getWmParam(), 0.5*hb*Math.PI*core.getWmParam(), Math.max(T_winding, T_core), ambientTemperature, emissivity, Thermal.ConvectionFlowDirection.UP)
                :(th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) ? Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, wb, hb, 0.5*hb*Math.PI*core.getWmParam(), Math.max(T_winding, T_core), ambientTemperature, emissivity, null)
                        : Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL, hb, wb, 0.5*hb*Math.PI*core.getWmParam(), Math.max(T_winding, T_core), ambientTemperature, emissivity, null);

        // Only the horizontal case computes a separate back gap, with downward flow. Vertical
        // orientations copy the front.
        final double RCWback =  (th.orientation == ThermalData.Orientation.HORIZONTAL) ?
                Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL, wb, 0.5*Math.PI*core.getWmParam(), 0.5*hb*Math.PI*core.getWmParam(), Math.max(T_winding, T_core), ambientTemperature, emissivity, Thermal.ConvectionFlowDirection.DOWN)
                :(th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) ? RCWfront
                        : RCWfront;

        //Side faces (conduction only through the insulation)
        final double td = (getWindowHeight() - hb) / 2.;
        // td is half of the window height not filled by hb. For example, 10 and 8 give 1. The area
        // term is windingTotalWidth·L·4, with 0.026 as the divisor factor. A negative td or zero
        // width breaks the sum below.
        final double RCWtopbot = td / (windingTotalWidth*core.getLParam()*4*0.026);
        // The correction factor multiplies the combined resistance.
        return winding.thermalCorrectionFactor() / (1./RCWfront + 1./RCWback + 1./RCWtopbot);
    }
}
