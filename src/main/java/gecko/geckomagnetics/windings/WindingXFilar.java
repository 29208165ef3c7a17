/*
 * Models a winding made of several equal strands laid next to each other or stacked, built from
 * one template winding. The constructor copies the template's identity fields, makes one copy per
 * strand, and links those copies through a shared WindingParallel that points back to this object.
 * Most loss, shape and leg queries are passed on to the template, while area is scaled by the
 * strand count and the bounding box is scaled along the chosen direction. The direction object
 * supplies a generator that, for a given centre, returns a tape element followed by one conductor
 * per strand, and conductorFabric applies that generator and sets turn numbers.
 */
package gecko.geckomagnetics.windings;

import gecko.geckomagnetics.WindingAlignment;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.waveforms.HarmonicMagnitude;
import gecko.peec.PeecCell;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiFunction;

import javafx.geometry.Point3D;

/**
 * Item that represents winding with several strands that are placed side by
 * side horizontally or stacked vertically
 */
public class WindingXFilar extends Winding {

    /**
     * Strand count and layout axis; it sets the bounding size, the conductor positions and the
     * description.
     */
    public final XFilarDirection direction;

    /**
     * Template winding that every strand was copied from and that most queries are passed to.
     */
    public final Winding singleWinding;

    /**
     * Generator from the direction, bound to the strand copies; it maps a centre (x, y) to a new
     * list of conductors.
     */
    private final BiFunction<Double, Double, LinkedList<Conductor>> windingGenerator;

    /**
     * Strand copies, exactly direction.n of them, all sharing trackParallel.
     */
    private final LinkedList<Winding> multiple;

    /**
     * Parallel group of the strands; it is set inside copyWindings and receives the current
     * harmonics.
     */
    private WindingParallel trackParallel;

    /**
     *
     * @param single
     * @param dir
     */
    public WindingXFilar(Winding single, XFilarDirection dir) {
        // Material, temperature, parameters and spacing come from the template; the identity
        // fields below are copied so this winding reports the same name, number, tape and
        // terminals.
        super(single.material, single.temperature, single._parameters, single.spacing);
        
        dbName = single.dbName;
        this.setCaption(single.getCaption());
        this.windingNumber = single.windingNumber;
        this.tape = single.tape;
        this.terminals = single.terminals; 
        
        this.direction = dir;
        this.singleWinding = single;
        // direction must be assigned first because copyWindings reads direction.n, and the strands
        // must exist before the generator is bound to them.
        this.multiple = copyWindings(single);
        this.windingGenerator = direction.getCondcutorFabric(multiple);
    }

    @Override
    public long strayInductanceHashCode() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isPEECModelConductor() {
        return singleWinding.isPEECModelConductor();
    }

    @Override
    public double[] getLossParameters(double frequency) {
        return singleWinding.getLossParameters(frequency);
    }

    @Override
    public Winding copyParticular() {
        // Builds new strands and a new parallel group from the same template, so the copy shares
        // no strand objects with this one.
        return new WindingXFilar(singleWinding, direction);
    }

    @Override
    String shortDescription() {
        // Any direction other than XFilarHorizontal is labelled Y.
        var dirstring = (this.direction instanceof XFilarHorizontal) ? "X" : "Y";

        // For example, three horizontal strands give "3 <template text> in X direction".
        return String.format("%d %s in %s direction", direction.n, singleWinding.toString(), dirstring);
    }

    @Override
    public String getShapeName() {
        return singleWinding.getShapeName();
    }

    @Override
    public String getParticularInfo() {
        return singleWinding.getInformation();
    }

    @Override
    public double calculateCLayer(int z, WindingAlignment winding_alignement) {
        return singleWinding.calculateCLayer(z, winding_alignement);
    }

    @Override
    public double getBoundingWidth() {
        // Only the axis of the layout grows: three horizontal strands 2 wide give a width of 6,
        // while the height stays that of one strand.
        return direction.getWidth(singleWinding.getBoundingWidth());
    }

    @Override
    public double getBoundingHeight() {
        return direction.getHeight(singleWinding.getBoundingHeight());
    }

    @Override
    public double getConductingArea() {
        // The conducting area of n strands is n times the area of one strand.
        return direction.n * singleWinding.getConductingArea();
    }

    @Override
    double calculateProximityLosses(double h_field, double frequency, double current) {
        return singleWinding.calculateProximityLosses(h_field, frequency, current);
    }

    @Override
    public String checkWinding() {
        return "";
    }

