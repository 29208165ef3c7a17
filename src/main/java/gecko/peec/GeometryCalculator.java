/*
 * Static geometric tests on javafx Point3D values with no shared state. Projects a point onto the
 * line through two points, tests whether a point lies between two endpoints, and tests containment
 * in a four-corner rectangle and an eight-corner solid. The rectangle test passes the projections
 * from projectPointOnLinePoint to isPointInsideLineWithTwoPoints. The solid test compares sums of
 * volumeTetraeder results.
 */
package gecko.peec;

import javafx.geometry.Point3D;

public class GeometryCalculator {
	
	public enum VolumeAreaIntersectionResult {NO_INTERSECTION, CONTAINED, INTERSECTING};
	
	/**
	 * Corners are paired so that 0-1 and 2-3 form one pair of opposite edges and 0-2 and 1-3 the
	 * other. The point counts as inside when its projection falls strictly within an edge of each
	 * pair.
	 */
	public static boolean isPointInsideRectangle(Point3D cornerPoints[], Point3D testPoint)
	{	
		// Each entry is the foot of the perpendicular from testPoint to the infinite line through
		// one edge, so it always lies on that line.
		Point3D projections[] = new Point3D[4];
		projections[0] = projectPointOnLinePoint(cornerPoints[0], cornerPoints[1], testPoint);
		projections[1] = projectPointOnLinePoint(cornerPoints[0], cornerPoints[2], testPoint);
		projections[2] = projectPointOnLinePoint(cornerPoints[2], cornerPoints[3], testPoint);
		projections[3] = projectPointOnLinePoint(cornerPoints[1], cornerPoints[3], testPoint);

		// First pair of opposite edges; a hit here still needs a hit on an edge of the 0-2 / 1-3
		// pair.
		if(isPointInsideLineWithTwoPoints(cornerPoints[0], cornerPoints[1], projections[0]) ||
			isPointInsideLineWithTwoPoints(cornerPoints[2], cornerPoints[3], projections[2]))
		{
			if(isPointInsideLineWithTwoPoints(cornerPoints[0], cornerPoints[2], projections[1]))
				return true;
			if(isPointInsideLineWithTwoPoints(cornerPoints[1], cornerPoints[3], projections[3]))
				return true;
		}
		
		
		// Tests the same two edge pairs starting from the 0-2 / 1-3 side.
		if(isPointInsideLineWithTwoPoints(cornerPoints[0], cornerPoints[2], projections[1]) ||
			isPointInsideLineWithTwoPoints(cornerPoints[1], cornerPoints[3], projections[3]))
		{
			if(isPointInsideLineWithTwoPoints(cornerPoints[0], cornerPoints[1], projections[0]))
				return true;
			if(isPointInsideLineWithTwoPoints(cornerPoints[2], cornerPoints[3], projections[2]))
				return true;
		}
		
		return false;
	}
	
	/**
	 * For a point on the line this is a strict segment test: at p1 the distance to p2 equals
	 * lineLength, so endpoints give false. For a point off the line, the true region is the lens
	 * where both distances are shorter than the segment.
	 */
	public static boolean isPointInsideLineWithTwoPoints(Point3D p2, Point3D p1, Point3D testPoint)
	{
		double lineLength = p2.distance(p1);
		
		double dist1 = testPoint.distance(p1);
		double dist2 = testPoint.distance(p2);
		
		if(dist1 < lineLength && dist2 < lineLength)
			return true;
		return false;
	}

	/**
	 * Returns the line parameter t of q's projection, with t = 0 at p1 and t = 1 at p2. If p1
	 * equals p2, both numerator and divisor are zero and the result is NaN.
	 */
	public static double projectPointOnLine(Point3D p2, Point3D p1, Point3D q)
	{
		Point3D d = p2.subtract(p1);
		Point3D v = p1.subtract(q);
		
		// Example: p1 = (0,0,0), p2 = (2,0,0), q = (1,5,0) gives d = (2,0,0) and t = (2 - 0) / 4 =
		// 0.5.
		return (q.dotProduct(d) - p1.dotProduct(d))
				/
				d.dotProduct(d);
	}
	
	public static Point3D projectPointOnLinePoint(Point3D p2, Point3D p1, Point3D q)
	{
		Point3D d = p2.subtract(p1);
		Point3D v = p1.subtract(q);
		
		double scaleFactor = (q.dotProduct(d) - p1.dotProduct(d))
				/
				d.dotProduct(d);
		// Same parameter as projectPointOnLine, turned into a point. With the example above it
		// gives (1,0,0).
		return p1.add(d.multiply(scaleFactor));
	}
	
