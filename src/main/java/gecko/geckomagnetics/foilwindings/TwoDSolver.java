/*
 * Builds and solves the complex linear system for the currents in every conductor cell of a 2D
 * model, then derives losses, colors and field values. The constructor sorts model objects into
 * conductors, field-vector probes and horizontal or vertical mirror planes, and sets up the x and
 * y boundaries. Callers then run doMirroring, which fixes N (cells), M (two rows per conductor)
 * and S=M+N, then calculateInductanceMatrix and setUpMatrixWithResistances, before
 * solveModelAtFrequency. All of these share the cell order of _originalRectangles: cell i sits at
 * row and column M+i of the system.
 */
package gecko.geckomagnetics.foilwindings;

import gecko.geckomathlibrary.ComplexSquareMatrixAbstract;
import gecko.geckomathlibrary.ComplexSquareMatrixIntel;
import gecko.geckomathlibrary.ComplexSquareMatrixJama;
import gecko.geckomathlibrary.NComplex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Point2D;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.swing.WindowConstants;

import org.piccolo2d.PCanvas;
import org.piccolo2d.PLayer;
import org.piccolo2d.extras.PFrame;
import org.piccolo2d.nodes.PPath;

/**
 * 2D model: the inductive coupling between all conductor rectangles is
 * calculated, then the complex current vector is solved directly.
 */
public class TwoDSolver {

    /**
     * Complete inductance matrix.
     */
    private SymmetricInductanceMatrix _inductanceMatrix;
    /**
     * System matrix of size S: rows and columns below M hold the per-conductor current conditions,
     * the rest one cell each.
     */
    private ComplexSquareMatrixAbstract _matrix;
    private int _S, _N, _M;
    private final ArrayList<AbstractMirrorPlane> _allMirrorPlanes;
    private final ArrayList<AbstractConductor> _allCurrentGroups;
    public final ArrayList<MirroredRectangle> _allMirrorRectangles;
    public final ArrayList<ConductorRectangle> _originalRectangles;
    private final List<FieldVectors> _fieldVectors;
    private double _totalConductionLosses;
    private final OneDBoundary _xBoundary, _yBoundary;

    public TwoDSolver(List<AbstractTwoDModelObject> twoDModelObjects, int numberOfMirrorCells) {
        _originalRectangles = new ArrayList<>();
        _allMirrorRectangles=new ArrayList<>();
        _allMirrorPlanes=new ArrayList<>();
        _allCurrentGroups=new ArrayList<>();
        _fieldVectors=new ArrayList<>();
        // Both boundaries get the same _allMirrorPlanes list; this class never adds to it itself,
        // yet doMirroring later iterates it.
        _xBoundary = new OneDBoundary(_allMirrorPlanes);
        _yBoundary = new OneDBoundary(_allMirrorPlanes);
        // The type checks are independent, so an object matching several types is registered in
        // each matching role.
        for (AbstractTwoDModelObject obj : twoDModelObjects) {
            if (obj instanceof FieldVectors) {
                _fieldVectors.add((FieldVectors) obj);
            }
            if (obj instanceof AbstractConductor) {
                _allCurrentGroups.add((AbstractConductor) obj);
            }
            if (obj instanceof MirrorPlaneHorizontal) {
                _yBoundary.addOriginalMirrorPlane((AbstractMirrorPlane) obj);
            }
            if (obj instanceof MirrorPlaneVertical) {
                _xBoundary.addOriginalMirrorPlane((AbstractMirrorPlane) obj);
            }
        }
        _xBoundary.calculateNewBoundariesFromOriginalMirrors(numberOfMirrorCells);
        _yBoundary.calculateNewBoundariesFromOriginalMirrors(numberOfMirrorCells);
    }

