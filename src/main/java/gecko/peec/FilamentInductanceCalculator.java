package gecko.peec;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.geometry.Point3D;

public class FilamentInductanceCalculator implements Serializable
{
	
	public static final long serialVersionUID = 283721727383L;

	/**
	 * function to calculate the partial inductance between two filaments
	 * all units are the SI Unit of length, e.g. meters
	 * return values are with the sign as of the direction between the wires
	 * 
	 * @param ll
	 * @param lm
	 * @param d
	 * @param delta
	 * @return
	 */
	public static double LpFilFil( double ll, double lm, double d, double delta )
	{
		// x == x is false only for NaN, so these reject NaN inputs when assertions are enabled.
		assert ll == ll;
		assert lm == lm;
		assert d == d;
		assert delta == delta;
		
		// These use the caller's delta before the d ≈ 0 branch rewrites it. Only the general
		// branch reads them.
		double alpha = ll + lm + delta;
		double beta = ll + delta;
		double gamma = lm + delta;
		double returnValue;

		// virtually zero shifting may lead to divide by 0
		if ( Math.abs( d ) < 1E-06d )
		{
			// different cases DO exist here and have to be distinguished
			// if delta is positive, a standard formula is good
			// if delta is negative, the sign of (m + delta) and (l+delta) might
			// be different
			delta += ll + lm;
			// delta now holds |ll + lm + delta| and is never negative.
			delta = Math.abs( delta );
			//filaments are almost coplanar, lead to logarithmic singularity
			if ( Math.abs( delta ) < 1E-10d )
			{
				// Limit for collinear filaments touching end to end. It needs ll > 0 and lm > 0,
				// else a log of infinity or 0 · ∞ gives NaN. Example with ll = lm = 1: 1E-09 · 2
				// ln 2 ≈ 1.386E-09.
				returnValue = 1E-09 * (ll * Math.log( (ll + lm) / ll ) + lm * Math.log( (ll + lm) / lm ));
				assert returnValue == returnValue;
				return returnValue;
			}
			//small values of delta can lead to undefined Logarithms
			if ( delta <= 0d )
			{
				Logger.getLogger( FilamentInductanceCalculator.class.getName() ).
							log( Level.SEVERE, "some sign is negative, log(<0)!\n" + "l: " + ll + " m: " + lm + " delta: " + delta );
			}
			returnValue = 1E-09 * ((ll + lm + delta) * Math.log( ll + lm + delta ) - (ll + delta)
						* Math.log( ll + delta ) - (lm + delta) * Math.log( lm + delta ) + delta * Math.log( delta ));
		}
		else
		{
			//use general definition
			returnValue = 1E-09 * (alpha * MathFunctions.asinh( alpha / d ) - beta * MathFunctions.asinh( beta / d )
						- gamma
						* MathFunctions.asinh( gamma / d ) + delta * MathFunctions.asinh( delta / d )
						- Math.sqrt( alpha * alpha + d * d ) + Math.sqrt( beta * beta + d * d )
						+ Math.sqrt( gamma * gamma + d * d ) - Math.sqrt( delta * delta + d * d ));
		}
		assert returnValue == returnValue;
		return returnValue;
	}

	/**
	 * Function to calculate the mutual inductance ONLY between two straight
	 * filaments in 3D coordinates
	 * 
	 * @param P1
	 * @param P2
	 * @param Q1
	 * @param Q2
	 * @return
	 */
	public static double lMutualFilament( Point3D P1, Point3D P2, Point3D Q1, Point3D Q2 )
	{
		// 0.0099 is the angle tolerance in radians. It also serves as the mu/nu cut-off below.
		return lMutualFilament( P1, P2, Q1, Q2, 0.0099 );
	}

