package gecko.geckomagnetics.cores;

import com.google.common.collect.Multiset;

import gecko.geckomagnetics.CoreMaterial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates a list of reluctance values for given a list of points for the magnetic flux. 
 * 
 */

public class ReluctancePathCalculator {
	private List<double[]> fluxReluctance;
	private List<double[]> mu_avg;
	private final double temp;

	/**
	 * All tables are built here in the constructor, so each instance holds one fixed curve for one
	 * temperature.
	 */
	public ReluctancePathCalculator(final Multiset<CoreSection> coreSeriesSections, double length_factor, double maxFlux,
			CoreMaterial material, double temperature) { 
		calculateNonLinearSeriesReluctances(coreSeriesSections, length_factor, maxFlux, material, temperature);
		temp = temperature;
	}

	/**
	 * sets the fluxReluctance and mu_avg arrays.
	 */
	private void calculateNonLinearSeriesReluctances(Multiset<CoreSection> coreSeriesSections, 
			double length_factor, double maxFlux, CoreMaterial material, double temperature) {

		List<double[]> fluxReluctance = new ArrayList<double[]>();
		// needed for effective permeability calculation.  Array of flux, mu_avg
		List<double[]> mu_avg = new ArrayList<double[]>();

		// B [T], H [A/m]
		final double[][] bhcurve = material.getBHCurve(temperature);
		// mu_r, H [A/m]
		final double[][] murcurve = material.getMurHCurve(temperature);
		// bsat, used for keeping track of when we are in saturation...
		double b_sat = material.getBmax(); 
		// MAGIC to search for b_sat a bit lower...
		final double PRE_SAT_DETECT_FACTOR = .99; 

		// Top of the table's flux range: the largest B in the B-H data, or the material's Bmax
		// when there is no curve.
		double b_max_available;
		if (bhcurve != null) {
			b_max_available = material.findMaxBinBHCurve(bhcurve);
		}
		else  {		
			b_max_available = b_sat;
		}

		// keep track of H-field for each core section for mu calculation
		// find the smallest area
		double minArea = Double.MAX_VALUE;
		final Map<CoreSection, Double> last_h_fields = new HashMap<CoreSection, Double>();
		for (CoreSection coresection : coreSeriesSections) {
			if (coresection._effectiveArea < minArea) {
				minArea = coresection._effectiveArea;
			}
			last_h_fields.put(coresection, new Double(0.0));
		}
		// we don't want to have a maxFlux that is one step from sat.  Could make curve ugly
		// also we want to have our requested maxFlux captures in our granularity scheme.
		// This ensures both
		double flux_max = 1.2*(b_max_available*minArea);
		// The requested maxFlux is kept only if it is larger, so the table always reaches beyond
		// saturation of the narrowest section.
		maxFlux = Math.max(maxFlux, flux_max);

		// define our flux step size, make this bigger if runtime too slow
		double flux_step = maxFlux/50.;

		// when we have no data for mu, we need to make up a starting point.
		// B init [T]
		double B_init = 0.01; 

		// Factor to back-off of path's saturation from mui
		double sat_mu_factor = 100;

		double mu; 
		double mui = material.getPermeability();

		// mu is shared across sections and flux steps; the secant solver takes the previous value
		// as its starting guess.
		mu = mui;

		// begin calculating µ(B)
		for (double flux = 0; flux < maxFlux; flux += flux_step) {
			double reluctance_from_b = 0.0;
			double l_tot = 0.0;
			double vol_sum = 0.0;

			// Calculate reluctance (and other related items) for each section of core for this flux value 
			for (CoreSection section: coreSeriesSections) {
				// h_field is the diagnostic field to determine µ when no µ(H) present in data and permeability
				double h_field; 

				if (bhcurve == null) { //  first get the h_field for the current value of flux
					// Without B-H data, H comes from B over the constant permeability.
					h_field = flux/section._effectiveArea/material.getPermeability();
				} else {
					h_field = material.findHPointInBHCurve( (flux/section._effectiveArea), bhcurve);	
				}

				if (murcurve != null) { // use table of µ(H)
					// The secant solve runs only when H has no B-H table to come from; H = 0 falls
					// through to a direct lookup.
					if (bhcurve == null && h_field != 0) { // Use the secant method to get µ from f(H)=µr-µr(H)
						mu = getMuFromMurHCurveSecantMethod(flux,
								mu/1.2566370614359173e-06, 
								murcurve,  
								material,
								// per CoreSection data:
								section); 
					} else { 
						mu = material.findMurPointInMurHCurve(h_field, murcurve);
						// 1.2566370614359173e-06 is mu0 in H/m and turns relative permeability
						// into absolute.
						mu *= 1.2566370614359173e-06;
					}
					// Past b_max_available but still above the floor max(mu0, mui/100), mu is
					// pulled toward that floor: set to it at the last point, averaged with it
					// elsewhere.
					if ( (flux/section._effectiveArea > b_max_available) && 
							(mu > (mui/sat_mu_factor)) && (mu > 1.2566370614359173e-06) ){
						// we were in saturation last interval
						if (b_max_available >= b_sat) { 
							// sat'd at max flux, so last interval will always have this condition
							// unless we're already at maxflux
							// assume we hit b_sat at maxFlux. 
							// come down very quickly from this point
							// we'll assume we hit sat at this point and set it to a low number (~ mu)
							if (flux + flux_step >= maxFlux) {// last point here
								//we'll assume we hit sat at this point and set it to a really low number
								mu = Math.max(1.2566370614359173e-06, mui/sat_mu_factor); 
							}
							else if ( flux + 2*flux_step >= maxFlux ) { // next to last point
								// use the average of the current mu and the lowest mu
								mu = Math.min(mu,
										0.5*(mu + Math.max(1.2566370614359173e-06,
												mui/sat_mu_factor)) );
							}
						} else if ( flux/section._effectiveArea >= b_sat)  { 
							// for sat corner case... set reluctance to something low
							// instead of Integer.MAX_VALUE 
							// as long as we're ok and not still ramping down
							// since we'll assume we hit sat at this point.
							// but only go with this if we're at the final 2 flux pts 
							if ( (flux + flux_step >= maxFlux) && 
									(maxFlux - b_max_available*section._effectiveArea >= flux_step) ) { 
								mu = Math.max(1.2566370614359173e-06, mui/sat_mu_factor);
							} else {
								mu = Math.min(mu,
										0.5*(mu + Math.max(1.2566370614359173e-06, mui/sat_mu_factor)));
							}
						} else { // not at end of data,
							// use the average of the current mu and the lowest mu
							mu = Math.min(mu,
									0.5*(mu + Math.max(1.2566370614359173e-06, mui/sat_mu_factor))); 
						} 
					}
				} else { // no µr-H data present
					if (bhcurve == null) { // no B-H data at all use material's mu 
						mu = material.getPermeability();  
					} else if (flux > 0) { 
						// b_max_available stuff is same but look at differences to see how we use it
						double B1 = flux/section._effectiveArea; // set flux for the latest interval to flux
						boolean checkForSat=false; // flag for saturation code to save us sometimes 

						// B is clamped to the top of the B-H data so the lookups below stay inside
						// the curve.
						if (B1 > b_max_available) {
							B1 = b_max_available;
							checkForSat = true;
						}
						double B2 = PRE_SAT_DETECT_FACTOR*B1; 
						double H1 = material.findHPointInBHCurve(B1, bhcurve);
						double H2 = material.findHPointInBHCurve(B2, bhcurve);
						// Differential permeability over a 1% drop in B, e.g. B1 = 0.4 T, B2 =
						// 0.396 T.
						mu = (B1-B2)/(H1 - H2); 

						// mu never goes below mu0.
						if (mu < 1.2566370614359173e-06) { 
							mu = 1.2566370614359173e-06;
						}

						if (checkForSat) { // checkForSat flag only set if we're in or near sat.  save computation
							if (mu > (mui/sat_mu_factor) && mu > 1.2566370614359173e-06) {
								// we were in saturation last interval
								double B = flux/section._effectiveArea; 
								if(b_max_available >= b_sat) { 
									// sat at max flux.
									if (flux + flux_step >= maxFlux) {// last point here
										//we'll assume we hit sat at this point and set it to a really low number
										mu = Math.max(1.2566370614359173e-06, 
												mui/sat_mu_factor); 
									}
									else if ( flux + 2*flux_step >= maxFlux ) { // next to last point
										// use the average of the current mu and the lowest mu
										mu = Math.min(mu, 
												0.5 * (mu + 
														Math.max(1.2566370614359173e-06, 
																mui/sat_mu_factor)));
									}
								} else if (B >= b_sat) { // not dealing with flux, but B (same thing but in T)
									// sat'd before maxflux... maybe by design
									if ( (flux + flux_step >= maxFlux) && ( (maxFlux - 
												b_max_available*section._effectiveArea) >= flux_step ))
									{
										mu = Math.max(1.2566370614359173e-06, 
												mui/sat_mu_factor);
									}
									else {
										mu = Math.min(mu,
												0.5 * (mu + 
														Math.max(1.2566370614359173e-06, 
																mui/sat_mu_factor)) );
									}
								} else { // not at end of data...
									// and use the average of the current mu and the lowest mu
									mu = Math.min(mu,
											0.5 * (mu + 
													Math.max(1.2566370614359173e-06, mui/sat_mu_factor))); 
								}
							} // if we're in sat after we've already been there once
						} // if checkForSat
						assert mu > 0;
					} else { 
						// not begin at mu=0 rather, use mu calculated from first non-zero B-H data point
						double flux_init = B_init * section._effectiveArea;
						if (flux_init > flux_step)
							flux_init = flux_step/2.0;
						double B1 = flux_init/section._effectiveArea; // set flux for the latest interval to flux
						double B2 = PRE_SAT_DETECT_FACTOR*B1; 
						double H1 = material.findHPointInBHCurve(B1, bhcurve);
						double H2 = material.findHPointInBHCurve(B2, bhcurve);
						mu = (B1-B2)/(H1 - H2); 
						assert mu > 0;
					}
				}

				// Sections are summed in series, so total reluctance, length and volume all scale
				// with length_factor.
				final double length_f = length_factor;
				// 1/Henries
				reluctance_from_b += length_f * section.getReluctance(mu);
				// sum for a_avg calc
				l_tot += length_f * section._pathLength;
				// sum for a_avg calc
				vol_sum += length_f *section._pathLength * section._effectiveArea;
				// shove in h-field value for  use mu_from_h_field calc... 
				last_h_fields.put(section, h_field);
			} // for each core section

			// add the reluctance calculated for this flux value to fluxReluctance	
			fluxReluctance.add( new double[]{ /*Wb*/ flux ,  /*1/H*/ reluctance_from_b} ); 
			// Length-weighted mean area. mu_ = l_tot / (R * a_avg) is the single permeability that
			// gives the same reluctance over the whole path.
			final double a_avg = vol_sum/l_tot;
			final double mu_ = 1.0 / reluctance_from_b/a_avg*l_tot;
			// H/m
			mu_avg.add(new double[]{ /*Wb*/ flux ,  /*H/m*/ mu_} );
		} // for each flux step
		// Fields are set only after the full sweep succeeds.
		this.fluxReluctance = fluxReluctance;
		this.mu_avg = mu_avg;
	}

