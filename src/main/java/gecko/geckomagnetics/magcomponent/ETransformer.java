/*
 * Computes the thermal resistances of a transformer on an ECore by overriding two hooks of
 * Transformer. calculateRthWindingAmbient treats the winding's front (top), back (bottom) and
 * inner faces as heated planes and combines them in parallel into one winding-to-ambient
 * resistance. calculateRTHCoreToWinding combines air gaps between the winding and core with
 * conduction through the air above and below the winding. Both read inherited state (core,
 * winding, th, wb, hb and the stored core and winding temperatures), so those must be set before
 * either method is called.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.Thermal.PlaneType;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.cores.ECore;
import gecko.geckomagnetics.windings.WindingRound;

public class ETransformer extends Transformer<ECore>
{
		
	//*******************************************************
	//*********** calculation of RTH **************************
	//*******************************************************

	
	@Override
	double calculateRthWindingAmbient( final double ambientTemperature ) {
		
		// The winding temperature is used as the surface temperature of every face, while
		// ambientTemperature comes in as the parameter.
		double windingTemp  = winding.temperature;

		final double  windingTotalWidth 	= getWindingsWidth();     //total winding width

		// Only WindingRound windings count as rounded surfaces; every plane call below gets this
		// flag.
		final boolean roundedSurface = winding instanceof WindingRound;
		
		final double  epsWind = 0.95;    //winding emissivity


		// The natural branch also handles forced convection below 0.5 airspeed, e.g. a forced
		// setup with airSpeed 0.3 is computed as natural convection.
		if ( (th.convectionType ==  ThermalData.Convection.NATURAL) || (th.airSpeed < 0.5)) {
		    
		      double RfrontWinding, RbackWinding, RinnersideWinding;
		      
		      // Compute Top and Bottom Natural Convection
		      if ( th.frontExposed ) {               //frontExposed is top
		        if ( th.orientation == ThermalData.Orientation.HORIZONTAL) {
		          // The outer face width is 2*wb + Wm + 2*windingTotalWidth; with wb=1, Wm=10 and
		          // width 3 it is 2+10+6=18.
		          RfrontWinding = Thermal.getRthNaturalConvectionPlane( PlaneType.HORIZONTAL_TOP, hb, 2*wb+core.getWmParam()+2*windingTotalWidth, windingTemp, ambientTemperature, roundedSurface, true, 0.95 );   //top hor
		        } else if ( th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
		          RfrontWinding = Thermal.getRthNaturalConvectionPlane( PlaneType.VERTICAL, hb, 2*wb+core.getWmParam()+2*windingTotalWidth, windingTemp, ambientTemperature, roundedSurface, true, 0.95 );   //top ver
		        } else {
		          // For the remaining orientation the two length arguments are swapped compared
		          // with VERTICAL_TOPDOWN, so argument order selects which side the plane formula
		          // treats as which dimension.
		          RfrontWinding = Thermal.getRthNaturalConvectionPlane( PlaneType.VERTICAL, 2*wb+core.getWmParam()+2*windingTotalWidth, hb,windingTemp, ambientTemperature, roundedSurface, true, 0.95 );   //top ver
		        }
		      }else {
		        // A face that is not exposed takes a fixed resistance from th instead of a
		        // convection value.
		        RfrontWinding=th.frontNonExposedRth;
		      }
		      if ( th.backExposed) {//backExposed is bottom
		        if ( th.orientation == ThermalData.Orientation.HORIZONTAL) {
		          RbackWinding=Thermal.getRthNaturalConvectionPlane( PlaneType.HORIZONTAL_BOTTOM, hb, 2*wb+core.getWmParam()+2*windingTotalWidth, windingTemp, ambientTemperature, roundedSurface, true, 0.95 ); //bottom hor
		        } else if ( th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
		          RbackWinding=Thermal.getRthNaturalConvectionPlane( PlaneType.VERTICAL, hb, 2*wb+core.getWmParam()+2*windingTotalWidth, windingTemp, ambientTemperature, roundedSurface, true, 0.95 );   //bottom ver
		        } else {
		          RbackWinding=Thermal.getRthNaturalConvectionPlane( PlaneType.VERTICAL, 2*wb+core.getWmParam()+2*windingTotalWidth, hb, windingTemp, ambientTemperature, roundedSurface, true, 0.95 );   //bottom ver
		        }
		      }else {
		        RbackWinding=th.backNonExposedRth;
		      }
		      
		      // compute inner side
		      if ( th.orientation == ThermalData.Orientation.HORIZONTAL) {
		        // The inner face length uses L instead of Wm, plus the same 2*wb and
		        // 2*windingTotalWidth terms.
		        RinnersideWinding = Thermal.getRthNaturalConvectionPlane( PlaneType.VERTICAL, core.getLParam()+2*wb+2*windingTotalWidth, hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95 );   //inner ver    
		      } else if ( th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
		        RinnersideWinding = Thermal.getRthNaturalConvectionPlane( PlaneType.VERTICAL, hb, core.getLParam()+2*wb+2*windingTotalWidth, windingTemp, ambientTemperature, roundedSurface, false, 0.95 );   //inner ver
		      }else{ //VERTICAL_LEFTRIGHT
		        // The inner face is split into an upward and a downward facing plane combined in
		        // parallel; with 20 and 30 this gives 1/(1/20+1/30)=12.
		        RinnersideWinding=1D / ( (1D/ (Thermal.getRthNaturalConvectionPlane( PlaneType.HORIZONTAL_TOP, core.getLParam()+2*wb+2*windingTotalWidth, hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95 ))) +(1D/(Thermal.getRthNaturalConvectionPlane( PlaneType.HORIZONTAL_BOTTOM, core.getLParam()+2*wb+2*windingTotalWidth, hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95 )) ) );   //upper and lower inner side in parallel
		      }
		      
		      // Halving the resistance applies only to HORIZONTAL and VERTICAL_TOPDOWN, since the
		      // left-right case already combines two surfaces.
		      if ( th.orientation  != ThermalData.Orientation.VERTICAL_LEFTRIGHT ) {
		        RinnersideWinding =(0.5* RinnersideWinding);      //no correction for VERTICAL_LEFTRIGHT
		      }
		      //assume that only 50% of the inside is exposed
		      
		      RinnersideWinding = weightWithSmoothFactor( RinnersideWinding, windingTotalWidth);
		      //resulting Rth of winding is front, back and inside in parallel
		      return  1D / ( (1D/RfrontWinding) + (1D/RbackWinding) + (1D/RinnersideWinding) );
		     
		    
		    } else {  //forced convection
			      // Forced convection omits the inner side entirely, so only two paths are
			      // combined.
			      double RfrontWinding, RbackWinding;
	
			      if (th.frontExposed ){ //top
			        // Flow-length entries 2 and 3 belong to front and back; the area is the outer
			        // face width times hb, and the opposite face's exposure flag is passed along.
			        RfrontWinding=Thermal.getRthForcedConvectionPlane( th.airSpeed, getForcedFlowLength()[2], (2*wb+core.getWmParam()+2*windingTotalWidth)*hb, th.backExposed, windingTemp, ambientTemperature, roundedSurface, true, epsWind);   //top
			      } else {
			        RfrontWinding=th.frontNonExposedRth;
			      }
			      if (th.backExposed){ //bottom
			        RbackWinding =Thermal.getRthForcedConvectionPlane( th.airSpeed, getForcedFlowLength()[3],  (2*wb+core.getWmParam()+2*windingTotalWidth)*hb, th.frontExposed,  windingTemp, ambientTemperature, roundedSurface, true, epsWind);   //bottom
			      } else {
			        RbackWinding =th.backNonExposedRth;
			      }
		      
			      //resulting Rth of winding is front and back in parallel, inner side is neglected
			      return  1D / ((1D/RfrontWinding) + (1D/RbackWinding));
		    }
			
	}

	
	
	
	/**
	 * *************** CALCULATE RTH COREtoWINDING ****************************
	 */
	@Override
	double calculateRTHCoreToWinding( final double ambientTemperature ) {

	final double coreTemp = core.temperature;
	final double windingTemp = winding.temperature;
	
	final double  RCWfront;         //winding to core thermal resistance from top
	final double  RCWback;          //winding to core thermal resistance from bottom
	final double  RCWside; 			//winding to core thermal resistance from the sides
	final double  RCWtopbot;		//Rth from winding bottom to top

	// Two surfaces of emissivity 0.95 give 1/(1/0.95+1/0.95-1)=1/1.105, about 0.905.
	final double epsilon_eff = 1./(1./0.95+( (1./0.95)-1));   //effective emissivity between core and winding
	
	
	if (th.orientation == ThermalData.Orientation.HORIZONTAL) {   
		// Gaps use the hotter of winding and core temperature; the front gap has upward flow and
		// the back gap downward flow.
		RCWfront=Thermal.getRthNaturalConvectionGap( Thermal.GapType.HORIZONTAL, wb, core.getWmParam(), hb*core.getWmParam(), Math.max(windingTemp,coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.UP);   //top...
		RCWback =Thermal.getRthNaturalConvectionGap( Thermal.GapType.HORIZONTAL, wb, core.getWmParam(), hb*core.getWmParam(), Math.max(windingTemp,coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.DOWN); //bottom...
	}
	else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
		RCWfront=Thermal.getRthNaturalConvectionGap( Thermal.GapType.VERTICAL, wb, hb, hb*core.getWmParam(), Math.max(windingTemp,coreTemp), ambientTemperature, epsilon_eff, null);
		// In vertical orientations front and back gaps are treated alike, so one computed value
		// serves both.
		RCWback =RCWfront;
	}
	else {
		RCWfront=Thermal.getRthNaturalConvectionGap( Thermal.GapType.VERTICAL,  hb, wb, hb*core.getWmParam(), Math.max(windingTemp,coreTemp), ambientTemperature, epsilon_eff, null);
		RCWback=RCWfront;
	}
	
	if (th.orientation  == ThermalData.Orientation.HORIZONTAL) { 
		// The side gaps span the core's L dimension, and the resistance is halved in the first two
		// orientations.
		RCWside=0.5*Thermal.getRthNaturalConvectionGap( Thermal.GapType.VERTICAL, wb, core.getLParam(), hb*core.getLParam(), Math.max(windingTemp,coreTemp), ambientTemperature, epsilon_eff, null);
	   }
	else if (th.orientation  == ThermalData.Orientation.VERTICAL_TOPDOWN) { 
		RCWside=0.5*Thermal.getRthNaturalConvectionGap( Thermal.GapType.VERTICAL, wb, hb, hb*core.getLParam(), Math.max(windingTemp,coreTemp), ambientTemperature, epsilon_eff, null);
	} else {
		// In the left-right orientation the side gaps face up and down, so two horizontal gaps
		// with opposite flow are combined in parallel.
		double RCWside1=Thermal.getRthNaturalConvectionGap( Thermal.GapType.HORIZONTAL, wb, hb, hb*core.getLParam(), Math.max(windingTemp,coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.UP);
		double RCWside2=Thermal.getRthNaturalConvectionGap( Thermal.GapType.HORIZONTAL, wb, hb, hb*core.getLParam(), Math.max(windingTemp,coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.DOWN);
		RCWside =1./ ( (1./RCWside1) + (1./RCWside2)) ;
	}
	
	// The winding sits centred in the window, so each gap above and below is half the spare
	// height; a height of 20 with hb=16 gives 2.
	final double distance = ( (getWindowHeight()-hb)/2D);   //distance from winding to core at top and bottom
	// The following conduction path uses 0.026 as air conductivity over area width*L*4; distance
	// 2, width 3 and L=10 give 2/3.12, about 0.64.
	final double  windingTotalWidth 	= getWindingsWidth();    //total winding width
	
	//conduction from the winding towards top and bottom of the winding window
	RCWtopbot = distance/ (windingTotalWidth*core.getLParam()*4*0.026);
	
	// Side, front, back and top-bottom paths are added in parallel as conductances, then the sum's
	// inverse is scaled by the winding's correction factor.
	return winding.thermalCorrectionFactor()/ ( (1D/RCWside) + (1D/RCWfront) + (1D/RCWback) + 1D/RCWtopbot);
}
}
