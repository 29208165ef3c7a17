package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.cores.EPCore;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingRound;

/**
 * Extends Inductor class so that the EP shaped cores are supported. This class
 * implements two methods for the calculation of the component temperature.
 *
 */
public final class EPInductor extends Inductor<EPCore> {
    
    /**
     * The winding faces follow a round center leg. The outer arc length feeds the front and back
     * faces, and the inner arc length feeds the inner side.
     */
    @Override
    double calculateRthWindingAmbient(double ambientTemperature) {
        double Tambient = ambientTemperature;
        
        double Twin = winding.temperature;
        double Wwin = getWindingsWidth();
        
        double linnermax = 0., loutermax = 0.;
        
        // Outer diameter across the winding. For example, wb=2, getWmParam()=10 and Wwin=1 give
        // 16, so ltotmax ≈ 50.27.
        double dmax = 2*wb + core.getWmParam() + 2*Wwin;
        double ltotmax = dmax*Math.PI;
        
        double angle;
        // This is acos(1 - Wm²/(4*Wi²)) with Wm = getWmParam() and Wi = getWiParam(). For example,
        // Wi=20 and Wm=10 give acos(0.9375) ≈ 0.355 rad. The result is NaN when Wm² exceeds 8*Wi²
        // or when Wi is zero.
        angle = Math.acos(((core.getWiParam()*core.getWiParam()*0.5)-(core.getWmParam()*core.getWmParam()*0.5*0.5))/(((core.getWiParam()*core.getWiParam()*0.5)))) ;
        // With the numbers above, linnermax ≈ 25.13 + 7.11 = 32.24 and loutermax ≈ 18.03.
        // loutermax stays positive only while angle*Wi is below half of ltotmax.
        linnermax = 0.5*ltotmax + 2*(angle*(core.getWiParam()/2.));
        loutermax = ltotmax - linnermax;
        
        boolean secondarySurfaceEmissivity = true;
        boolean roundedSecondarySurface = (winding instanceof WindingRound) ? true : false;
        double emissivity = 0.95;
        
        // Forced convection below 0.5 falls back to the natural model, as in the EPC case.
        if (th.convectionType == ThermalData.Convection.NATURAL || th.airSpeed < 0.5) {
            //When the flow is natural...
            double Rwin_fr;
            double Rwin_is;

            //FRONT
            if (th.frontExposed) {
                if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                    //The surface is HORIZONTAL_TOP
                    Rwin_fr = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, hb, loutermax, Twin, Tambient, roundedSecondarySurface, secondarySurfaceEmissivity,emissivity);
                } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                    //The surface is VERTICAL
                    Rwin_fr = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, loutermax, Twin, Tambient, roundedSecondarySurface, secondarySurfaceEmissivity,emissivity);
                } else {
                    //The surface is VERTICAL
                    Rwin_fr = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, loutermax, hb, Twin, Tambient, roundedSecondarySurface, secondarySurfaceEmissivity,emissivity);
                }
            } else {
                Rwin_fr = th.frontNonExposedRth;
            }

            //DIRECTION INNERSIDE WINDING
            // If the orientation is LEFT_RIGHT, the winding receives 
            // double the exchange with the lateral walls of the leg.
            if (th.orientation == ThermalData.Orientation.HORIZONTAL) {
                //The two cooling surfaces are sides
                //divide by 2 because half to the other side and
                //double because it has double contact area
                Rwin_is = 0.5 * Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL,0.5*linnermax, hb, Twin, Tambient, roundedSecondarySurface, false,emissivity);
            } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                //The two cooling surfaces are sides
                Rwin_is = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, linnermax, Twin, Tambient, roundedSecondarySurface, false,emissivity);
            } else {
                //The two cooling surfaces are HORIZONTALS
                double Rwin_is_up;
                double Rwin_is_down;
                // The inner arc is split evenly between the upward and downward faces.
                Rwin_is_up = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, linnermax / 2, hb, Twin, Tambient, roundedSecondarySurface, false,emissivity);
                Rwin_is_down = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, linnermax / 2, hb, Twin, Tambient, roundedSecondarySurface, false,emissivity);

                // The two halves act in parallel.
                Rwin_is = (1 / ((1 / Rwin_is_up) + (1 / Rwin_is_down)));
            }

            // This is applied after the orientation handling, so it acts on the final inner-side
            // value.
            Rwin_is = weightWithSmoothFactor(Rwin_is, Wwin);
            
            // No back term enters the natural-convection result, so backExposed and
            // backNonExposedRth have no effect here.
            return 1 / ((1 / Rwin_fr) + (1 / Rwin_is));

        } else {
            //When the flow is forced...
            double Rwin_fr;
            double Rwin_bk;
            boolean considerRadiation = true;
            double boundaryLayerCorrectionFactor = 0.95;
            
            //FRONT
            if (th.frontExposed) {
                // Front uses flow length index 2 and passes the back face's exposure flag.
                Rwin_fr = Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[2], hb * loutermax, th.backExposed, Twin, Tambient, roundedSecondarySurface, considerRadiation,boundaryLayerCorrectionFactor);
            } else {
                Rwin_fr = th.frontNonExposedRth;
            }
            
            //BACK
            if (th.backExposed) {
                // Back uses flow length index 3 and passes the front face's exposure flag.
                Rwin_bk = Thermal.getRthForcedConvectionPlane(th.airSpeed, getForcedFlowLength()[3], hb * loutermax, th.frontExposed, Twin, Tambient, roundedSecondarySurface, considerRadiation,boundaryLayerCorrectionFactor);
            } else {
                Rwin_bk = th.backNonExposedRth;
            }
            //INNERSIDE
            //This face is not exposed to direct flow
            
            return 1 / ((1 / Rwin_fr) + (1 / Rwin_bk));
        }
    }
    
    @Override
    double calculateRTHCoreToWinding(double ambientTemperature) {
        double Tambient = ambientTemperature;
        double Tcor = ((EPCore)core).temperature;
        double Twin = winding.temperature;
        double Wwin = getWindingsWidth();
        
        EPCore core = this.core;
        
        Winding winding = this.winding;
        
        // The front and back gap length 0.5*π*getWmParam() is half the circumference of a circle
        // of that diameter; for example, 10 gives ≈ 15.71. factorInnerRadiation below works out to
        // ≈ 0.905.
        double RCWfront,RCWback;
        //Effective emissivity between the two facing surfaces
        double factorInnerRadiation = 1./((1./0.95) + ((1./0.95) - 1.));
        
        //DIRECTION FRONT C-W
        if (th.orientation == ThermalData.Orientation.HORIZONTAL){
            //orientation top is [y,x]
            RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL,wb,0.5*Math.PI*core.getWmParam(),hb*0.5*Math.PI*core.getWmParam(),Math.max(Twin, Tcor),Tambient,factorInnerRadiation,Thermal.ConvectionFlowDirection.UP);      
        }
        else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN){
            //orientation top is [y,z]
            RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL,wb,hb,hb*0.5*Math.PI*core.getWmParam(),Math.max(Twin, Tcor),Tambient,factorInnerRadiation,null);      
        }
        else{
            //orientation top is non-front [x,z]
            RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL,hb,wb,hb*0.5*Math.PI*core.getWmParam(),Math.max(Twin, Tcor),Tambient,factorInnerRadiation,null);
        }
        
        //DIRECTION BACK C-W
        if (th.orientation == ThermalData.Orientation.HORIZONTAL){
            //orientation top is [y,x]
            RCWback = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL,wb,0.5*Math.PI*core.getWmParam(),hb*0.5*Math.PI*core.getWmParam(),Math.max(Twin, Tcor),Tambient, factorInnerRadiation,Thermal.ConvectionFlowDirection.DOWN);      
        }
        else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN){
            //orientation top is [y,z]
            RCWback = RCWfront;
        }
        else{   
            //orientation top is non-front [x,z]
            RCWback = RCWfront;
        }        
        
        //DIRECTION SIDEWAYS C-W
        //The side is so rare cornered that the inferior part of it does not
        //conduct to the winding.
        
        //TOP AND BOTTOM OF THE WINDING
        double distance = (getWindowHeight() - hb)/2.;
        // The contact length is half the circumference at the mean of getWmParam() and
        // getWiParam(). For example, 10 and 20 give 0.5*π*15 ≈ 23.56. With Wwin=1 and distance=1
        // this yields 1/(23.56*4*0.026) ≈ 0.408.
        double RCWtopbot = distance/(Wwin*0.5*Math.PI*(core.getWmParam() + core.getWiParam())/2.*4*0.026);
        
        // With no side path, the result is the correction factor times the parallel resistance of
        // front, back and top/bottom.
        return (winding.thermalCorrectionFactor() / ((1 / RCWfront) + (1 / RCWback) + (1 / RCWtopbot)));
        
    }
    
}