    /**
     * Appends every conductor's cells and their mirror images without clearing the lists first,
     * then derives N, M and S; the conductor-by-conductor cell order set here is the order every
     * later matrix index relies on.
     */
    public void doMirroring() {

        for (AbstractConductor grp : _allCurrentGroups) {
            _originalRectangles.addAll(grp._subRectangles);
        }
        // mirror the original rectangles at all mirror planes
        for (AbstractMirrorPlane mp : _allMirrorPlanes) {
            _allMirrorRectangles.addAll(mp.doMirroring(_originalRectangles,this));
        }
        _N = _originalRectangles.size();
        _M = 2 * _allCurrentGroups.size();
        _S=_M+_N;
    }

    /*
     * show mirror structure
     */
    private void drawMirroredWindings() {
        // TODO sub model for view
        if (_allMirrorPlanes.size() > 0) {
            // Draws at scale c=10: mirror planes as lines reaching 1000 units either side of the
            // origin, and each mirrored cell shifted from its center to its top-left corner; cells
            // of an AirGapConductor appear as ellipses, all others as rectangles.
            double pVerticalLength = 1000.0; // to make visible
            double pHorizontalLength = 1000.0; // to make visible

            double c = 10.0; //scaling
            PFrame aFram = new PFrame();
            aFram.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

            PCanvas canvas = aFram.getCanvas();
            PLayer layer = canvas.getLayer();
            //draw lines
            for (AbstractMirrorPlane mp : _allMirrorPlanes) {
                PPath pline;
                if (mp instanceof MirrorPlaneVertical) {
                    double x = c * mp.getCoordinateValue();
                    pline = PPath.createLine(x, -pVerticalLength, x, pVerticalLength);
                } else {
                    double y = c * mp.getCoordinateValue();
                    pline = PPath.createLine(-pHorizontalLength, y, pHorizontalLength, y);
                }
                layer.addChild(pline);
                pline.setStroke(new BasicStroke(0.5f));
            }

            //draw currents
            for (AbstractModelRectangle moo : _allMirrorRectangles) {
                double width = c * moo.getWidth();
                double height = c * moo.getHeight();
                double x = c * moo.getCenterPoint().getX() - width / 2.0;
                double y = c * moo.getCenterPoint().getY() - height / 2.0;
                PPath pwinding;
                if (moo.getOriginalRectangle()._parentConductor instanceof AirGapConductor) {
                    pwinding = PPath.createEllipse(x, y, width, height);
                } else {
                    pwinding = PPath.createRectangle(x, y, width, height);
                }
                layer.addChild(pwinding);
                // The alpha flag is set, so the fill is translucent.
                pwinding.setPaint(new Color(0x9955FFBB, true));
                pwinding.setStroke(null);
            }
        }
    }

    /**
     * Calculate the complete (diagonal and off-diagonal) inductance matrix of the model
     */
    public void calculateInductanceMatrix() {
        final int N = _N; //N==_originalRectangles.size()

        _inductanceMatrix = new SymmetricInductanceMatrix(N);
        // get L_pp values for the upper triangle, including the diagonal
        for (int i = 0; i < N; i++) {
            ConductorRectangle recti = _originalRectangles.get(i);

            // Only the upper triangle j ≥ i is filled, and at i == j the same object reaches the
            // self-inductance path. Each entry adds the couplings from cell i to the mirror images
            // of cell j, not to those of cell i.
            for (int j = i; j < N; j++) {
                ConductorRectangle rectj = _originalRectangles.get(j);
                //partial inductance between original cells
                double inductance = TwoDInductances.partialInductance(recti, rectj);
                //partial inductance between current cell and mirrored cells
                for (MirroredRectangle mirror : rectj._myMirrors) {
                    inductance += TwoDInductances.partialInductance(recti, mirror);
                }
                _inductanceMatrix.setValue(i, j, inductance);
            }
        }
    }

