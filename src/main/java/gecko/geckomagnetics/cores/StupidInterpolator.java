/*
 * Piecewise-linear lookup over a table of x and y points, clamped to the first and last y outside
 * the x range. The second factory turns a two-column curve table into these arrays, optionally
 * putting an origin point first. The constructor checks lengths and order. value() then either
 * clamps or calls interpolate(), which scans for the interval that holds x.
 */
package gecko.geckomagnetics.cores;

import java.util.logging.Logger;

import org.apache.commons.math3.exception.DimensionMismatchException;
import org.apache.commons.math3.exception.NumberIsTooSmallException;

public class StupidInterpolator  
{
  private static final Logger LOGGER = Logger.getLogger(StupidInterpolator.class.getName());
  
  private final int numPoints;
  private final double minX;
  private final double maxX;
  private final double minY;
  private final double maxY;
  private final double[] xvals;
  private final double[] yvals;

  public static StupidInterpolator create(final double[] x, final double[] y) {
      return new StupidInterpolator(x, y);
  }
  
  /**
   * With zeroEntry, rows whose first column is negative are skipped and their slots stay 0.0, and
   * slot 0 holds the origin; for example rows {-1,-2},{1,3} give x {0,0,1} and y {0,0,3}.
   */
  static StupidInterpolator create(final double[][] bhcurve, final boolean zeroEntry) {
		final int length = bhcurve.length;
		//convert bhcurve to extended vectors required for StupidInterpolator
		final int offset;
		if (zeroEntry) {
			offset = 1;
		}
		else {
			offset = 0;
		}
		final double[] x = new double[length + offset];
		final double[] y = new double[length + offset];

		for (int i=0; i<length; i++) {		
			if ( !(zeroEntry & (bhcurve[i][0] < 0.0))  ) {
				x[i+offset] = bhcurve[i][0];
				y[i+offset] = bhcurve[i][1];
			}
		}
	  
	if (zeroEntry) {
		x[0] = 0.0;
		y[0] = 0.0;
	}
	  
	return create(x, y);
  }
  
  private StupidInterpolator(final double[] x, final double[] y)  
  {
   	System.out.println("StupidInterpolator constructor");

    if (x.length != y.length)
    {
    	System.out.println("exception 1");
      throw new DimensionMismatchException(y.length, x.length);
    }
    if (x.length < 2)
    {
    	System.out.println("exception 2");
      throw new NumberIsTooSmallException(x.length, 2, true);
    }
    
    // Only a warning is logged at the first decrease, so unsorted x still builds an interpolator.
    checkMonotony(x);
    System.out.println("monotony check done");

    numPoints = x.length;
    minX = x[0];
    maxX = x[numPoints-1];
    minY = y[0];
    maxY = y[numPoints-1];
    
    // The caller's arrays are kept by reference, so later writes to them change the results.
    xvals = x;
    yvals = y;
    
    System.out.println("StupidInterpolator constructor done");

  }
  
  /**
   * No extrapolation is done: any x above maxX returns the y of the last point.
   */
  public double value(final double x)
  {
    if (x > maxX)
    {
      return maxY;
    }
    else if (x < minX)
    {
      return minY;
    }
    else
    {
      return interpolate(x);
    }
  }
  
  private static void checkMonotony(final double[] x)
  {
	  
    for (int i = 1; i < x.length; i++)
    {
    	System.out.println("checkMonotony loop");
      if (x[i] < x[i - 1])
      {
    	  System.out.println("non-monotonic data warning");
    	  LOGGER.warning("Non monotonic data but you're grown up and I assume this is on purpose");
    	  break;
      }
    }
  }
  
  private double interpolate(final double x)
  {
    // For table x {0,1,2}, y {0,10,30} and x=1.5, the first i with xvals[i] > x - tol is 2, both
    // weights are 0.5, and the result is 20.
    final double tol = 1.0E-6 * maxX;
    double weightnext;
    double weightprev;
    double deltax;
    for (int i = 1; i < numPoints; i++)
    {
      if (xvals[i] > x - tol)
      {
        deltax = xvals[i] - xvals[i-1];
        if (deltax > 0.0)
        {
          weightnext = (x - xvals[i-1]) / deltax;
          weightprev = (xvals[i] - x) / deltax;
        }
        else
        {
          weightnext = 0.0;
          weightprev = 1.0;
        }
        return weightprev*yvals[i-1] + weightnext*yvals[i];
      }
    }
    //This is dodgy and should never happen!
    throw new IllegalStateException("Well...");
  }
}
