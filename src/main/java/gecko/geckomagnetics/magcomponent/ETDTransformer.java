package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.Thermal;
import gecko.geckomagnetics.Thermal.PlaneType;
import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.cores.CoreType;
import gecko.geckomagnetics.cores.ETDCore;
import gecko.geckomagnetics.windings.WindingRound;

/**
 * Thermal model for an ETDCore transformer. The winding outline is treated as a circle of diameter
 * dmax, split into two outer arcs and two inner arcs.
 */
public class ETDTransformer extends Transformer<ETDCore>
{
		
	//*******************************************************
	//*********** calculation of RTH **************************
	//*******************************************************

	
	@Override
	double calculateRthWindingAmbient( final double ambientTemperature ) {
		
		// Winding-to-ambient Rth is the front, back and inner side combined in parallel. The inner
		// side is used only under natural convection.
		double windingTemp  = winding.temperature;

		final double  windingTotalWidth 	= getWindingsWidth();     //total winding width
		
		final double Lseg    = core.getLParam();     //L value of core
		final double Wmseg   = core.getWmParam();    //Wm value of core

		double linnermax=0;
		double loutermax=0;

		final double dmax = 2*wb+Wmseg+2*windingTotalWidth;   //diameter of smallest circle around windings

		final double ltotmax=Math.PI*dmax;	
		// This is the central angle of a chord of length L in a circle of diameter dmax, from the
		// law of cosines. L must not exceed dmax, or the acos argument drops below -1 and the
		// result is NaN. Example: dmax=20 and L=10 give cos=0.5, so the angle is pi/3.
		final double innerAngle=  Math.acos( 1-(2*Lseg*Lseg)/(dmax*dmax)   ); 				//0..pi
		linnermax = 0.5*dmax*innerAngle;
		// Continuing the example: linnermax=10*(pi/3)=10.47, ltotmax=62.83 and
		// loutermax=(62.83-20.94)/2=20.94.
		loutermax=0.5*(ltotmax-2.*linnermax);  //ltot = 2 linner + 2 louter

		final boolean roundedSurface = winding instanceof WindingRound;
		final boolean radiationConsidered = true;
		
		final double  epsWind = 0.95;    //winding emissivity


		// An air speed below 0.5 is handled as natural convection even when forced convection is
		// selected.
		if ( (th.convectionType ==  ThermalData.Convection.NATURAL) || (th.airSpeed < 0.5)) {
		    
		      double RfrontWinding, RbackWinding, RinnersideWinding;
		      
		      // Compute Top and Bottom Natural Convection
		      if ( th.frontExposed ) {               //frontExposed is top
		        if ( th.orientation == ThermalData.Orientation.HORIZONTAL ) {
		          RfrontWinding = Thermal.getRthNaturalConvectionPlane( PlaneType.HORIZONTAL_TOP, hb, loutermax, windingTemp, ambientTemperature, roundedSurface, true, 0.95 );   //top hor
		        } else if ( th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN ) {
		        	RfrontWinding = Thermal.getRthNaturalConvectionPlane(PlaneType.VERTICAL, hb, loutermax, windingTemp, ambientTemperature, roundedSurface, true, 0.95 );   //top ver
		        } else if ( (core.getType() == CoreType.ETD_3GAPS)|| core.getType() == CoreType.ETD_1GAP) {
		        	// In the remaining orientation the two dimensions swap places. 3-gap and 1-gap
		        	// ETD cores use the outer arc, and other core types use the full diameter.
		        	RfrontWinding = Thermal.getRthNaturalConvectionPlane( PlaneType.VERTICAL, loutermax, hb, windingTemp, ambientTemperature, roundedSurface, true, 0.95 );   //top ver
		        } else {
		        	RfrontWinding = Thermal.getRthNaturalConvectionPlane( PlaneType.VERTICAL, 2*wb+Wmseg+2*windingTotalWidth, hb, windingTemp, ambientTemperature, roundedSurface, true, 0.95 );   //top ver
		        }
		      }else {
		        // A side that is not exposed takes the fixed Rth given in th instead of a
		        // convection result.
		        RfrontWinding=th.frontNonExposedRth;
		      }
		      if ( th.backExposed ) {//backExposed is bottom
		        if ( th.orientation == ThermalData.Orientation.HORIZONTAL) {
			          RbackWinding=Thermal.getRthNaturalConvectionPlane( PlaneType.HORIZONTAL_BOTTOM, hb, loutermax, windingTemp, ambientTemperature, roundedSurface, true, 0.95 ); //bottom hor
			        } else if ( th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
			          RbackWinding=Thermal.getRthNaturalConvectionPlane( PlaneType.VERTICAL, hb, loutermax, windingTemp, ambientTemperature, roundedSurface, true, 0.95 );   //bottom ver
			        } else {
			        	RbackWinding = Thermal.getRthNaturalConvectionPlane( PlaneType.VERTICAL, loutermax, hb, windingTemp, ambientTemperature, roundedSurface, true, 0.95 );   //bottom ver
			        }
		      }else {
		        RbackWinding=th.backNonExposedRth;
		      }
		      
		      // compute inner side
		      if ( th.orientation == ThermalData.Orientation.HORIZONTAL) {
		        RinnersideWinding = Thermal.getRthNaturalConvectionPlane( PlaneType.VERTICAL, linnermax, hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95 );   //inner ver    
		      } else if ( th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
		        RinnersideWinding = Thermal.getRthNaturalConvectionPlane( PlaneType.VERTICAL, hb, linnermax, windingTemp, ambientTemperature, roundedSurface, false, 0.95 );   //inner ver
		      }else{ //VERTICAL_LEFTRIGHT
		        // The upper and lower inner faces lie horizontally, so they are computed as top
		        // and bottom planes and put in parallel.
		        RinnersideWinding=1./((1./(Thermal.getRthNaturalConvectionPlane( PlaneType.HORIZONTAL_TOP, linnermax, hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95 ))) +(1./(Thermal.getRthNaturalConvectionPlane( PlaneType.HORIZONTAL_BOTTOM, linnermax, hb, windingTemp, ambientTemperature, roundedSurface, false, 0.95 )) ) );   //upper and lower inner side in parallel
		      }
		      
		      if ( th.orientation != ThermalData.Orientation.VERTICAL_LEFTRIGHT ) {
		        // Halving is the same as two identical inner faces in parallel, which matches the
		        // two-plane sum of the left-right case.
		        RinnersideWinding =(0.5* RinnersideWinding);      //no correction for VERTICAL_LEFTRIGHT
		      }
		      //assume that only 50% of the inside is exposed
		      
		      RinnersideWinding = weightWithSmoothFactor( RinnersideWinding, windingTotalWidth);
		      //resulting Rth of winding is front, back and inside in parallel
		      return  1.D / ( (1./RfrontWinding) + (1./RbackWinding) + (1./RinnersideWinding) );
		     
		    
		    } else {  //forced convection

		      // Forced convection ignores the inner side. When neither side is exposed, the result
		      // comes only from the fixed th values.
		      double RfrontWinding, RbackWinding;

		      if (th.frontExposed ){ //top
		        // The area is outer arc length times hb. The flag passed is whether the opposite
		        // side is also exposed. Index 2 is the front flow length and index 3 the back.
		        RfrontWinding=Thermal.getRthForcedConvectionPlane( th.airSpeed, getForcedFlowLength()[2], loutermax*hb, th.backExposed, windingTemp, ambientTemperature, roundedSurface, radiationConsidered, epsWind);   //top
		      } else {
		        RfrontWinding=th.frontNonExposedRth;
		      }
		      if (th.backExposed){ //bottom
		        RbackWinding =Thermal.getRthForcedConvectionPlane( th.airSpeed, getForcedFlowLength()[3],  loutermax*hb, th.frontExposed,  windingTemp, ambientTemperature, roundedSurface, radiationConsidered, epsWind);   //bottom
		      } else {
		        RbackWinding =th.backNonExposedRth;
		      }
		      
		      //resulting Rth of winding is front and back in parallel, inner side is neglected
		      return  1D / ((1./RfrontWinding) + (1./RbackWinding));
		    }
			
	}

	
	
	
	/**
	 * *************** CALCULATE RTH COREtoWINDING ****************************
	 */
	@Override
	double calculateRTHCoreToWinding( final double ambientTemperature ) {

	// Core-to-winding Rth is the front and back gaps plus conduction toward the window top and
	// bottom, all in parallel. The sum is scaled by the winding's correction factor.
	final double coreTemp = core.temperature;
	final double windingTemp = winding.temperature;
	final double  windingTotalWidth 	= getWindingsWidth();     //total winding width
	final double Wmseg   = core.getWmParam();    //Wm value of core

	// For two facing surfaces of emissivity 0.95: 1/(1/0.95+1/0.95-1) ≈ 0.905.
	final double epsilon_eff = 1./(1./0.95+( (1./0.95)-1));   //effective emissivity between core and winding

	final double  RCWfront;         //winding to core thermal resistance from top
	final double  RCWback;          //winding to core thermal resistance from bottom
	// This stays infinite, so the side path adds zero conductance to the sum.
	double RCWside=Double.POSITIVE_INFINITY;  //winding to core thermal resistance from right
	double RCWtopbot;  				//Rth from winding bottom to top
	
	if (th.orientation == ThermalData.Orientation.HORIZONTAL) {   
		// The gap face is half the perimeter of a circle of diameter Wm, times hb. The hotter of
		// winding and core drives the convection.
		RCWfront=Thermal.getRthNaturalConvectionGap( Thermal.GapType.HORIZONTAL, wb, 0.5*Math.PI*Wmseg, hb*0.5*Math.PI*Wmseg, Math.max(windingTemp,coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.UP);   //top...
		RCWback =Thermal.getRthNaturalConvectionGap( Thermal.GapType.HORIZONTAL, wb, 0.5*Math.PI*Wmseg, hb*0.5*Math.PI*Wmseg, Math.max(windingTemp,coreTemp), ambientTemperature, epsilon_eff, Thermal.ConvectionFlowDirection.DOWN);  //bottom...
	}
	else if (th.orientation == ThermalData.Orientation.VERTICAL_TOPDOWN) {
		RCWfront=Thermal.getRthNaturalConvectionGap( Thermal.GapType.VERTICAL, wb, hb, hb*0.5*Math.PI*Wmseg, Math.max(windingTemp,coreTemp), ambientTemperature, epsilon_eff, null);
		// A vertical gap takes no flow direction, so back equals front.
		RCWback =RCWfront;
	}
	else {
		RCWfront=Thermal.getRthNaturalConvectionGap( Thermal.GapType.VERTICAL,  hb, wb, hb*0.5*Math.PI*Wmseg, Math.max(windingTemp,coreTemp), ambientTemperature, epsilon_eff, null);
		RCWback=RCWfront;
	}
		
	// This assumes the winding is centred in the window, with equal gaps above and below.
	final double distance = ((getWindowHeight()-hb)/2);   //distance from winding to core at top and bottom
	
	//conduction from the winding towards top and bottom of the winding window
	RCWtopbot = distance/ (windingTotalWidth*core.getLParam()*4*0.026);

	return winding.thermalCorrectionFactor()/ ( (1D/RCWside) + (1D/RCWfront) + (1D/RCWback)+(1D/RCWtopbot) );
	
	}

}