	/**
	 * Only the first four entries are used, and the result is never negative, whatever the vertex
	 * order.
	 */
	public static double volumeTetraeder(Point3D p[])
	{
		assert p != null;
		assert p.length >= 4;
		
		double returnValue;
        
        double matrix[][] = new double[3][3];
        
        // Row i holds the edge vector from vertex i+1 to vertex 0.
        for(int i=0; i<3; i++)
        {
            matrix[i][0] = p[0].getX() - p[i+1].getX();
            matrix[i][1] = p[0].getY() - p[i+1].getY();
            matrix[i][2] = p[0].getZ() - p[i+1].getZ();
        }
        
        double s1 = matrix[0][0] * matrix[1][1] * matrix[2][2];
        double s2 = matrix[0][1] * matrix[1][2] * matrix[2][0];
        double s3 = matrix[0][2] * matrix[1][0] * matrix[2][1];
        double s4 = matrix[0][2] * matrix[1][1] * matrix[2][0];
        double s5 = matrix[0][0] * matrix[2][1] * matrix[1][2];
        double s6 = matrix[2][2] * matrix[1][0] * matrix[0][1];
        
        // Sarrus expansion of the 3x3 determinant. Example: vertices at the origin and the three
        // unit points give the matrix minus identity, determinant -1 and volume 1/6.
        returnValue = s1 + s2 + s3 - s4 - s5 - s6;
        
        returnValue = Math.abs(returnValue / 6.);

		return returnValue;
	}
	
	//check if points defining a polygon contain (!) a given point
	public static boolean isPointInsidePolygon(Point3D cornerPoints[], Point3D testPoint)
	{	
		//the polygon is devided into tetraeders by finding a "centre" vertex
        Point3D centerPoint = Point3D.ZERO;
                
        // Needs at least eight points, since indices 0 to 7 are read below. The centre is their
        // average.
        for(Point3D tmp : cornerPoints)
            centerPoint = centerPoint.add(tmp);
        centerPoint = centerPoint.multiply(1.f/(float)cornerPoints.length);
          
		// Twelve triangles, two per side, are each joined to the centre to form tetrahedra that
		// fill the solid when the triangles close the surface of a convex body.
		double regularVolume = 0d;
		
        // left side
        regularVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{centerPoint, cornerPoints[0], cornerPoints[4], cornerPoints[2]});
        regularVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{centerPoint, cornerPoints[2], cornerPoints[4], cornerPoints[6]});
        
        // front side
        regularVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{centerPoint, cornerPoints[5], cornerPoints[6], cornerPoints[7]});
        regularVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{centerPoint, cornerPoints[4], cornerPoints[5], cornerPoints[6]});
        
        // right side
        regularVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{centerPoint, cornerPoints[2], cornerPoints[6], cornerPoints[7]});
        regularVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{centerPoint, cornerPoints[2], cornerPoints[7], cornerPoints[3]});
        
        // rear side
        regularVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{centerPoint, cornerPoints[0], cornerPoints[4], cornerPoints[5]});
        regularVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{centerPoint, cornerPoints[0], cornerPoints[5], cornerPoints[1]});
        
        // bottom
        regularVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{centerPoint, cornerPoints[0], cornerPoints[1], cornerPoints[2]});
        regularVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{centerPoint, cornerPoints[1], cornerPoints[2], cornerPoints[3]});
        
        // top
        regularVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{centerPoint, cornerPoints[1], cornerPoints[3], cornerPoints[5]});
        regularVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{centerPoint, cornerPoints[3], cornerPoints[5], cornerPoints[7]});
        
		// Same triangles joined to the test point. For a point inside such a body the sum matches
		// regularVolume; outside it grows, because the tetrahedra overlap.
		double testVolume = 0d;
		
        // left side
        testVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{testPoint, cornerPoints[0], cornerPoints[4], cornerPoints[2]});
        testVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{testPoint, cornerPoints[2], cornerPoints[4], cornerPoints[6]});
        
        // front side
        testVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{testPoint, cornerPoints[5], cornerPoints[6], cornerPoints[7]});
        testVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{testPoint, cornerPoints[4], cornerPoints[5], cornerPoints[6]});
        
        // right side
        testVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{testPoint, cornerPoints[2], cornerPoints[6], cornerPoints[7]});
        testVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{testPoint, cornerPoints[2], cornerPoints[7], cornerPoints[3]});
        
        // rear side
        testVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{testPoint, cornerPoints[0], cornerPoints[4], cornerPoints[5]});
        testVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{testPoint, cornerPoints[0], cornerPoints[5], cornerPoints[1]});
        
        // bottom
        testVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{testPoint, cornerPoints[0], cornerPoints[1], cornerPoints[2]});
        testVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{testPoint, cornerPoints[1], cornerPoints[2], cornerPoints[3]});
        
        // top
        testVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{testPoint, cornerPoints[1], cornerPoints[3], cornerPoints[5]});
        testVolume+=GeometryCalculator.volumeTetraeder(new Point3D[]{testPoint, cornerPoints[3], cornerPoints[5], cornerPoints[7]});
        
        
        assert(regularVolume == regularVolume);
        assert(regularVolume > 0) : regularVolume;
        assert(testVolume == testVolume);
        assert(testVolume > 0);
        
        // The factor 1.0001 allows a relative rounding error of one part in ten thousand. Points
        // on the surface therefore count as inside.
        if(regularVolume*1.0001 < testVolume)
		return false;
		
		return true;
	}

}
