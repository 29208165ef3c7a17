/*
 * A round turn that becomes a single PEEC torus cell, built from y, radius r, the winding's
 * equivalent cylinder diameter and the filar factor.
 */
package gecko.geckomagnetics.windings;

import gecko.peec.PeecCell;

import java.util.Arrays;
import java.util.List;

public class Turn3dRound extends Turn3d {

final double x,r,y;

   /**
    * The arguments come in the order x, r, y.
    */
   public Turn3dRound(double x, double r, double y, PhysicalConductor conductor) {
      super(conductor);
      this.x = x;
      this.y = y;
      this.r = r;
   }

   @Override public List<PeecCell> getPeecCells() {
   return Arrays.asList(new PeecCellTorus(y, r, _conductor.parentWinding.getEquivalentPeecCylinderDiameter(), calculateFilarFactor()));
   }
   
   /**
    * Prints y and r multiplied by 1000, followed by the parent.
    */
   @Override
   public String toString(){
      return y*1000+"  "+r*1000+" "+parent;
   }

    }