	/**
	 * Function to calculate the mutual inductance ONLY between two straight
	 * filaments in 3D coordinates
	 * 
	 * @param P1
	 * @param P2
	 * @param Q1
	 * @param Q2
	 * @return
	 */
	public static double lMutualFilament( Point3D P1, Point3D P2, Point3D Q1, Point3D Q2, double SMALLEPSILON )
	{
		//Neumann formula

		//first, some used variables are calculated
		double retValue = 0d;
		Point3D dir1 = P1.subtract( P2 ).normalize();
		Point3D dir2 = Q1.subtract( Q2 ).normalize();
		//error elimination (precision issue)
		boolean isParallel = (Math.abs( dir1.dotProduct( dir2 ) - 1 )) < .0005;
		//determine length of both filaments
		double l = P1.distance( P2 );
		double m = Q1.distance( Q2 );
		double lsq = l * l;
		double msq = m * m;
		//determine absolute distances between both endpoints of opposite filaments
		double R1 = P1.distance( Q1 );
		double R2 = P1.distance( Q2 );
		double R3 = P2.distance( Q2 );
		double R4 = P2.distance( Q1 );
		//determine square distances of above
		double R1sq = R1 * R1;
		double R2sq = R2 * R2;
		double R3sq = R3 * R3;
		double R4sq = R4 * R4;
		// determine the most important factorial
		double alphasquare = R4sq - R3sq + R2sq - R1sq;

		//if both e filaments collapse in one point, there is no mutual inductance between them
		if ( Math.abs( R1 ) < 1E-10 && Math.abs( R3 ) < 1E-10 )
		{
			// Reached when P1 meets Q1 and P2 meets Q2 within 1E-10, i.e. the two filaments
			// coincide with the same direction.
			return 0d;
		}
		// alphasquare equals 2 (P2−P1)·(Q2−Q1) = 2 l m cos ε. So 4 l² m² − alphasquare² = 4 l² m²
		// sin² ε, which vanishes for parallel filaments. The guards skip that zero and leave mu
		// and nu at 0.
		double mu = 0d;

		//workaround for zero divide errors with length calculation 
		if ( Math.abs( 4 * lsq * msq - MathFunctions.sqr( alphasquare ) ) > 1E-15 )
		{
			mu = (l * (2d * msq * (R2sq - R3sq - lsq) + alphasquare * (R4sq - R3sq - msq)) / ((4d * lsq * msq - MathFunctions
						.sqr( alphasquare ))));
		}
		double nu = 0d;

		//workaround for zero divide errors with length calculation 
		if ( Math.abs( 4 * lsq * msq - MathFunctions.sqr( alphasquare ) ) > 1E-15 )
		{
			nu = (m * (2d * lsq * (R4sq - R3sq - msq) + alphasquare * (R2sq - R3sq - lsq)) / ((4d * lsq * msq - MathFunctions
						.sqr( alphasquare ))));
		}
		//determine the angle between both filaments
		//error elimination (precision issue)
		double cosepsilon = alphasquare / (2d * l * m);
		double epsilon = 0d;
		// Rounding can push cosepsilon just outside [-1, 1], where Math.acos returns NaN. After
		// clamping to 1, the else branch still runs, and acos(1) gives 0.
		if ( cosepsilon > 1d )
		{
			//this is OK for parallel filaments outside of length
			cosepsilon = 1d;
			epsilon = 0d;
		}
		if ( cosepsilon < -1d )
		{
			cosepsilon = -1d;
			epsilon = Math.PI;
		}
		else
		{
			epsilon = Math.acos( cosepsilon );
		}
		if ( Math.abs( epsilon ) < SMALLEPSILON || (Math.abs( epsilon - Math.PI ) < SMALLEPSILON) )
		{
			// (R2sq − R3sq − lsq)/(2l) is Q2's axial coordinate from P2 along P1→P2. So d is Q2's
			// distance from that line, i.e. the spacing of the parallel lines. A slightly negative
			// radicand gives NaN, which is reset below.
			double d = Math.sqrt( R3sq - (R2sq - R3sq - lsq) * (R2sq - R3sq - lsq) / (4d * lsq) );
			// error elimination of calculation inaccuracies
			if ( d != d )
			{
				d = 0d;
			}
			// The farthest endpoint pair spans the whole arrangement axially, and delta is minus
			// that span. The value −m remains only if no comparison holds, e.g. with a NaN
			// distance. Tied maxima give the same value.
			double delta = -m;
			// Example: P1=(0,0,0), P2=(1,0,0), Q1=(1,0,0), Q2=(2,0,0). Here R2 = 2 is largest, d =
			// 0 and delta = −2. LpFilFil turns this into |−2+1+1| = 0, the touching case, giving ≈
			// 1.386E-09.
			if ( R1 >= R2 && R1 >= R3 && R1 >= R4 )
			{
				delta = -Math.sqrt( R1sq - d * d );
			}
			if ( R2 >= R1 && R2 >= R3 && R2 >= R4 )
			{
				delta = -Math.sqrt( R2sq - d * d );
			}
			if ( R3 >= R1 && R3 >= R2 && R3 >= R4 )
			{
				delta = -Math.sqrt( R3sq - d * d );
			}
			if ( R4 >= R1 && R4 >= R2 && R4 >= R3 )
			{
				delta = -Math.sqrt( R4sq - d * d );
			}

			//now, all variables should be enough to determine the mutual inductance between the lines
			retValue = LpFilFil( l, m, d, delta );
			//antiparallel filaments couple negatively
			if ( epsilon > Math.PI / 2d )
			{
				retValue = -retValue;
			}

			if ( retValue != retValue )
			{
				return 0d;
			}
			return retValue;
		}
		if ( Math.abs( epsilon - Math.PI / 2d ) < SMALLEPSILON )
		{
			// The Neumann integrand carries cos ε, so near-perpendicular filaments are taken as
			// uncoupled.
			return 0d;
		}
		
		//the lines are not parallel, so more calculation is needed
		double squaresinepsilon = 1 - cosepsilon * cosepsilon;
		// Here epsilon is at least SMALLEPSILON away from 0 and π, so sinepsilon > 0 and the
		// divisions by it stay finite.
		double sinepsilon = Math.sin( epsilon );

		//calculate factors
		// error elimination of calculation inaccuracies
		double dsquare = R3sq - mu * mu - nu * nu + 2 * mu * nu * cosepsilon;
		double d;
		if ( dsquare <= 0d )
		{
			d = 0d;
		}
		else
		{
			d = Math.sqrt( dsquare );
		}
		double dsquarecosEpsilon = dsquare * cosepsilon;

		//the "omega" term is only evaluated when all distances are non-zero
		double omega = 0d;
		// Skipped when d or an endpoint distance is 0, since an atan argument would become 0/0.
		// The term enters only as omega · d, so at d = 0 it contributes nothing anyway.
		if ( d * R1 > 0.d && d * R2 > 0.d && d * R3 > 0.d
					&& d * R4 > 0.d )
		{
			omega = Math
						.atan( (dsquarecosEpsilon + (mu + l) * (nu + m) * squaresinepsilon)
									/ (d * R1 * sinepsilon) )
						- Math.atan( (dsquarecosEpsilon + (mu + l) * nu
									* squaresinepsilon)
									/ (d * R2 * sinepsilon) )
						+ Math.atan( (dsquarecosEpsilon + mu * nu
									* squaresinepsilon)
									/ (d * R3 * sinepsilon) )
						- Math.atan( (dsquarecosEpsilon + mu
									* (nu + m) * squaresinepsilon)
									/ (d * R4 * sinepsilon) );
		}
		double atanh1 = 0d, atanh2 = 0d, atanh3 = 0d, atanh4 = 0d;
		// By the triangle inequality m ≤ R1 + R2, with equality when P1 lies on segment Q1Q2,
		// where atanh(1) is infinite. Each atanh is skipped when its coefficient ((mu+l), (nu+m),
		// mu or nu) is near zero, because the product then vanishes.
		if ( Math.abs( (mu + l) / l ) > SMALLEPSILON )
		{
			atanh1 = MathFunctions.atanh( m / (R1 + R2) );
		}
		if ( Math.abs( (nu + m) / m ) > SMALLEPSILON )
		{
			atanh2 = MathFunctions.atanh( l / (R1 + R4) );
		}

		if ( Math.abs( mu ) > SMALLEPSILON )
		{
			atanh3 = MathFunctions.atanh( m / (R3 + R4) );
		}
		if ( Math.abs( nu ) > SMALLEPSILON )
		{
			atanh4 = MathFunctions.atanh( l / (R2 + R3) );
		}

		//constructing the return value
		retValue = 1E-09
					* cosepsilon
					* ((2d * ((mu + l) * atanh1 + (nu + m) * atanh2 - (mu
								* atanh3) - (nu * atanh4))) - ((omega * d) / sinepsilon));

		//error elimination
		if ( Math.abs( retValue ) > 10000000000d || retValue != retValue )
		{
			// Magnitudes above 1E10, or NaN, fail here only under -ea. Otherwise the pair is
			// treated as uncoupled.
			assert false : retValue + " " + P1 + " " + P2;
			retValue = 0d;
		}
		return retValue;
	}

