package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.cores.EPCCore;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingRound;

/**
 * Extends Inductor class so that the EPC shaped cores are supported. This 
 * class implements two methods for the calculation of the component 
 * temperature. 
 * 
 */
public final class EPCInductor extends Inductor<EPCCore> {

    
    /**
     *
     * @param ambientTemperature
     * the surrounding environment temperature.
     * @return
     * the thermal resistance between the windings and the ambient.
     */
    @Override
    double calculateRthWindingAmbient(double ambientTemperature){
        double Tambient = ambientTemperature;
        
        double Twin = winding.temperature;
        double Wwin = getWindingsWidth();
        boolean roundedSecondarySurface = (winding instanceof WindingRound) ? true : false;
        boolean secondarySurfaceEmissivity = true;
        double lm = core.getCenterLegThickness();
        // Forced convection below an air speed of 0.5 uses the natural-convection model, so both
        // settings give the same result in that range.
        if (th.convectionType == ThermalData.Convection.NATURAL || th.airSpeed < 0.5){
            //When the flow is natural...
            double Rwin_fr;
            double emissivity = 0.95;
            double Rwin_bk;
            double Rwin_is;

            //FRONT
            if (th.frontExposed){
                // Face width is 2*wb + getWmParam() - lm + 2*Wwin. For example, wb=2,
                // getWmParam()=10, lm=5 and Wwin=1 give 11. HORIZONTAL and VERTICAL_TOPDOWN pass
                // hb first; the remaining orientation swaps the two lengths.
                if (th.orientation == ThermalData.Orientation.HORIZONTAL){
                    //The surface is HORIZONTAL_TOP
                    Rwin_fr = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, hb, 2*wb + core.getWmParam() - lm + 2*Wwin, Twin, Tambient, roundedSecondarySurface, secondarySurfaceEmissivity,emissivity);
                } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                    //The surface is VERTICAL
                    Rwin_fr = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, 2*wb + core.getWmParam() - lm + 2*Wwin, Twin, Tambient, roundedSecondarySurface, secondarySurfaceEmissivity, emissivity);
                } else {
                    //The surface is VERTICAL
                    Rwin_fr = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, 2*wb + core.getWmParam() - lm + 2*Wwin, hb, Twin, Tambient, roundedSecondarySurface, secondarySurfaceEmissivity, emissivity);
                }
            } else {
                // A covered face takes its resistance directly from the thermal data. An infinite
                // value drops it from the parallel sum, and a zero value drives the total to zero.
                Rwin_fr = th.frontNonExposedRth;
            }
            
            //BACK
            if (th.backExposed){
                if (th.orientation == ThermalData.Orientation.HORIZONTAL){
                    //The surface is HORIZONTAL_BOTTOM
                    Rwin_bk = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, hb, 2*wb + core.getWmParam() - lm + 2*Wwin, Twin, Tambient, roundedSecondarySurface, secondarySurfaceEmissivity, emissivity);
                } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
                    //The surface is VERTICAL
                    Rwin_bk = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, 2*wb + core.getWmParam() - lm + 2*Wwin, Twin, Tambient, roundedSecondarySurface, secondarySurfaceEmissivity, emissivity);
                } else {
                    //The surface is VERTICAL
                    Rwin_bk = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, 2*wb + core.getWmParam() - lm + 2*Wwin, hb, Twin, Tambient, roundedSecondarySurface, secondarySurfaceEmissivity, emissivity);
                }
            } else {
                Rwin_bk = th.backNonExposedRth;
            }
            
            // If the orientation is LEFT_RIGHT, the winding receives twice 
            // more exchange with the lateral walls of the leg.
            // INNERSIDE
            if(th.orientation == ThermalData.Orientation.HORIZONTAL){
                //The two cooling surfaces are sides
                double Rwin_is_up = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, core.getCenterLegThickness() + 2*wb + 2*Wwin, hb,
                        Twin, Tambient, roundedSecondarySurface, false, emissivity);
                // Only one vertical inner face is computed here. The halving below stands for the
                // second, identical face.
                Rwin_is = Rwin_is_up;
            } else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN){
                //The two cooling surfaces are sides
                Rwin_is = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.VERTICAL, hb, core.getCenterLegThickness() + 2*wb + 2*Wwin,
                        Twin, Tambient, roundedSecondarySurface, false, emissivity); 
            } else {
                //The two cooling surfaces are HORIZONTALS
                double Rwin_is_up;
                double Rwin_is_down;
                Rwin_is_up = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_TOP, core.getCenterLegThickness() + 2*wb + 2*Wwin, hb,
                        Twin, Tambient, roundedSecondarySurface, false, emissivity);
                Rwin_is_down = Thermal.getRthNaturalConvectionPlane(Thermal.PlaneType.HORIZONTAL_BOTTOM, core.getCenterLegThickness() + 2*wb + 2*Wwin, hb,
                        Twin, Tambient, roundedSecondarySurface, false, emissivity);
                
                // The up and down faces act in parallel. For example, 10 and 20 give 1/(0.1 +
                // 0.05) ≈ 6.67.
                Rwin_is = (1/((1/Rwin_is_up) + (1/Rwin_is_down)));
                
            }
            
            //If the only exposed surface is BACK FRONT, the inner crossection get directly exchange
            //and the rest are interconnected through aluminium
            if (th.orientation != ThermalData.Orientation.VERTICAL_LEFTRIGHT){
                // Halving a resistance equals two equal paths in parallel. The left-right case
                // skips this because its up and down faces are already combined above.
                Rwin_is = 0.5*Rwin_is;
            }
            
            // This is applied after the orientation scaling, so it acts on the final inner-side
            // value.
            Rwin_is = weightWithSmoothFactor(Rwin_is, Wwin);
            
            // Front, back and inner side are parallel paths, so the total is 1/(sum of 1/R).
            return 1/((1/Rwin_fr) + (1/Rwin_bk) + (1/Rwin_is));                
            
        }else{
            //When the flow is forced...
            double Rwin_fr;
            // The inner side has no term under forced flow, so only front and back enter the
            // result.
            double Rwin_bk;
            boolean considerRadiation = true;
            
            double boundaryLayerCorrectionFactor = 0.95;

            //FRONT
            if (th.frontExposed){
                // Forced flow takes an area (hb times the face width) instead of two lengths, flow
                // length index 2, and the exposure flag of the opposite face.
                Rwin_fr = Thermal.getRthForcedConvectionPlane(th.airSpeed,getForcedFlowLength()[2],hb*(2*wb + core.getWmParam() - lm + 2*Wwin),th.backExposed,
                        Twin,Tambient,roundedSecondarySurface,considerRadiation,boundaryLayerCorrectionFactor);
            } else {
                Rwin_fr = th.frontNonExposedRth;
            }
            
            //BACK
            if (th.backExposed){
                // This mirrors the front call, again with flow length index 2, but passes the
                // front's exposure flag.
                Rwin_bk = Thermal.getRthForcedConvectionPlane(th.airSpeed,getForcedFlowLength()[2],hb*(2*wb + core.getWmParam() - lm + 2*Wwin),th.frontExposed,
                        Twin,Tambient,roundedSecondarySurface,considerRadiation,boundaryLayerCorrectionFactor);
            } else {
                Rwin_bk = th.backNonExposedRth;
            }
            
            //INNERSIDE is not exposed to forced flow

            return 1/((1/Rwin_fr) + (1/Rwin_bk));         
        }
    }
    
    /**
     *
     * @param ambientTemperature
     * the surrounding environment temperature.
     * @return
     * the thermal resistance between the core and the windings.
     */
    @Override
    double calculateRTHCoreToWinding(double ambientTemperature){
        double Tambient = ambientTemperature;
        double Tcor = ((EPCCore)core).temperature;
        double Twin = winding.temperature;
        double Wwin = getWindingsWidth();
        double lm = core.getCenterLegThickness();
        
        EPCCore core = this.core;
        
        Winding winding = this.winding;
        //Effective emissivity between the two facing surfaces
        double factorInnerRadiation = 1./((1./0.95) + ((1./0.95) - 1.));
        // factorInnerRadiation above is 1/(1/0.95 + 1/0.95 - 1) ≈ 0.905. Every gap below is
        // evaluated at the hotter of the winding and core temperatures.
        double RCWfront,RCWback;
        
        //DIRECTION FRONT C-W
        if (th.orientation == ThermalData.Orientation.HORIZONTAL){
            //orientation top is [y,x]
            RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL,wb,core.getWmParam(),hb*(core.getWmParam() - lm),Math.max(Twin, Tcor),Tambient,factorInnerRadiation,Thermal.ConvectionFlowDirection.UP);      
        }
        else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN){
            //orientation top is [y,z]
            RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL,wb,hb,hb*(core.getWmParam() - lm),Math.max(Twin, Tcor),Tambient,factorInnerRadiation,null);      
        }
        else{
            //orientation top is non-front [x,z]
            RCWfront = Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL,hb,wb,hb*(core.getWmParam() - lm),Math.max(Twin, Tcor),Tambient,factorInnerRadiation,null);
        }
        
        //DIRECTION BACK C-W
        if (th.orientation == ThermalData.Orientation.HORIZONTAL){
            //orientation top is [y,x]
            RCWback = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL,wb,core.getWmParam(),hb*(core.getWmParam() - lm),Math.max(Twin, Tcor),Tambient,factorInnerRadiation,Thermal.ConvectionFlowDirection.DOWN);      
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
        double RCWside, RCWUp, RCWDown;  
        
        // The two side gaps are equal, so one gap resistance halved stands for both in parallel.
        if (th.orientation == ThermalData.Orientation.HORIZONTAL){
            //orientation side is [x,z]
            RCWside = 0.5*Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL,wb,core.getCenterLegThickness(),hb*core.getCenterLegThickness(),Math.max(Twin, Tcor),Tambient,factorInnerRadiation,null);
        }
        else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN){
            //orientation side is [y,x]
            RCWside = 0.5*Thermal.getRthNaturalConvectionGap(Thermal.GapType.VERTICAL,wb,hb,hb*core.getCenterLegThickness(),Math.max(Twin, Tcor),Tambient,factorInnerRadiation,null);
        }
        else{   
            /* This is an odd case. Orientation side could be said to be on 
            the [x,z] and on the [y,z] plane.*/
            RCWUp = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL,wb,hb,hb*core.getCenterLegThickness(),Math.max(Twin, Tcor),Tambient,factorInnerRadiation,Thermal.ConvectionFlowDirection.UP);
            RCWDown = Thermal.getRthNaturalConvectionGap(Thermal.GapType.HORIZONTAL,wb,hb,hb*core.getCenterLegThickness(),Math.max(Twin, Tcor),Tambient,factorInnerRadiation,Thermal.ConvectionFlowDirection.DOWN);
            // The up and down gaps act in parallel, as in the winding-to-ambient case.
            RCWside = 1/((1/RCWUp) + (1/RCWDown));
        }       
        
        //TOP AND BOTTOM OF THE WINDING
        double distance = (getWindowHeight() - hb)/2.;
        // Example: window height 12 and hb=10 give distance 1. With Wwin=1 and lm=5, this yields
        // 1/(1*5*4*0.026) ≈ 1.92. A zero distance gives a zero resistance here, which makes the
        // whole result zero.
        double RCWtopbot = distance/(Wwin*core.getCenterLegThickness()*4*0.026);
        
        // thermalCorrectionFactor scales the parallel combination of the side, front, back and
        // top/bottom paths.
        return winding.thermalCorrectionFactor()*1/((1/RCWside) + (1/RCWfront) + (1/RCWback) + (1/RCWtopbot));
        
    }

}
