package gecko.geckomagnetics.mdm.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.geometry.Point3D;

// A single hexahedral block of permeable material/air; note that this is called a block in contrast to turns etc. which are
// called turns... this is to avoid confusion when one of the types conq in the other...

public class PermBlock
    {

    // The block type:
    @JsonProperty("type")
    private CoreBlockType _type;

    // The corner points defining the extremities of the block:
    @JsonProperty("cornerPoints")
    // The raw values
    public List<ModelPoint> _cornerPoints;

    // The corner points defining the extremities of the block:
    @JsonIgnore
    // a new list with special interpretation of type Point3D
    public Point3D[] _newCornerPoints;
    @JsonIgnore
    // the center point in the sense of symmetry (mirroring and rotating)
    public Point3D _centerPoint;
    
    @JsonProperty("centrePoint")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public CentrePoint _centrePoint;
    
    @JsonProperty("permeability")
    public double _permeability;

    // Not serialized; if this is true, this block is a cylinder along the Y axis.
    @JsonIgnore
    public boolean _isYCylinder;

    // Only serialized if the block is a Y-Cylindrical block; see _isYCylinder
    @JsonProperty("yCylinderRadius")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Float _yCylinderRadius = null;
    
    // Required by the mapper..
    public PermBlock()
        {
        }

    public PermBlock(CoreBlockType type, double permeability, List<ModelPoint> cornerPoints, boolean isYCylinder)
        {
        // Each corner point is told its owning block before the list is wrapped, so the points
        // passed in are changed, not copied.
        for (ModelPoint pt : cornerPoints)
            {
            pt.setParent(this);
            }
        
        // This is a read-only view of the caller's list: this block cannot change it, but later
        // changes by the caller still show through.
        _cornerPoints = Collections.unmodifiableList(cornerPoints);
        _permeability = permeability;
        
        // Must run after _cornerPoints is set, because it fills the _newCornerPoints cache. A bad
        // point order throws a RuntimeException. More than eight points fails with an index error,
        // and fewer leaves null corners.
        parityTest();

        _isYCylinder = isYCylinder;
        // Relies on parityTest having filled _newCornerPoints, since findYCylinderRadius iterates
        // that array directly.
        if (_isYCylinder)
            {
            _centrePoint = new CentrePoint(getCenterPoint());
            _yCylinderRadius = findYCylinderRadius();
            }
        
        _type = type;
        }

    @JsonProperty("centrePoint")
    public CentrePoint getCentrePoint()
        {
        return _centrePoint;
        }
    
    @JsonProperty("centrePoint")
    public void setCentrePoint(CentrePoint point)
        {
        _centrePoint = point;
        }
    
    @JsonProperty("cornerPoints")
    public List<ModelPoint> getCornerPoints()
        {
        return _cornerPoints;
        }

    @JsonProperty("cornerPoints")
    public void setCornerPoints(List<ModelPoint> points)
        {
        _cornerPoints = points;
        }

    @JsonProperty("permeability")
    public double getPermeability()
        {
        return _permeability;
        }
    
    @JsonProperty("permeability")
    public void setPermeability(double mu)
        {
        _permeability = mu;
        }

    @JsonProperty("type")
    public CoreBlockType getType()
        {
        return _type;
        }
    
    @JsonProperty("type")
    public void setType(CoreBlockType type)
        {
        _type = type;
        }
    
    // The center point of the block:
    @JsonIgnore
    public Point3D getCenterPoint()
        {
        // Computed on the first call and cached in _centerPoint for every later call.
        if (_centerPoint == null)
            {
            // Calculated by averaging the eight corner points of the block, one kind of taking the center of
            // gravity with equal weights:
            Point3D centerPoint;
            
            centerPoint = new Point3D(0, 0, 0);

            for (ModelPoint pt : _cornerPoints)
                {
                int i = _cornerPoints.indexOf(pt);

                // The weight 0.125 is 1/8 and assumes exactly eight corners. For example, four
                // corners at x=0 and four at x=2 give a centre x of 1.
                centerPoint = centerPoint.add(getNewCornerPoint(i).multiply(0.125));
                }            

            _centerPoint = centerPoint;
            }

        return _centerPoint;
        }

    /**
     * Requires _newCornerPoints to be filled already; otherwise the loop meets a null array.
     */
    final float findYCylinderRadius() {
        // the radius is taken from the first corner point; all other corner points are checked to give
        // nearly the same radius, i.e. to form the appropriate shape:
        
        double radius = 0;
        
        for (Point3D pt : _newCornerPoints)
            {
            double xDifference = getCenterPoint().getX() - pt.getX();
            double zDifference = getCenterPoint().getZ() - pt.getZ();
            // The XZ distance is divided by sqrt(2), so a corner at offset (1, ·, 1) from the
            // centre gives radius 1, the half side of the square.
            double newRadius = Math.sqrt((xDifference * xDifference) + (zDifference * zDifference)) / Math.sqrt(2.0f);
            
            // A radius of zero means "not yet set", so a corner lying on the axis lets the next
            // corner become the reference.
            if (radius == 0)
                radius = newRadius;
            else
                {
                // A relative spread above 1% throws. Radii 1.0 and 1.02 give 0.0099 and pass; 1.0
                // and 1.03 give 0.0148 and throw.
                if (Math.abs((newRadius - radius)/(newRadius + radius)) > 0.01)
                    throw new RuntimeException(
                                               "Block coordinates don't form a quadratic Shape in Y-dimension for building a cylinder.");
                }
            }
        
        return (float)radius;
        }

    @JsonIgnore
    public Point3D getNewCornerPoint(int i)
        {
        if (_newCornerPoints == null)
            {
            // Exactly eight slots. The array is built once and not rebuilt when setCornerPoints
            // replaces the list.
            _newCornerPoints = new Point3D[8];
            
            for (ModelPoint pt : _cornerPoints)
                {
                int idx = _cornerPoints.indexOf(pt);

                _newCornerPoints[idx] = new Point3D(pt._posX, pt._posY, pt._posZ);
                }        
            }
        
        return _newCornerPoints[i];
        }
    
    // verify that for each corner of this block, the three edges starting there, in the given order,
    // are "positively" oriented, i.e. their spatial product is not negative; this ensures some sanity with
    // the order of the points in the cornerPoint array...
    final void parityTest()
        {
        // Corner n's neighbours differ from it in one bit of the index, that is 1, 2 and 4. For
        // corner 0 the edges run to 1, 2 and 4, in an order chosen so that a well-formed block
        // gives a non-negative product.
        testPointCombinations(1, 0, 2, 0, 4, 0);
        testPointCombinations(0, 1, 5, 1, 3, 1);
        testPointCombinations(0, 2, 3, 2, 6, 2);
        testPointCombinations(1, 3, 7, 3, 2, 3);
        testPointCombinations(5, 4, 0, 4, 6, 4);
        testPointCombinations(7, 5, 1, 5, 4, 5);
        testPointCombinations(4, 6, 2, 6, 7, 6);
        testPointCombinations(5, 7, 6, 7, 3, 7);
        }
    
    /**
     * Arguments come in (end, start) pairs, and each edge is end minus start. A flat corner with
     * product zero passes; only negative values are rejected.
     */
    void testPointCombinations(int i1, int i2, int j1, int j2, int k1, int k2)
        {
        Point3D a, b, c;
        
        a = getNewCornerPoint(i1).subtract(getNewCornerPoint(i2));
        b = getNewCornerPoint(j1).subtract(getNewCornerPoint(j2));
        c = getNewCornerPoint(k1).subtract(getNewCornerPoint(k2));

        if (spatProduct(a, b, c) < 0)
            throw new RuntimeException("Invalid point ordering in block!");
        }
    
    // Spatial product of three vectors... arrange them in a row and calculate determinant...
    public static final double spatProduct(Point3D p1, Point3D p2, Point3D p3)
        {
        // p3 · (p1 × p2) equals the determinant of the three vectors as rows.
        Point3D crossVector = p1.crossProduct(p2);
        
        return p3.dotProduct(crossVector);
        }
    
    // Mirrored copies of this block; the corner points are reordered so that the mirrored block
    // keeps a valid point ordering (see parityTest)
    
    public PermBlock createXMirror()
        {
        List<ModelPoint> cornerPoints;
        
        cornerPoints = new ArrayList<ModelPoint>();
                
	    // Mirroring reverses handedness; swapping corners that differ in bit 0 of the index
	    // restores a positive parity. The new constructor re-checks it.
	    cornerPoints.add(_cornerPoints.get(1).CreateXMirrorCopy());
	    cornerPoints.add(_cornerPoints.get(0).CreateXMirrorCopy());
	    cornerPoints.add(_cornerPoints.get(3).CreateXMirrorCopy());
	    cornerPoints.add(_cornerPoints.get(2).CreateXMirrorCopy());
	    cornerPoints.add(_cornerPoints.get(5).CreateXMirrorCopy());
	    cornerPoints.add(_cornerPoints.get(4).CreateXMirrorCopy());
	    cornerPoints.add(_cornerPoints.get(7).CreateXMirrorCopy());
	    cornerPoints.add(_cornerPoints.get(6).CreateXMirrorCopy());
	    
        return new PermBlock(_type, _permeability, cornerPoints, _isYCylinder);
        }

    public PermBlock createYMirror()
        {
        List<ModelPoint> cornerPoints;
        
        cornerPoints = new ArrayList<ModelPoint>();
                
	    // The index becomes 7 - i, which flips all three bits: an odd reordering that offsets the
	    // handedness reversed by the mirror.
	    cornerPoints.add(_cornerPoints.get(7).CreateYMirrorCopy());
	    cornerPoints.add(_cornerPoints.get(6).CreateYMirrorCopy());
	    cornerPoints.add(_cornerPoints.get(5).CreateYMirrorCopy());
	    cornerPoints.add(_cornerPoints.get(4).CreateYMirrorCopy());
	    cornerPoints.add(_cornerPoints.get(3).CreateYMirrorCopy());
	    cornerPoints.add(_cornerPoints.get(2).CreateYMirrorCopy());
	    cornerPoints.add(_cornerPoints.get(1).CreateYMirrorCopy());
	    cornerPoints.add(_cornerPoints.get(0).CreateYMirrorCopy());
	    
        return new PermBlock(_type, _permeability, cornerPoints, _isYCylinder);
        }

    public PermBlock createZMirror()
        {
        List<ModelPoint> cornerPoints;
        
        cornerPoints = new ArrayList<ModelPoint>();
                
	    // The index becomes i XOR 4, swapping the two groups of four corners.
	    cornerPoints.add(_cornerPoints.get(4).CreateZMirrorCopy());	    
	    cornerPoints.add(_cornerPoints.get(5).CreateZMirrorCopy());	    
	    cornerPoints.add(_cornerPoints.get(6).CreateZMirrorCopy());	    
	    cornerPoints.add(_cornerPoints.get(7).CreateZMirrorCopy());	    
	    cornerPoints.add(_cornerPoints.get(0).CreateZMirrorCopy());	    
	    cornerPoints.add(_cornerPoints.get(1).CreateZMirrorCopy());	    
	    cornerPoints.add(_cornerPoints.get(2).CreateZMirrorCopy());	    
	    cornerPoints.add(_cornerPoints.get(3).CreateZMirrorCopy());

        return new PermBlock(_type, _permeability, cornerPoints, _isYCylinder);
        }
    
    }