    @Override
    Shape getShape(double x, double y) {
        return new Rectangle2D.Double();
    }

    @Override
    public double getTotalArea() {
        return direction.n * singleWinding.getTotalArea();
    }

    @Override
    public int compareTo(WindingAbstract o) {
        return singleWinding.compareTo(o);
    }

    @Override
    public Collection<Conductor> conductorFabric(double newX, double newY, int turnsNumber) {
        // Each call builds a new list; only entries that are PhysicalConductor get the turn
        // number, and entries of other types are left as the generator made them.
        var list = windingGenerator.apply(newX, newY);
        list.forEach(c -> {
            if (c instanceof PhysicalConductor) {
                ((PhysicalConductor) c).setTurnNumber(turnsNumber);
            }
        });
        return list;
    }

    @Override
    public PhysicalConductor conductorFabricSingle(double newX, double newY) {
        // Strands of a filar winding need more than one conductor, so callers must use
        // conductorFabric.
        throw new IllegalStateException("Where filar windings can occur, only conductorFabric that returns a collection can be used");
    }

    /**
     * Create one copy of the single winding per strand
     *
     * @param single winding to copy
     * @return copies linked by a common parallel winding
     */
    private LinkedList<Winding> copyWindings(Winding single) {

        // Strands are numbered 1 to n, so a template with caption "A" gives captions "A: / 1", "A:
        // / 2" and so on.
        int n = direction.n;

        LinkedList<Winding> out = new LinkedList<>();

        for (int i = 1; i <= n; i++) {
            var w = single.copy();
            w.setWindingIdNumber(single.windingNumber);
            w.setCaption(single.getCaption() + ": / " + i);
            out.add(w);
        }

        // All copies share one parallel group, and the group is linked back to this winding.
        trackParallel = new WindingParallel(single.getCaption(), out);
        trackParallel.setWindingXFilar(this);
        out.forEach(w -> w.setWindingParallel(trackParallel));
        return out;
    }

    @Override
    public void setWindingIdNumber(int number) {
       // The id number is passed on to every strand so they keep matching the filar winding.
       windingNumber = number;
        for (Winding w : multiple) {
            w.setWindingIdNumber(number);
        }
       
    }

    /**
     * Abstract class that dictates fabric method for conductors related to this winding
     * and describes the way they can be layered (X or Y)
     */
    public abstract static class XFilarDirection {

        /**
         * Number of strands; 0 leaves the strand list empty, and the generators then throw when
         * they take the max of an empty stream.
         */
        public final int n;

        public final String name;

        /**
         *
         * @param name
         * @param n
         */
        public XFilarDirection(String name, int n) {
            this.name = name;
            this.n = n;
        }

        /**
         * Create horizontal or vertical direction
         *
         * @param n
         * @param horizontal
         */
        public static XFilarDirection create(int n, boolean horizontal) {
            // true gives strands side by side along x, false gives strands stacked along y.
            if (horizontal) {
                return new XFilarHorizontal(n);
            } else {
                return new XFilarVertical(n);
            }
        }

        /**
         * Get with of a winding composed of multiple conductors
         *
         * @param singleWidth
         * @return
         */
        public abstract double getWidth(double singleWidth);

        /**
         * Get height of a winding composed of multiple conductors
         *
         * @param singleHeight
         * @return
         */
        public abstract double getHeight(double singleHeight);

        /**
         * Get method that will create specified windings within giver parameters
         *
         * @param w
         * @return
         */
        public abstract BiFunction<Double, Double, LinkedList<Conductor>> getCondcutorFabric(LinkedList<Winding> w);

    }

    /**
     * Direction definition for Horizontal orientation : X filar -> 'XXX'
     */
    public static class XFilarHorizontal extends XFilarDirection {

        /**
         *
         * @param n
         */
        public XFilarHorizontal(int n) {
            super("horizontal", n);
        }

        @Override
        public double getWidth(double singleWidth) {
            return n * singleWidth;
        }

        @Override
        public double getHeight(double singleHeight) {
            return singleHeight;
        }