    public void setUpMatrixWithResistances() {
        int counter;

        // Systems whose OS name contains "mac" use the Jama-backed matrix; elsewhere the
        // Intel-backed matrix gets a direct buffer in native byte order with room for 2·S·S
        // doubles, so S=10 needs 200 doubles, 1600 bytes.
        if (System.getProperty("os.name").toLowerCase().contains("mac")){
            _matrix=new ComplexSquareMatrixJama(_S);
        }else{
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(2*_S*_S * (Double.SIZE / 8));
        byteBuffer.order(ByteOrder.nativeOrder());
        DoubleBuffer doubleBuffer = byteBuffer.asDoubleBuffer();
        _matrix=new ComplexSquareMatrixIntel(_S,doubleBuffer);
}
        // build matrix
        counter = 0;
        // counter walks the cells in the same conductor-by-conductor order doMirroring used, so
        // column M+counter belongs to cell counter of _originalRectangles. Conductor j owns rows
        // 2j and 2j+1, which get +1 and −1 against each of its cells.
        for (int j = 0; j < _allCurrentGroups.size(); j++) {
            AbstractConductor curGr = _allCurrentGroups.get(j);
            _matrix.setRealValue(2*j,2*j,1);
            
            for (int i = 0; i < curGr._subRectangles.size(); i++) {
                _matrix.setRealValueAntiSymmetric(2*j,_M + counter,1);                
                _matrix.setRealValueAntiSymmetric(2*j+1, _M + counter,-1);
                counter++;
            }
        }
        // add resistance of each rectangle on the diagonal
        for (int i = 0; i < _N; i++) {
            ConductorRectangle recti = _originalRectangles.get(i);
            // Cell resistances fill the real diagonal of the cell block; solveModelAtFrequency
            // later writes the imaginary parts on top.
            _matrix.setRealValue(_M+i,_M+i,recti.calculateResistance());
        }
    }

    /**
     * Derives currents and losses in the model at a given frequency.
     *
     * @param frequency
     *            : Frequency in Hz.
     */
    public void solveModelAtFrequency(double frequency) {
        _totalConductionLosses = 0.0;
        final double OMEGA = 2 * Math.PI * frequency;

        // Below 1e-5 rad/s, including a frequency of zero, no imaginary part is written, so the
        // imaginary block keeps whatever an earlier call above the threshold stored there.
        if (OMEGA > 1.0E-5) {
            // cuts out DC singularity...
            /*
             * this only sets the imaginary parts and adds it to the previous
             * matrix which already contains the resistances.
             */
            for (int i = 0; i < _N; i++) {
                for (int j = 0; j < _N; j++) {
                    // Entry (M+i, M+j) receives ω·L_ij; at 50 Hz ω≈314.16, so L=1e-6 becomes an
                    // imaginary 3.14e-4.
                    _matrix.setImagValueSymmetric(i + _M, j + _M, OMEGA * _inductanceMatrix.getValue(i, j));
                }
            }
        }
        /**
         * Sets up the right side vector of the electro-magnetic equation...
         */
        NComplex[] rhs = new NComplex[2 * _allCurrentGroups.size()];
        // Entries start as default NComplex values and are then overwritten per conductor: row 2k
        // gets its total current, row 2k+1 the negation, matching the ±1 rows set in
        // setUpMatrixWithResistances.
        for (int i = 0; i < rhs.length; i++) {
            rhs[i] = new NComplex();
        }
        for (AbstractConductor grp : _allCurrentGroups) {
            int index = _allCurrentGroups.indexOf(grp);
            rhs[2 * index] = new NComplex(grp._totalCurrent);
            rhs[2 * index + 1] = grp._totalCurrent.multiply(-1.0f);
        }

        NComplex[] result = _matrix.solveMatrixEquation(rhs);
        NComplex[] currentVector = new NComplex[_N];
        double MaxCurrentDensity = 0.0;
        for (int i = 0; i < _N; i++) {
            // Solution entries from M onward are the cell currents, stored back on the cells in
            // the same order.
            currentVector[i] = result[_M + i];
            _originalRectangles.get(i).setCurrentValue(currentVector[i]);
            if (_originalRectangles.get(i)._calculatedCurrentDensity.abs() > MaxCurrentDensity) {
                MaxCurrentDensity = _originalRectangles.get(i)._calculatedCurrentDensity.abs();
            }
        }
        // M/2 is the number of conductors; cells of an AirGapConductor get neither a loss value
        // nor a SimulationResult.
        for (int i = 0; i < _M / 2; i++) {
            AbstractConductor grp = _allCurrentGroups.get(i);
            if (!(grp instanceof AirGapConductor)) {
                /* Joule Losses */
                for (ConductorRectangle rect : grp._subRectangles) {

                    double cellDCResistance_per_meter = 1.0E6 / (rect.getArea() * rect.getConductivity());
                    // The difference of the conductor's two auxiliary unknowns is passed on to
                    // calculateComplexPower.
                    rect.calculateComplexPower(result[2 * i].subtract(result[2 * i + 1]));

                    double absCurrent = rect._calculatedCurrent.abs();
                    // Any non-zero frequency halves the product, while exactly 0 Hz uses the full
                    // value; this check differs from the ω threshold above.
                    if (frequency != 0.0) {
                        rect._conductionLosses = cellDCResistance_per_meter * absCurrent * absCurrent / 2.0;
                    } else {
                        rect._conductionLosses = cellDCResistance_per_meter * absCurrent * absCurrent;
                    }
                    // Losses accumulate into the total that was reset at the start of this call,
                    // and each cell gains one SimulationResult per call, so repeated solves build
                    // a per-frequency history.
                    _totalConductionLosses += rect._conductionLosses;
                    rect._simulation_results.add(new SimulationResult(rect._calculatedCurrent, rect._calculatedCurrentDensity, rect._complexPower, rect._complexPowerDensity, frequency, rect._conductionLosses));
                }
            }
        }

        NComplex[] powerDensity = new NComplex[_N];
        double minValue = Double.MAX_VALUE;
        double maxValue = Double.MIN_VALUE;
        for (int i = 0; i < _N; i++) {
            powerDensity[i] = _originalRectangles.get(i)._complexPowerDensity;
            // Cells whose power density is null are skipped both for the range and for coloring.
            if (powerDensity[i] != null) {
                minValue = Math.min(minValue, powerDensity[i].getRe());
                maxValue = Math.max(maxValue, powerDensity[i].getRe());
            }
        }
        for (int i = 0; i < _N; i++) {
            if (powerDensity[i] != null) {
                _originalRectangles.get(i).setColoredValue(powerDensity[i], minValue, maxValue);
            }
        }
        // Each field probe computes its H field from the cell values just set.
        for (FieldVectors fw : _fieldVectors) {
            fw.calculateHField(_originalRectangles);
        }
    }