	/**
	 * Each entry is {flux in Wb, reluctance in 1/H}, in increasing flux order. The stored list
	 * itself is returned.
	 */
	List<double[]> getfluxReluctance(){
		return fluxReluctance;
	}

	/**
	 * Each entry is {flux in Wb, effective permeability in H/m}.
	 */
	List<double[]> getMuAvg(){
		return mu_avg;
	}


	/**
	 * Solves mur = murCurve(B / (mu0 * mur)) for this section by the secant method. The result is
	 * absolute permeability in H/m.
	 */
	private double getMuFromMurHCurveSecantMethod(double flux,
			double murInit, 
			double[][] murCurve, 
			CoreMaterial material,
			CoreSection section) {
		// MAGIC NUMBERS
		final double MAGIC_NUMBER = .99; // MAGIC to get initial guess a bit off from current (flux) mu
		final double TOLERANCE = 0.02; // relative tolerance for convergence
		final int MAX_ITERATIONS = 35; // max number of iterations, to prevent endless looping

		double muNew;
		double mur = murInit;
		double diff;
		double diffPrev = 0; 
		// A second start point 1% below the guess lets the first secant slope be formed.
		double murPrev = MAGIC_NUMBER * murInit; 
		double murH; 
		int iterations = 0;

		for (boolean converged = false; !converged; ++iterations) {
			final double H =  (flux/section._effectiveArea) / (1.2566370614359173e-06*mur);
			murH = material.findMurPointInMurHCurve(H, murCurve);
			// absolute difference
			diff = mur - murH;

			// Relative permeability below 1 is treated as deep saturation. mur is lowered 1% per
			// pass toward 1.01 rather than following the curve.
			if (murH < 1) { 
				// section is in deep sat, if we got here. so we look for max mur that would not be
				// too much in sat. 
				// an arbitrary number near 1... 1.1 is an answer that will probably not be ridiculous
				muNew = 1.1;
				if (mur >= 1.01/MAGIC_NUMBER) {
					// so we'll start at (or around) 1.01 IF CALCULATED mur is near 1.01
					// initially murTarget may be much larger than 1.010101 and this is OK
					// this less-than-1 murH is quite kludgy, so only use this final config if we have to
					mur = MAGIC_NUMBER * mur;
				} else {
					mur = 1.01;
				}
				if (iterations > MAX_ITERATIONS) {
					if (mur < 1) 
						mur = 1.0;
					break; // get outta here!
				}
			} else { // normal (not deep sat) behavior
				double absError1 = Math.abs(diff)/Math.abs(mur);
				double absError2 = Math.abs(diff)/Math.abs(murH);
				// Accepted when the difference is within 2% of either mur or the curve value.
				if ( (absError1  <= TOLERANCE) || (absError2  <= TOLERANCE) ) { 
					converged = true;
					muNew = murH;	
				} else { // we're not converged 
					// With no previous difference yet, the first pass takes the curve value
					// directly.
					if ( iterations == 0 ) muNew = murH; // fake a guess					
					else {
						// Note that we'll stop looping if this doesn't find a solution
						if (iterations > MAX_ITERATIONS) {
							if (murH >= 1)
								mur = murH;	
							break; // get outta here
						}
						// secant step. muNew closer to the root than mur is
						muNew = mur - diff  * ( (mur - murPrev) / (diff - diffPrev) );
						// A negative secant result is mirrored to positive.
						if (muNew <  0.0) muNew = -1.0 * muNew;
						if ( (muNew < 1) || Double.isInfinite(muNew) ) { // this murH is deep in sat, not worth messing with
							if (muNew < 1) {
								muNew = 1.1;//just an arbitrary number near 1...
								if (mur >= 1.01/MAGIC_NUMBER) { // try and get mu as high as possible, deep in (non-complete) sat
									mur = MAGIC_NUMBER * mur;
								} else {
									mur = 1.01;//just an arbitrary number near 1...
								}
							} else { // presumably muNew is infinite.  for now, we'll use the original mu to try and limp on
								if (mur >= 1.01/MAGIC_NUMBER) {
									muNew = mur;
									mur = MAGIC_NUMBER * mur;
								} else {
									muNew = 1.1;
									mur = 1.01;
								}
							}
						} // calculated mu (based on target B) is crazy
					} // end non-first iteration case
				} // converged
			} // normal (not deep sat) behavior
			murPrev = mur;
			mur = muNew;
			diffPrev = diff;
		} // end iteration loop
		return mur * 1.2566370614359173e-06;
	}
	
}
