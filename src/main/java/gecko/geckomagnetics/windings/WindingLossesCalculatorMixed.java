/*
 * Computes the winding losses at each current harmonic by building a 2D model of the winding
 * window in millimetres. Rectangular and foil conductors whose winding is a PEEC-model conductor
 * are split into sub-rectangles; the other conductors become single line currents, and mirror
 * planes stand in for the window walls. calculateRectangularWindingLosses stores its inputs and
 * calls setup, which builds the model objects and the inductance matrix. It then calls calculate,
 * which assigns harmonic currents, solves each frequency and sums the losses per winding into the
 * SimulationResult and a LossTree. setWindow must be called first, because the window size centres
 * every coordinate.
 */
package gecko.geckomagnetics.windings;

import gecko.geckomagnetics.SimulationResult;
import gecko.geckomagnetics.cores.LossTree;
import gecko.geckomagnetics.foilwindings.AbstractConductor;
import gecko.geckomagnetics.foilwindings.AbstractTwoDModelObject;
import gecko.geckomagnetics.foilwindings.BorderDiscretization;
import gecko.geckomagnetics.foilwindings.ConductorF;
import gecko.geckomagnetics.foilwindings.ConductorRectangle;
import gecko.geckomagnetics.foilwindings.ConstantDiscretizationStrategy;
import gecko.geckomagnetics.foilwindings.FieldVectors;
import gecko.geckomagnetics.foilwindings.MirrorPlaneHorizontal;
import gecko.geckomagnetics.foilwindings.MirrorPlaneVertical;
import gecko.geckomagnetics.foilwindings.TwoDSolver;
import gecko.geckomagnetics.gui.windings.Losstype;
import gecko.geckomagnetics.waveforms.HarmonicMagnitude;
import gecko.geckomathlibrary.NComplex;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class WindingLossesCalculatorMixed
{
	private static final Logger LOGGER = Logger.getLogger(WindingLossesCalculatorMixed.class.getName());
	private TwoDSolver _solver;
	/**
	 * Written by stop() and read by setup and calculate, so it is volatile to make a stop from
	 * another thread visible. No shown code resets it, so once set it affects every later run of
	 * this instance.
	 */
	private volatile boolean stop;
	private List<Conductor> _conductors;

	/**
	 * Returns false as soon as one PhysicalConductor belongs to a PEEC-model winding. Other
	 * conductor kinds are ignored, and an empty list gives true.
	 */
	public static boolean onlyLineCurrents(List<Conductor> outerWindings)
	{
		for (Conductor winding : outerWindings)
		{
			if (winding instanceof PhysicalConductor)
			{
				PhysicalConductor pc = (PhysicalConductor) winding;
				if (pc.parentWinding.isPEECModelConductor())
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Maps each discretized non-foil rectangle back to its source Conductor. calculate uses it to
	 * write the test rectangle's loss into newLossCalculation.
	 */
	private Map<ConductorF, Conductor> conductorMap = new HashMap<>();
	private int _numberOfWalls;
	private double windowHeight;
	private double windowWidth;
	/**
	 * Holds one list per entry of _windings, at the same index. A model object can sit in several
	 * lists when its winding is also a single winding of an XFilar winding.
	 */
	List<List<AbstractConductor>> conductors_sorted_by_windings;
	List<AbstractTwoDModelObject> modelObjects;
	private final SimulationResult _simulationResult;
	private Conductor.Complex isComplex;
	private Winding[] _windings;
	private double _max_freq;
	private final double windingTemp;
	/**
	 * Set in setup only when a test conductor is given and a conductor lies in the innermost test
	 * zone.
	 */
	private ConductorF _testRect;
	/**
	 * Harmonic frequencies of the first winding. calculate indexes every winding's harmonic array
	 * with the same index, so each winding needs at least this many harmonics.
	 */
	private double[] _freqs;
	/**
	 * Accumulates losses by winding, frequency and loss type over every call on this instance.
	 */
	LossTree lt = new LossTree();

	public WindingLossesCalculatorMixed(SimulationResult simResult, double temperature)
	{
		_simulationResult = simResult;
		windingTemp = temperature;
	}

	public void setWindow(double windowWidth, double windowHeight)
	{
		this.windowWidth = windowWidth;
		this.windowHeight = windowHeight;
	}

	/**
	 * @throws RuntimeException if no windings are specified
	 */
	public double[] calculateRectangularWindingLosses(int numberOfWalls, List<Winding> windings,
			List<Conductor> conductors, Conductor.Complex complex)
	{
		modelObjects = new ArrayList<>();
		_windings = windings.toArray(new Winding[windings.size()]);
		_conductors = conductors;
		_numberOfWalls = numberOfWalls;
		this.isComplex = complex;
		long tic = System.currentTimeMillis();
		// Passing null means no test conductor, so discretization depends only on conductor count
		// and skin depth. setup returns false only when stopped, and then all-zero losses are
		// returned.
		if (this.setup(null))
		{

			double[] returnValue = this.calculate();
			long toc = System.currentTimeMillis();
			int counter = 0;
			int numberconductors = 0;
			for (Conductor cond : _conductors)
			{
				numberconductors++;
			}
			return returnValue;
		}
		return new double[windings.size()];
	}

	private boolean setup(Conductor myTestConductor)
	{
		// Clears the earlier model so that repeated calls rebuild it from the current conductors.
		modelObjects.clear();
		this.conductorMap.clear();
		conductors_sorted_by_windings = new ArrayList<>();
		for (int c = 0; c < _windings.length; c++)
		{
			conductors_sorted_by_windings.add(new ArrayList<>());
		}
		if (_windings.length > 0)
		{

			// The last harmonic is taken as the highest frequency, and it sets the skin depth for
			// all discretization.
			HarmonicMagnitude[] harmonics = _windings[0].currentHarmonicMagnitudes;
			this._max_freq = harmonics[harmonics.length - 1].freq;
			this._freqs = new double[harmonics.length];
			for (int i = 0; i < harmonics.length; i++)
			{
				this._freqs[i] = harmonics[i].freq;
			}
			// Shifts conductor positions so the window centre is the origin, then scales them to
			// mm. Example: window width 0.02 m and x = 0.005 m give (0.005 - 0.01) * 1000 = -5 mm.
			float xdelta = (float) (-1 * this.getWindowWidth() / 2);
			float ydelta = (float) (-1 * this.getWindowHeight() / 2);
			Rectangle2D.Double window = new Rectangle2D.Double(xdelta * 1000, ydelta * 1000, this.getWindowWidth() * 1000,
					this.getWindowHeight() * 1000);
			modelObjects.add(new FieldVectors(window, 20, 50));
			for (Conductor w : _conductors)
			{
				// Air-gap conductors are line currents that are never sorted into a winding, so
				// they shape the field but add no loss.
				if (w instanceof AirGapConductor)
				{
					gecko.geckomagnetics.foilwindings.AirGapConductor modelObject = new gecko.geckomagnetics.foilwindings.AirGapConductor(new NComplex(0), new Point2D.Double((w.x + xdelta) * 1000, (w.y + ydelta) * 1000), w);
					modelObjects.add(modelObject);
					continue;
				}
				else if (w instanceof PhysicalConductor && !((PhysicalConductor) w).parentWinding.isPEECModelConductor())
				{
					gecko.geckomagnetics.foilwindings.AirGapConductor modelObject = new gecko.geckomagnetics.foilwindings.AirGapConductor(new NComplex(0), new Point2D.Double((w.x + xdelta) * 1000, (w.y + ydelta) * 1000), w);
					modelObjects.add(modelObject);
					this.addToConductorsSortedByWindings(((PhysicalConductor) w).parentWinding, modelObject);
					continue;
				}
				else if (w instanceof PhysicalConductor && ((PhysicalConductor) w).parentWinding.isPEECModelConductor())
				{
					PhysicalConductor pc = (PhysicalConductor) w;
					// Every PEEC-model winding must be a WindingRect (foil included), or this cast
					// throws.
					WindingRect wr = (WindingRect) pc.parentWinding;
					ConductorF newRect = null;
					// Skin depth 1/sqrt(pi * mu0 * sigma * f) with mu0 = 4*pi*1e-7. Example: sigma
					// = 5.8e7 S/m at 100 kHz gives about 0.21 mm.
					double skin_depth = 1 / Math.sqrt(1 * Math.PI * Math.PI * 4e-7 * pc.parentWinding.material.getConductivity(windingTemp) * this._max_freq);
					if (pc.parentWinding instanceof WindingFoil)
					{
						// Foil cells: ceil(width / 2 delta) across, capped at 10, and ceil(length
						// / 2 delta) along, capped at 40. Example: delta 0.21 mm, 1 mm by 20 mm
						// foil gives 3 by 40.
						int DISX = (int) Math.min(10, Math.ceil(wr.getWidth() / skin_depth / 2));
						int DISY = (int) Math.min(40, Math.ceil(wr.getLength() / skin_depth / 2));
						newRect = ConductorF.fabricWithDiscretizationStrategy(wr.getWidth() * 1000, wr.getLength() * 1000,
								new Point2D.Double((w.x + xdelta) * 1000, ((w.y + ydelta) * 1000)),
								new ConstantDiscretizationStrategy(DISX), new ConstantDiscretizationStrategy(DISY), new NComplex(0),
								pc.parentWinding.material.getConductivity(windingTemp), pc);

					}
					else
					{
						int DISX, DISY;
						final boolean test;
						if (myTestConductor == null)
						{
							// Coarsens the grid as the conductor count grows, to keep the matrix
							// size bounded: above 60 the cap is 10, above 200 it is 8 with factor
							// 2.5, above 250 it is 6 with factor 4. Example: 100 conductors, 2 mm
							// width, delta 0.21 mm gives ceil(2 / 0.42) = 5 cells. At least one
							// cell is always kept.
							double roughFactor = 2;
							int MAX_DISCR = 12;
							if (this._conductors.size() > 60)
							{
								MAX_DISCR = 10;
							}
							if (this._conductors.size() > 200)
							{
								MAX_DISCR = 8;
								roughFactor = 2.5;
							}
							if (this._conductors.size() > 250)
							{
								MAX_DISCR = 6;
								roughFactor = 4;
							}
							DISX = (int) Math.max(Math.min(MAX_DISCR, Math.ceil(wr.getWidth() / (roughFactor * skin_depth))), 1);
							DISY = (int) Math.max(Math.min(MAX_DISCR, Math.ceil(wr.getLength() / (roughFactor * skin_depth))), 1);
							test = false;
						}
						else
						{
							// Resolution falls with distance from the test conductor. Inside a
							// third of the 0.04 m by 0.05 m box it is full (up to 10), inside the
							// box it is halved, inside twice the box it is quartered, and beyond
							// that one cell is used. Both counts are derived from the width.
							final double testX = myTestConductor.x;
							final double testY = myTestConductor.y;
							final double testWidth = 0.04;
							final double testHeight = 0.05;
							test = w.x > testX - testWidth / 3 && w.x < testX + testWidth / 3 && w.y < testY + testHeight / 3 && w.y > testY - testHeight / 3;
							if (test)
							{
								DISX = (int) Math.min(10, Math.ceil(wr.getWidth() / skin_depth));
								DISY = (int) Math.min(10, Math.ceil((wr.getWidth() / skin_depth)));

							}
							else if (w.x > testX - testWidth && w.x < testX + testWidth && w.y < testY + testHeight && w.y > testY - testHeight)
							{
								DISX = (int) Math.min(10, Math.ceil(wr.getWidth() / skin_depth)) / 2;
								DISY = (int) Math.min(10, Math.ceil((wr.getWidth() / skin_depth))) / 2;
							}
							else if (w.x > testX - testWidth * 2 && w.x < testX + testWidth * 2 && w.y < testY + testHeight * 2 && w.y > testY - testHeight * 2)
							{
								DISX = (int) Math.min(10, Math.ceil(wr.getWidth() / skin_depth)) / 4;
								DISY = (int) Math.min(10, Math.ceil((wr.getWidth() / skin_depth))) / 4;
							}
							else
							{
								DISX = 1;
								DISY = 1;
							}
						}

						newRect = ConductorF.fabricWithDiscretizationStrategy(wr.getWidth() * 1000, wr.getLength() * 1000,
								new Point2D.Double((w.x + xdelta) * 1000, ((w.y + ydelta) * 1000)),
								new BorderDiscretization(DISX), new BorderDiscretization(DISY), new NComplex(0),
								pc.parentWinding.material.getConductivity(windingTemp), pc);
						// if this window matches the testing, save the filament
						conductorMap.put(newRect, w);
						// Only a rectangle in the innermost zone becomes the test rectangle.
						if (test)
						{
							_testRect = newRect;
						}
					}

					modelObjects.add(newRect);
					this.addToConductorsSortedByWindings(pc.parentWinding, newRect);
					// store the rectancles in the Conductor => only do once, then
					// they're shared by all refernces to that one conductor object
					w._freqSubRectangles.clear();
					// The conductor now shares the solver's sub-rectangles, whose centre points
					// calculate converts back to metres at the end.
					w._freqSubRectangles.addAll(newRect._subRectangles);
				}
			}
			// With four walls, mirror planes lie on all four window edges; otherwise only the left
			// edge at -width/2 is mirrored.
			if (_numberOfWalls == 4)
			{
				modelObjects.add(new MirrorPlaneHorizontal(-1 * this.getWindowHeight() / 2 * 1000));
				modelObjects.add(new MirrorPlaneHorizontal(this.getWindowHeight() / 2 * 1000));

				modelObjects.add(new MirrorPlaneVertical(-1 * this.getWindowWidth() / 2 * 1000));
				modelObjects.add(new MirrorPlaneVertical(this.getWindowWidth() / 2 * 1000));
			}
			else
			{
				modelObjects.add(new MirrorPlaneVertical(-1 * this.getWindowWidth()/2*1000));
			}
			// Checked before the costly matrix setup, so a stop leaves _solver unbuilt.
			if (stop) {
				LOGGER.info("Stopping before setting up InductanceMatrixb");
				return false;
			}
			long tic = System.currentTimeMillis();
			_solver = new TwoDSolver(modelObjects, 3);
			_solver.doMirroring();

			// Computed once here and reused for every harmonic in calculate.
			_solver.calculateInductanceMatrix();
			long toc = System.currentTimeMillis();
			LOGGER.log(Level.FINE, "Calculating Inductance Matrix took {0} s", (toc - tic) * 0.001);
			return true;

		}
		else
		{
			// Thrown when the windings list is empty.
			throw new RuntimeException("At least one winding must be present");
		}
	}

	private double[] calculate()
	{
		double totalPower = 0.0;
		double[] losses_per_winding = new double[_windings.length];

		// Largest amplitude over all windings and all harmonics, including index 0. It sets the
		// skip threshold below.
		double max_current = 0;
		for (Winding winding : _windings)
		{
			HarmonicMagnitude[] current_harmonics = winding.getCurrentHarmonicMagnitudes();
			for (HarmonicMagnitude current : current_harmonics) {
				if (current.amp > max_current) {
					max_current = current.amp;
				}
			}
		}

		// Index 0 is never solved, and index 1 is always solved. A later harmonic is skipped when
		// every winding is below 2% of the maximum, e.g. a 10 A maximum skips a harmonic where all
		// windings are under 0.2 A.
		for (int freq_number = 1; freq_number < _freqs.length; freq_number++)
		{

			if (stop) {
				LOGGER.info("Frequency loop: stopping");
				return losses_per_winding;
			}

			long tick = System.currentTimeMillis();
			double freq = _freqs[freq_number];
			boolean too_low = true;
			if (freq_number > 1) {
				for (Winding winding : _windings) {
					too_low &= winding.getCurrentHarmonicMagnitudes()[freq_number].amp < 0.02 * max_current;
						LOGGER.finest("current" + winding.windingNumber + " is " + winding.getCurrentHarmonicMagnitudes()[freq_number]);
				}
				if (too_low) {
					LOGGER.fine("jump this current magnitude");
					continue;
				}
			}

			// Sets this harmonic's current on each conductor-type object; field vectors and mirror
			// planes are skipped.
			for (AbstractTwoDModelObject modelO : modelObjects)
			{
				final int currentDirection;
				double current;
				if (modelO instanceof ConductorF)
				{
					ConductorF conductorf = (ConductorF) modelO;
					PhysicalConductor winding = conductorf.conductor;
					winding.getWindingIdNumber();
					currentDirection = winding.direction.sign();
					// the sign follows the currentDirection:
					// XFilar currents flow in only one direction instead
					// of having symmetrical currents like in each conductor
					// in round wires (this is because of our peculiar arrangement of the conductors
					// in the PEEC model code...
					current = winding.getCurrentHarmonicMagnitudes()[freq_number].amp * currentDirection;
					// REAL uses the signed amplitude only, and POLAR splits it into cos and sin of
					// the phase. Any other mode throws before solving.
					if (this.isComplex == Conductor.Complex.REAL)
					{
						conductorf.setCurrent(new NComplex(current));
					}
					else if (this.isComplex == Conductor.Complex.POLAR)
					{
						double phase = winding.getCurrentHarmonicMagnitudes()[freq_number].phase;
						NComplex complexCurrent = new NComplex(Math.cos(phase) * current, Math.sin(phase) * current);
						conductorf.setCurrent(complexCurrent);
					}
					else
					{
						throw new UnsupportedOperationException("Cartesian complex not yet supported");
					}
				}
				else if (modelO instanceof gecko.geckomagnetics.foilwindings.AirGapConductor)
				{
					gecko.geckomagnetics.foilwindings.AirGapConductor airGapConductor = (gecko.geckomagnetics.foilwindings.AirGapConductor) modelO;
					currentDirection = airGapConductor.getConductor().direction.sign();
					// the sign follows the currentDirection, as for the rectangular conductors above
					current = airGapConductor.getConductor().getCurrentHarmonicMagnitudes()[freq_number].amp * currentDirection;
					if (this.isComplex == Conductor.Complex.REAL)
					{
						airGapConductor.setCurrent(new NComplex(current));
					}
					else if (this.isComplex == Conductor.Complex.POLAR)
					{
						double phase = airGapConductor.getConductor().getCurrentHarmonicMagnitudes()[freq_number].phase;
						NComplex airGapCurrent = new NComplex(Math.cos(phase) * current, Math.sin(phase) * current);
						airGapConductor.setCurrent(airGapCurrent);
					}
					else
					{
						throw new UnsupportedOperationException();
					}
				}
			}
			try
			{
				// An out-of-memory error is logged and shown to the user, and then rethrown.
				_solver.setUpMatrixWithResistances();
			}
			catch (java.lang.OutOfMemoryError oome)
			{
				LOGGER.log(java.util.logging.Level.SEVERE, "Out of memory error trying to allocate memory for winding loss! Increase JVM memory for MDM in the SIMPLIS options.", oome);
				JOptionPane.showMessageDialog(null,
						"Out of memory error! To avoid this, increase the Java Virtual Machine memory in the SIMPLIS MDM options\n" + oome.getMessage(),
						"MDM OUT OF MEMORY",
						JOptionPane.ERROR_MESSAGE);
				throw oome;
			}
			// The total real power is only logged; the per-winding losses come from the
			// sub-rectangles below.
			_solver.solveModelAtFrequency(freq);
			double totalConductionLosses = _solver.getTotalRealPower();
			LOGGER.fine(String.format("Total Power %s W/m", totalConductionLosses));
			// get results and add them to Conductors
			long tock = System.currentTimeMillis();
			LOGGER.fine(String.format("solving at frequency %s in %s seconds", freq, (float) ((tock - tick) / 1000.0)));

			// Rectangles add their sub-rectangle conduction losses (per metre) times the conductor
			// length. Line-current objects take the H field at their centre point, get an analytic
			// proximity loss and scale it by length.
			for (int k = 0; k < conductors_sorted_by_windings.size(); k++)
			{
				Winding winding = _windings[k];
				double loss_in_this_winding = 0.0;
				List<AbstractConductor> list = conductors_sorted_by_windings.get(k);
				boolean isRound = false;
				for (AbstractConductor one_conductor : list)
				{

					if (one_conductor instanceof ConductorF)
					{
						ConductorF condF = (ConductorF) one_conductor;
						double lossPerConductorRectangle = 0;
						for (ConductorRectangle subRectangle : one_conductor._subRectangles)
						{
							double lossInDiscretizationRectangle = subRectangle.getConductionLosses();
							lossPerConductorRectangle += lossInDiscretizationRectangle * condF.conductor.individualLength;
						}
						if (one_conductor.equals(_testRect))
						{
							conductorMap.get(one_conductor).newLossCalculation = lossPerConductorRectangle;
						}
						loss_in_this_winding += lossPerConductorRectangle;
					}
					else if (freq_number > 0)
					{
						isRound = true;
						assert one_conductor.getConductor() instanceof PhysicalConductor;
						assert one_conductor instanceof gecko.geckomagnetics.foilwindings.AirGapConductor;
						PhysicalConductor conductor = (PhysicalConductor) one_conductor.getConductor();

						// The field is evaluated from the solver's original rectangles at the
						// single sub-rectangle centre of this line current.
						double h_field = FieldVectors.calculateHField(one_conductor._subRectangles.get(0)._centerPoint, _solver._originalRectangles);

						LOGGER.fine(h_field + "\t" + conductor.x + "\t" + conductor.y);

						// The real part of the solved current at this line current is passed as
						// the current.
						double losses_in_this_cond_at_this_frequency = conductor.parentWinding.calculateProximityLosses(h_field, freq, one_conductor._subRectangles.get(0).getCalculatedCurrent().getRe());

						// Make the loss for a particular conductor scaled to the length
						losses_in_this_cond_at_this_frequency *= conductor.individualLength;

						double losses_before = conductor.getTotalWindingLossesInWatts();
						// Keeps a running total on the conductor across all solved harmonics.
						conductor.setTotalConductorLosses(losses_before + losses_in_this_cond_at_this_frequency);
						loss_in_this_winding += losses_in_this_cond_at_this_frequency;
					}
				}
				losses_per_winding[k] += loss_in_this_winding;

				// If the winding holds any line-current object, its whole sum is recorded as PROX,
				// even when it also has rectangles; otherwise it is recorded as AC.
				if (isRound)
				{
					this._simulationResult.putLosses(_windings[k].toString(), freq, Losstype.PROX.name(), loss_in_this_winding);
					lt.add(winding, freq, Losstype.PROX, loss_in_this_winding);
				}
				else
				{
					this._simulationResult.putLosses(_windings[k].toString(), freq, Losstype.AC.name(), loss_in_this_winding);
					lt.add(winding, freq, Losstype.AC, loss_in_this_winding);
				}
			}
		}
		
		// Convert the sub-rectangle center points back to meters, relative to their parent conductor
		for (Conductor one_winding : _conductors)
		{
			if (one_winding instanceof PhysicalConductor)
			{
				if (((PhysicalConductor) one_winding).parentWinding instanceof WindingRect)
				{
					for (ConductorRectangle one_subRectangle : one_winding._freqSubRectangles)
					{
						// Centres are stored in window mm. Subtracting the parent centre and
						// dividing by 1000 gives metres relative to the conductor, e.g. (-4.5, 2)
						// with parent (-5, 2) gives (0.0005, 0).
						one_subRectangle._centerPoint.setLocation((one_subRectangle._centerPoint.getX() - ((ConductorF) one_subRectangle.getParentConductor()).getCenterPoint().getX()) / 1000, (one_subRectangle._centerPoint.getY() - ((ConductorF) one_subRectangle.getParentConductor()).getCenterPoint().getY()) / 1000);
						// Unlinks the sub-rectangle from its parent once its position no longer
						// depends on the parent.
						one_subRectangle._parentConductor = null;
					}
				}
			}
		}
		// release the solver
		_solver = null;
		// A later calculation needs setup to run again, because the solver is null after this
		// point.
		LOGGER.fine(String.format("Summed up losses: %s", Arrays.toString(losses_per_winding)));
		return losses_per_winding;
	}

	/**
	 * Sets the flag; the running loops return what they have summed so far.
	 */
	public void stop() {
		stop = true;
	}

	private double getWindowWidth()
	{
		return windowWidth;
	}

	private double getWindowHeight()
	{
		return windowHeight;
	}

	/**
	 * Adds the object to the list of its own winding, and to each XFilar winding whose single
	 * windings contain it, so its loss counts in both. Every XFilar check also prints a line to
	 * standard output.
	 */
	private void addToConductorsSortedByWindings(Winding w, AbstractConductor modelObject)
	{
		for (int i = 0; i < _windings.length; i++)
		{
			if (w == _windings[i])
			{
				List<AbstractConductor> list = conductors_sorted_by_windings.get(i);
				list.add(modelObject);
			}
			else if (_windings[i] instanceof WindingXFilar)
			{
				System.out.println(w + " ### " + ((WindingXFilar) _windings[i]).singleWinding);
				if (((WindingXFilar) _windings[i]).getSingleWindings().contains(w))
				{
					List<AbstractConductor> list = conductors_sorted_by_windings.get(i);
					list.add(modelObject);
				}
			}
		}

	}
}