    /**
     * Shows one probe's vectors in a new window titled with the frequency, over the same scaled
     * mirror-plane lines as drawMirroredWindings.
     */
    private void drawFieldVectors(double frequency, FieldVectors fw) {

        PFrame pFrame = new PFrame("Freq: " + frequency, false, null);
        pFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        PLayer layer = pFrame.getCanvas().getLayer();
        double pVerticalLength = 1000.0; // to make visible
        double pHorizontalLength = 1000.0; // to make visible

        double c = 10.0; //scaling
        for (AbstractMirrorPlane mp : _allMirrorPlanes) {
            PPath pline;
            if (mp instanceof MirrorPlaneVertical) {
                double x = c * mp.getCoordinateValue();
                pline = PPath.createLine(x, -pVerticalLength, x, pVerticalLength);
            } else {
                double y = c * mp.getCoordinateValue();
                pline = PPath.createLine(-pHorizontalLength, y, pHorizontalLength, y);
            }
            layer.addChild(pline);
            pline.setStroke(new BasicStroke(0.5f));
        }

        fw.paint(layer);

    }

    boolean isPointWithinBounds(Point2D testPoint) {
        // True only when x lies within the boundary built from vertical planes and y within the
        // one built from horizontal planes.
        return _xBoundary.isValueWithinBounds(testPoint.getX())&& _yBoundary.isValueWithinBounds(testPoint.getY());
    }

    /**
     * Conduction losses summed by the last solveModelAtFrequency call; zero before any call.
     */
    public double getTotalRealPower() {
        return this._totalConductionLosses;
    }
}