        @Override
        public BiFunction<Double, Double, LinkedList<Conductor>> getCondcutorFabric(LinkedList<Winding> w) {
            // Sizes are read again on each call, so the layout follows the strands' current
            // dimensions.
            return (Double x, Double y) -> {

                // Strands are placed left to right, centred on x; for example, three strands 2
                // wide at x = 10 give bwtot 6, lastx 7 and centres 8, 10 and 12.
                double bwtot = w.stream().mapToDouble(ws -> ws.getBoundingWidth()).sum();

                var bhmax = w.stream().mapToDouble(ws -> ws.getBoundingHeight()).max().getAsDouble();

                var lastx = x - bwtot / 2.;

                LinkedList<Conductor> l = new LinkedList<>();

                // The tape element is centred on (x, y), sized from 0.9 of the total width and 0.5
                // of the tallest strand, and is always the first entry in the list.
                var te = TapeElement.createAroundCenter(x, y, bwtot * .9, bhmax * .5);
                l.add(te);

                // The loop runs n times rather than over w.size(), so w must hold at least n
                // windings; copyWindings creates exactly n.
                for (int i = 0; i < n; i++) {
                    var ws = w.get(i);

                    var bw = ws.getBoundingWidth();

                    var newX = lastx + bw / 2.;

                    l.add(ws.conductorFabricSingle(newX, y));

                    lastx += bw;
                }

                return l;
            };

        }
    }

    /**
     * Direction definition for vertical orientation
     */
    public static class XFilarVertical extends XFilarDirection {

        /**
         *
         * @param n
         */
        public XFilarVertical(int n) {
            super("vertical", n);
        }

        @Override
        public double getHeight(double singleHeight) {
            return n * singleHeight;
        }

        @Override
        public double getWidth(double singleWidth) {
            return singleWidth;
        }

        @Override
        public BiFunction<Double, Double, LinkedList<Conductor>> getCondcutorFabric(LinkedList<Winding> w) {

            return (Double x, Double y) -> {

                // Strands are stacked from bottom to top, centred on y; for example, two strands 4
                // high at y = 0 give bhtot 8, lasty -4 and centres -2 and 2.
                var bhtot = w.stream().mapToDouble(ws -> ws.getBoundingHeight()).sum();
                var bwmax = w.stream().mapToDouble(ws -> ws.getBoundingWidth()).max().getAsDouble();

                LinkedList<Conductor> l = new LinkedList<>();

                // The tape element is sized from 0.5 of the widest strand and 0.9 of the total
                // height, and is always placed first.
                var te = TapeElement.createAroundCenter(x, y, bwmax * .5, bhtot * .9);

                l.add(te);

                var lasty = y - bhtot / 2.;

                for (int i = 0; i < n; i++) {
                    var ws = w.get(i);

                    var bh = ws.getBoundingHeight();

                    var newY = lasty + bh / 2.;

                    l.add(ws.conductorFabricSingle(x, newY));

                    lasty += bh;
                }

                return l;
            };
        }
    }

    @Override
    public UniqueLeg getCoreLeg() {
        return singleWinding.getCoreLeg();
    }

    @Override
    public String toString() {
        String id = this.direction.n + "-filar " + singleWinding.toString();
        return id;
    }

    /**
     * Generate PEEC cells within square for every strand
     * @param p1
     * @param p2
     * @param p3
     * @param p4
     * @param filarFactor
     * @return cells of all strands
     */
    @Override
    public List<PeecCell> getPeecCellsCenterSquare(Point3D p1, Point3D p2, Point3D p3, Point3D p4, double filarFactor) {
        List<PeecCell> returnValue = new ArrayList<>();
        // The incoming filarFactor is not used: each strand gets one over the strand count, so
        // four strands get 0.25 each.
        double internalFilarFactor = 1.0 / this.multiple.size();
        for (var wd : multiple) {
            returnValue.addAll(wd.getPeecCellsCenterSquare(p1, p2, p3, p4, internalFilarFactor));
        }
        return returnValue;
    }

    public void setTemperature(double temperature) {
        // The template and every strand get the new temperature, so queries passed to the template
        // see it.
        singleWinding.temperature = temperature;
        for (Winding winding : multiple) {
            winding.temperature = temperature;
        }
    }

    @Override
    public double getEquivalentPeecCylinderDiameter() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Returns the strand list itself; create uses its first element as the key for turn counts.
     */
    List<Winding> getSingleWindings() {
        return multiple;
    }

    @Override
    public void setCurrentHarmonicMagnitudes(HarmonicMagnitude[] currentHarmonicMagnitudes) {
        // The harmonics go to the parallel group shared by the strands and are also kept on this
        // winding.
        trackParallel.setCurrentHarmonicMagnitudes(currentHarmonicMagnitudes);
        this.currentHarmonicMagnitudes = currentHarmonicMagnitudes; 
    }
}