	/**
	 * Function to calculate the mutual inductance between two filaments
	 *
	 * @param lk
	 * @param lm
	 * @param Dx
	 * @param Dy
	 * @param Dz
	 * @return
	 */
	@Deprecated
	public static double LpFilFil( double lk, double lm, double Dx, double Dy, double Dz )
	{
		// Lengths and the axial offset are normalized by lm, so lm = 0 yields NaN.
		double v = lk / lm;
		double p = Dz / lm;
		double g1 = p - 1;
		double g2 = p + v - 1;
		double g3 = p + v;
		double g4 = p;
		double rsqr = (Dx * Dx + Dy * Dy) / (lm * lm);
		double lpff = 0d;
		double grt = 0d;
		grt = Math.sqrt( g1 * g1 + rsqr );
		// When g ≤ 0 and rsqr = 0, g + grt is exactly 0. EPSILON keeps the log argument positive,
		// so log never returns −∞.
		lpff += g1 * Math.log( g1 + grt + Constants.EPSILON ) - grt;
		grt = Math.sqrt( g2 * g2 + rsqr );
		lpff -= g2 * Math.log( g2 + grt + Constants.EPSILON ) - grt;
		grt = Math.sqrt( g3 * g3 + rsqr );
		lpff += g3 * Math.log( g3 + grt + Constants.EPSILON ) - grt;
		grt = Math.sqrt( g4 * g4 + rsqr );
		lpff -= g4 * Math.log( g4 + grt + Constants.EPSILON ) - grt;
		double returnValue = 1E-09 * lm * lpff;
		if(returnValue!=returnValue){System.out.println("ERROR");}
		assert returnValue == returnValue;
		
		return returnValue;
	}
	
	/**
	 * Function to calculate the scaled magnitude of the partial inductance
	 * between two filaments, divided by the product of their lengths
	 * 
	 * @param ll
	 * @param lm
	 * @param d
	 * @param delta
	 * @return
	 */
	public static double pFilFil( double ll, double lm, double d, double delta )
	{
		// The result is never negative. An ll or lm of zero divides by zero.
		return Math.abs( 8.9899E20 * LpFilFil( ll, lm, d, delta )
					/ (ll * lm) );
	}

}
