/*
 * A four-cornered turn given as 3D points, which the parent winding turns into PEEC cells for the
 * centre square, passing along the filar factor.
 */
package gecko.geckomagnetics.windings;

import gecko.peec.PeecCell;

import java.util.Arrays;
import java.util.List;

import javafx.geometry.Point3D;

public class Turn3dSquare extends Turn3d {

   final Point3D p1, p2, p3, p4;

   public Turn3dSquare(Point3D p1, Point3D p2, Point3D p3, Point3D p4, PhysicalConductor conductor) {
      super(conductor);
      this.p1 = p1;
      this.p2 = p2;
      this.p3 = p3;
      this.p4 = p4;
   }

   @Override
   public String toString() {
      return "3d square turn y:=  Point coordinates " + p1 + " ||| " + p2 + " ||| " + p3 + " ||| " + p4;
   }

   /**
    * Returns the corners in the order they were passed to the constructor.
    */
   public List<Point3D> getPoints() {
      return Arrays.asList(p1, p2, p3, p4);
   }

   @Override
   public List<PeecCell> getPeecCells() {
return _conductor.parentWinding.getPeecCellsCenterSquare(p1, p2, p3, p4, calculateFilarFactor()) ;
   
   }

}
