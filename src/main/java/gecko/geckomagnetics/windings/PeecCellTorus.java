/*
 * Represents a PEEC cell as a circular current loop of radius r at axial height y, for
 * axisymmetric partial-inductance calculations. Self inductance uses a Rayleigh formula with the
 * conductor radius, and mutual inductance uses Maxwell's coaxial-circle formula with the axial
 * distance between the two loops. Both results scale with filarFactor, and coupling is only
 * computed between two torus cells.
 */
package gecko.geckomagnetics.windings;

import gecko.geckomagnetics.ZSymmetricPartialInductances;
import gecko.peec.BarVolumeCell;
import gecko.peec.PeecCell;

import javafx.geometry.Point3D;

class PeecCellTorus extends PeecCell{
    double y;
    double r;
    double conductorDiameter;
    
    public PeecCellTorus(double y, double r, double conductorDiamenter, double filarFactor)
    {
        this.y = y;
        this.r = r;
        this.conductorDiameter = conductorDiamenter;
        // filarFactor is inherited from PeecCell.
        this.filarFactor = filarFactor;
    }

    @Override
    public double calculateSelfInductance()
    {
        // Scales by filarFactor squared, so a factor of 2 gives four times the single-loop value.
        return filarFactor * filarFactor * ZSymmetricPartialInductances.LselfRayleigh(r, conductorDiameter/2d);
    }

    @Override
    public BarVolumeCell getBarVolumeCell() {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public Point3D getCurrentDirectionVector() {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public double mutualInductance(PeecCell that) {
        if(!(that instanceof PeecCellTorus))
            throw new RuntimeException("Torus cells can only calculate inductances to other torus cells.");
        PeecCellTorus thatTorus = (PeecCellTorus) that;
        // The distance is absolute, so swapping the two cells gives the same value; with factors 2
        // and 1 the result doubles.
        return filarFactor * that.filarFactor * ZSymmetricPartialInductances.MCoaxialCirclesMaxwell(r, thatTorus.r, Math.abs(y - thatTorus.y));
    }

    @Override
    public String toString() {
        return super.toString() + " y coordinate " + y + " torus radius: " + r + " conductor diameter " + conductorDiameter;
    }
    
    
    
    
}
