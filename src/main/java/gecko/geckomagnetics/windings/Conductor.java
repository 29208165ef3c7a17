/*
 * Base for point conductors in a 2-D winding cross-section. Each conductor has a fixed position, a
 * current direction and per-harmonic currents supplied by a subclass. Subclasses also supply the
 * field that a unit current produces at a given offset. The two field routines sum that field over
 * all other conductors, either as complex vectors or as real magnitudes for round wire.
 * calculateAndSetProxymityLosses drives the loss pass over a conductor list: it asks each physical
 * conductor for per-frequency losses, scales them by its length and reports them to a collector.
 */
package gecko.geckomagnetics.windings;

import gecko.geckomagnetics.foilwindings.ConductorRectangle;
import gecko.geckomagnetics.magcomponent.LossCollector;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.script.HFieldVector;
import gecko.geckomagnetics.waveforms.HarmonicMagnitude;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public abstract class Conductor implements Serializable {

    private static Logger LOGGER = Logger.getLogger(Conductor.class.getName());

    public final double x, y;
    /**
     * Direction of current influences the direction of field generated and
     * losses calculated
     */
    public GeomDirection direction = GeomDirection.INTOPLANE;

    public List<ConductorRectangle> _freqSubRectangles = new ArrayList<ConductorRectangle>();

    double newLossCalculation, oldLossCalculation;

    public boolean onSecondLeg = false;

    public boolean isScripted = false;

    // hash code computed from the coordinates only
    public long positionHashCode() {
        // Sums the Double hash codes of x and y, so swapping the two coordinates gives the same
        // value.
        return new Double(x).hashCode() + new Double(y).hashCode();
    }

    public final Conductor copy(AffineTransform t) {
        Point2D.Double source = new Point2D.Double(x, y);
        Point2D.Double dest = new Point2D.Double();
        // Only the centre point is transformed; the subclass copy decides which other properties
        // carry over.
        t.transform(source, dest);
        return copy(dest.x, dest.y);
    }
    
    public final Conductor reverse(){
        // The copy keeps this conductor's properties at the same position, and only its direction
        // is then flipped. Any constant other than the two handled ones throws.
        Conductor rev = copy(x,y);
        if(rev.direction == GeomDirection.INTOPLANE){
            rev.direction = GeomDirection.OUTOFPLANE;
        } else if(rev.direction == GeomDirection.OUTOFPLANE){
            rev.direction = GeomDirection.INTOPLANE;
        } else {
            throw new UnsupportedOperationException("Refactor this fucntion if enum was extended");
        }
        return rev;
    }

    public enum GeomDirection {

        /**
         * sign is +1 for current out of the plane and -1 for current into it;
         * roundWireProximityField compares these values to decide whether to flip a contribution.
         */
        OUTOFPLANE(1), INTOPLANE(-1);

        public final int sign;

        private GeomDirection(int direction) {
            this.sign = direction;
        }

        public int sign() {
            return sign;
        }
    }

    public enum Complex {

        /**
         * Only real part of impedance matters
         */
        REAL,
        /**
         * Complex numbers are represented by absolute value and angle
         */
        POLAR,
        /**
         * Complex numbers are represented by real and imaginary part
         */
        CARTESIAN
    }

    public Conductor(double x, double y, GeomDirection direction) {
        this.x = x;
        this.y = y;
        this.direction = direction;
    }

    /**
     * Fabric function
     *
     * @param x2
     * @param y2
     * @return new Conductor with same properties and different location
     */
    public abstract Conductor copy(double x2, double y2);

    /**
     * copy at the same position
     *
     * @return new Conductor with same properties and location
     */
    public Conductor copy() {
        return copy(this.x, this.y);
    }

    public abstract boolean isAirGap();

    public void setCurrentDirectionOutOfPlane() {
        this.direction = GeomDirection.OUTOFPLANE;
    }

    public void setCurrentDirectionIntoPlane() {
        this.direction = GeomDirection.INTOPLANE;
    }

    public abstract HarmonicMagnitude[] getCurrentHarmonicMagnitudes();

    @Override
    public String toString() {
        return String.format("(%7.2e|%7.2e)", x, y);
    }

    /**
     * Calculates proximity fields at the conductor center position in complex
     * numbers
     *
     * @param allWindings all current windings where the field will be
     * calculated
     * @return field vector per harmonic
     */
    protected final HFieldVector[] calculateHfieldsPhase(Conductor[] allWindings) {
        // The harmonic count comes from this conductor, so every other conductor must report at
        // least as many magnitudes or the indexing below throws.
        int num_harmonics = getCurrentHarmonicMagnitudes().length;
        HFieldVector[] Hfields = new HFieldVector[num_harmonics];
        double[] Hx_re = new double[num_harmonics];
        double[] Hx_im = new double[num_harmonics];
        double[] Hy_re = new double[num_harmonics];
        double[] Hy_im = new double[num_harmonics];
        for (Conductor otherWinding : allWindings) {
            if (this == otherWinding) {
                continue;
            }
            int isOpositeDirection;
            // Contributions from conductors carrying current out of the plane are negated and
            // those into the plane keep their sign, whatever this conductor's own direction is.
            if (otherWinding.direction != GeomDirection.INTOPLANE) {
                isOpositeDirection = -1;
            } else {
                isOpositeDirection = +1;
            }
            // current in winding n causes field at this conductor
            double xDist = otherWinding.x - this.x;
            double yDist = otherWinding.y - this.y;
            HarmonicMagnitude[] magnitudes = otherWinding.getCurrentHarmonicMagnitudes();
            for (int i = 0; i < num_harmonics; i++) {
                // Uses this conductor's geometry function with the offset from this centre to the
                // other one.
                double[] fieldPerUnitCurrent = this.calcHFieldPerUnitCurrent(xDist, yDist);
                double Hx_reAdd = fieldPerUnitCurrent[0] * isOpositeDirection * magnitudes[i].re;
                double Hx_imAdd = fieldPerUnitCurrent[0] * isOpositeDirection * magnitudes[i].im;
                double Hy_reAdd = fieldPerUnitCurrent[1] * isOpositeDirection * magnitudes[i].re;
                double Hy_imAdd = fieldPerUnitCurrent[1] * isOpositeDirection * magnitudes[i].im;
                Hx_re[i] += Hx_reAdd;
                Hx_im[i] += Hx_imAdd;
                Hy_re[i] += Hy_reAdd;
                Hy_im[i] += Hy_imAdd;
            }

        }
        // The loop starts at 1, so entry 0 of the result stays null and callers must skip the
        // first harmonic.
        for (int i = 1; i < num_harmonics; i++) {
            Hfields[i] = new HFieldVector(Hx_re[i], Hx_im[i], Hy_re[i], Hy_im[i]);
            // When a user field calculator is set, the field of a physical conductor is replaced
            // by its in-window result at the parent winding's frequency for that harmonic.
            if (MagneticComponent.userFieldCalculator != null && this instanceof PhysicalConductor) {
                double freq = ((PhysicalConductor) this).parentWinding.getCurrentHarmonicMagnitudes()[i].freq;
                Hfields[i] = MagneticComponent.userFieldCalculator.calculateFieldInWindow(freq, Hfields[i], x, y);
            }
        }
        return Hfields;
    }

    /**
     * Calculates proximity field parallel to the surface of round conductor
     *
     * @param allWindings all current windings where the field will be
     * calculated
     * @return field magnitude per harmonic
     */
    protected final double[] roundWireProximityField(Conductor[] allWindings) {
        HarmonicMagnitude[] currents = this.getCurrentHarmonicMagnitudes();
        double[] Hfields = new double[currents.length];
        double[] Hx = new double[Hfields.length];
        double[] Hy = new double[Hfields.length];
        int windingDirection = this.direction.sign;
        for (Conductor otherWinding : allWindings) {
            if (this == otherWinding) {
                continue;
            }
            int otherWindingDirection = otherWinding.direction.sign;
            int isOpositeDirection;
            // Sign is +1 when both conductors carry current the same way and -1 otherwise; e.g.
            // this one into the plane (-1) and the other out of it (+1) gives -1.
            if (windingDirection == otherWindingDirection) {
                isOpositeDirection = 1;
            } else {
                isOpositeDirection = -1;
            }
            // current in winding n causes field at this conductor
            double xDist = otherWinding.x - this.x;
            double yDist = otherWinding.y - this.y;
            HarmonicMagnitude[] otherCurrents = otherWinding.getCurrentHarmonicMagnitudes();
            // Index 0 is skipped, and Hx and Hy are sized by this conductor's harmonics, so the
            // other conductor must not report more entries than this one.
            for (int i = 1; i < otherCurrents.length; i++) {
                // Unlike calculateHfieldsPhase, this uses the other conductor's geometry function
                // and sums only the real amplitude, not the phase.
                double[] fieldPerUnitCurrent = otherWinding.calcHFieldPerUnitCurrent(xDist, yDist);
                double currentTimesDirection = isOpositeDirection * otherCurrents[i].amp;
                Hx[i] += fieldPerUnitCurrent[0] * currentTimesDirection;
                Hy[i] += fieldPerUnitCurrent[1] * currentTimesDirection;
            }

        }
        // The user calculator gets a vector with zero imaginary parts, and only its real parts are
        // kept; useOuterWindingCalculator picks the outer-field or in-window variant.
        if (MagneticComponent.userFieldCalculator != null && this instanceof PhysicalConductor) {
            HFieldVector userVector = null;
            for (int i = 1; i < Hfields.length; i++) {
                double freq = ((PhysicalConductor) this).parentWinding.currentHarmonicMagnitudes[i].freq;
                HFieldVector hfv = new HFieldVector(Hx[i], 0, Hy[i], 0);
                if (MagneticComponent.useOuterWindingCalculator) {
                    userVector = MagneticComponent.userFieldCalculator.calculateOuterField(freq, hfv, x, y);
                    System.out.println("We are using userFieldCalculator.calculateOuterField");

                } else {
                    userVector = MagneticComponent.userFieldCalculator.calculateFieldInWindow(freq, hfv, x, y);
                    System.out.println("We are using userFieldCalculator.calculateFieldinWindow");
                }
                Hx[i] = userVector.xRe;
                Hy[i] = userVector.yRe;
            }

        } else {
            if (MagneticComponent.userFieldCalculator == null) {

                System.out.println("userFieldCalculator is null");
            }
        }

        double HxTot = 0, HyTot = 0;
        for (int i = 1; i < Hfields.length; i++) {
            // Each harmonic stands alone because the totals are reassigned, not accumulated; Hx 3
            // and Hy 4 give 5 for that harmonic, and entry 0 stays 0.
            HxTot = Hx[i];
            HyTot = Hy[i];
            Hfields[i] = Math.sqrt(HxTot * HxTot + HyTot * HyTot);
            if (Double.isNaN(Hfields[i])) {
                LOGGER.fine("He[" + i + "] is NaN!");
            }
        }

        return Hfields;
    }

    abstract double[] calcHFieldPerUnitCurrent(double deltaX, double deltaY);

    public static double calculateAndSetProxymityLosses(List<Conductor> windings, Conductor[] mirrors, LossCollector<String> collector) {
        double totalLoss = 0;
        for (Conductor w : windings) {

            double loss = 0;
            // Only physical conductors add loss; any other conductor contributes nothing to the
            // total.
            if (w instanceof PhysicalConductor) {
                PhysicalConductor pc = (PhysicalConductor) w;
                Winding parent = pc.parentWinding;
                double[] lossPerFreq = pc.calculateProximityLosses(mirrors);
                //Loss fractors per winding and per frequency.
                HarmonicMagnitude[] amps = pc.parentWinding.currentHarmonicMagnitudes;
                // Index 0 is skipped. Each per-frequency loss is scaled by the conductor's own
                // length and booked under its parent winding's name and that harmonic's frequency.
                for (int i = 1; i < lossPerFreq.length; i++) {
                    double loss_this_freq = lossPerFreq[i] * pc.individualLength;
                    collector.addLoss(parent.toString(), amps[i].freq, loss_this_freq);
                    loss += loss_this_freq;
                }
                // The conductor stores the sum over its harmonics, and the same sum goes into the
                // grand total that is returned.
                pc.setProximityLosses(loss);
                totalLoss += loss;
            }
        }
        return totalLoss;
    }

}
