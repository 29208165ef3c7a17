package gecko.geckomagnetics.windings;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import gecko.geckomagnetics.ConductorMaterial;
import gecko.geckomagnetics.CoreLeg;
import gecko.geckomagnetics.WindingAlignment;
import gecko.geckomagnetics.cores.ToroidCore;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.math.KelvinFunctions;
import gecko.geckomagnetics.script.HFieldVector;
import gecko.geckomagnetics.waveforms.HarmonicMagnitude;

import java.awt.Shape;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * A Winding is a set of conductors with the same material and geometry.
 */
public abstract class Winding implements WindingAbstract {
	private static final Logger LOGGER = Logger.getLogger(Winding.class.getName());
	/** Winding material. */
	public final ConductorMaterial material;
	/**
	 * Winding parameters. Primary needed to create new winding and make distinctions in GUI.
	 * Fundamental values needed to call calculation methods requiring the winding parameters.
	 * Material does not need to be an explicit parameter here.
	 */
	public final ImmutableMap<String, Double> _parameters;
	/** Winding parallels. Windings that are parallel when defined that way electrically. */
	private WindingParallel windingParallel = null;

	private String caption = null;
	/** Core leg the winding is on. */
	private UniqueLeg leg;
	/** Winding Spacing. Parallel to leg and parallel to normal vector. */
	public final WindingSpacing spacing;

	/** Pins belonging to this winding in the bobbin form. */
	public BobbinPins terminals = null;
	public WindingTape tape = null;

	public double temperature;
	public static final double EPSILON = 0.95;
	protected String dbName;

	protected Winding(ConductorMaterial windingMaterial, double initialTemperature, Map<String, Double> windingParams,
			WindingSpacing spacing) {
		this.material = windingMaterial;
		this.temperature = initialTemperature;
		// Copies the map, so later changes to windingParams do not reach this winding; Guava
		// rejects null keys or values here.
		this._parameters = ImmutableMap.copyOf(windingParams);
		this.spacing = spacing;
	}

	/**
	 * Returns {RDC, FR, GR} per unit length for a solid round wire. Skin depth is
	 * 1/sqrt(π·μ0·μr·σ·f) with μ0 = 4π·1e-7; for σ = 5.8e7 S/m and f = 100 kHz it is about 0.209
	 * mm, so a 1 mm wire gives zeta ≈ 3.38.
	 */
	protected static double[] roundWireLossParameters(double sigma, double diameter, double frequency, double mu_r) {
		double[] lossParameters = new double[3];
		final double skin = 1 / Math.sqrt(Math.PI * 4 * Math.PI * 1e-7 * mu_r * sigma * frequency);
		double zeta = diameter / (Math.sqrt(2) * skin);
		// DC resistance
		double RDC = 4 / (Math.PI * (diameter * diameter) * sigma);
		// RDC = 1/(σ·πd²/4); for d = 1 mm and σ = 5.8e7 S/m that is about 0.0220 Ω/m.
		lossParameters[0] = RDC; 
		// FR
		double kelvinBer0 = KelvinFunctions.kelvinBerNu0(zeta);
		double kelvinBer1 = KelvinFunctions.kelvinBerNu1(zeta);
		double kelvinBei0 = KelvinFunctions.kelvinBeiNu0(zeta);
		double kelvinBei1 = KelvinFunctions.kelvinBeiNu1(zeta);
		double FR = (zeta / (4 * Math.sqrt(2)))
				* ((kelvinBer0 * kelvinBei1 - kelvinBer0 * kelvinBer1 - (kelvinBei0 * kelvinBer1 + kelvinBei0 * kelvinBei1))
						/ (Math.pow(kelvinBer1, 2) + Math.pow(kelvinBei1, 2)));
		lossParameters[1] = FR;
		// GR
		double kelvinBer2 = KelvinFunctions.kelvinBerNu2(zeta);
		double kelvinBei2 = KelvinFunctions.kelvinBeiNu2(zeta);
		final double GR2 = ((-zeta * Math.PI * Math.PI * diameter * diameter) / (2 * Math.sqrt(2)))
				* ((kelvinBer2 * kelvinBer1 + kelvinBer2 * kelvinBei1 + (kelvinBei2 * kelvinBei1 - kelvinBei2 * kelvinBer1))
						/ (Math.pow(kelvinBer0, 2) + Math.pow(kelvinBei0, 2)));
		lossParameters[2] = GR2;
		return lossParameters;
	}
	
	/**
	 * Returns {skin depth, zeta}, not loss values. Skin depth is sqrt(ρ/(π·f·μ0)) with μr taken as
	 * 1, and zeta is d/skin without the √2 used in roundWireLossParameters.
	 */
	protected static double[] alternativeRoundWireLossParameters(double rho, double diameter, double frequency) {
		double skin = Math.sqrt(rho / (Math.PI * frequency * (4 * Math.PI * 1e-7)));
		double zeta = diameter / skin;
		return new double[]{skin, zeta};
	}

	public static final DecimalFormat isolationFormat = new DecimalFormat("#0.0###");
	public static final DecimalFormat windingFormat = new DecimalFormat("###0.0##");
	/** The index in the database. */
	private int dbID = -1;
	/**
	 * The number in the group of Windings which are in parallel.
	 */
	protected int windingNumber = 1;
	/**
	 * The direction the current goes, -1 for into plane, otherwise out of plane.
	 */
	protected int currentDirection = 1;

	public double thermalCorrectionFactor() {
		return 1.0;
	}
	
	public abstract long strayInductanceHashCode();

	/* Class implementation starts with the basic getter and setter methods. */

	/**
	 * Multiple harmonic amplitudes representing the time varying current of 
	 * this winding.
	 */
	public transient HarmonicMagnitude[] currentHarmonicMagnitudes;

	public HarmonicMagnitude[] getPhases() {
		return currentHarmonicMagnitudes;
	}

	public abstract boolean isPEECModelConductor();

	public abstract double[] getLossParameters(double frequency);

	/**
	 * copyParticular builds the subtype state, and the shared fields are set here afterwards. leg
	 * and terminals end up as the same references as in the source; windingParallel goes through
	 * its own copy().
	 */
	@Override
	public final Winding copy() {
		Winding w = copyParticular();
		w.leg = leg;
		w.currentDirection = currentDirection;
		w.dbID = dbID;
		if (windingParallel != null) {
			w.windingParallel = windingParallel.copy();
		}
		w.caption = caption;
		w.dbName = dbName;
		w.windingNumber = windingNumber;
		w.terminals = terminals;
		return w;
	}

	public abstract Winding copyParticular();

	public PhysicalConductor conductorFabricSingle(double newX, double newY) {
		Conductor.GeomDirection direction;
		// Only -1 gives INTOPLANE; every other value gives OUTOFPLANE.
		if (currentDirection == -1) {
			direction = Conductor.GeomDirection.INTOPLANE;
		} else {
			direction = Conductor.GeomDirection.OUTOFPLANE;
		}
		PhysicalConductor pc = PhysicalConductor.create(newX, newY, direction, this);
		return pc;
	}

	public Collection<Conductor> conductorFabric(double newX, double newY, int turnsNumber) {
		PhysicalConductor cond = conductorFabricSingle(newX, newY);
		cond.setTurnNumber(turnsNumber);
		return Collections.singleton(cond);
	}

	/* Code for Proximity Losses, namely calculateProximityLosses(). */

	protected static final double[] roundWireProximityField(Conductor cond, Conductor[] windings, double[][] currents, double[] fluxDensities) {
		// Returns the H-field magnitude at cond for each harmonic, treating every other conductor
		// as an infinite line current, H = I/(2πr), at right angles to the distance vector. Entry
		// 0 (DC) is never filled and stays 0.
		double[] Hfields = new double[currents[0].length];
		double[] HxAirGap = new double[currents[0].length];
		double[] HyAirGap = new double[currents[0].length];
		double[] Hx = new double[currents[0].length];
		double[] Hy = new double[currents[0].length];
		int windingDirection = cond.direction.sign;
		for (Conductor otherWinding:windings) {
			if (cond != otherWinding) {
				int otherWindingDirection = otherWinding.direction.sign;
				// +1 when both conductors carry current the same way, -1 when opposite.
				int direction = (windingDirection == otherWindingDirection) ? 1 : -1;
				// Distance vector from this conductor to the other one
				double xDist = otherWinding.x - cond.x;
				double yDist = otherWinding.y - cond.y;
				
				// No other conductor may share cond's position. Dividing components by r² gives
				// (unit vector)/r; for 1 A at 10 mm along x, Hy ends up about -15.9 A/m.
				double denominator = xDist * xDist + yDist * yDist;
				assert denominator != 0.0;
				double inverseDenominator = 1 / denominator;
				
				if (otherWinding.isAirGap()) {
					AirGapConductor otherAirGap = (AirGapConductor) otherWinding;
					// Air-gap conductors take an MMF from the flux density of each harmonic
					// instead of a row of currents.
					for (int i = 1; i < currents[0].length; i++) {
						// Hphi due to air gap
						double mmf = (double) direction * otherAirGap.getMMFCurrent(fluxDensities[i]);
						HxAirGap[i] += mmf * yDist * inverseDenominator;
						HyAirGap[i] += -1 * (mmf * xDist) * inverseDenominator;
					}
				} else {
					// windingNumber is 1-based and selects the row of currents, so it must lie in
					// 1..currents.length.
					int otherWindingNumber = ((PhysicalConductor) otherWinding).parentWinding.windingNumber;
					for (int i = 1; i < currents[0].length; i++) {
						// Hphi due to winding
						Hx[i] += direction * currents[otherWindingNumber - 1][i] * yDist * inverseDenominator;
						Hy[i] -= direction * currents[otherWindingNumber - 1][i] * xDist * inverseDenominator;
					}
				}
			}
		}
		double HxTot = 0.0;
		double HyTot = 0.0;
		// The 2π of H = I/(2πr) is applied once here, after all contributions are summed.
		for (int i = 1; i < currents[0].length; i++) {
			HxTot = (Hx[i] + HxAirGap[i]) / (2 * Math.PI);
			HyTot = (Hy[i] + HyAirGap[i]) / (2 * Math.PI);
			Hfields[i] = Math.sqrt(HxTot * HxTot + HyTot * HyTot);
			if (Double.isNaN(Hfields[i])) {
				LOGGER.warning("He[" + i + "] is NaN!");
			}
		}
		return Hfields;
	}
	
	/**
	 * Sums losses over harmonics 1 and up with a uniform field HE = N·I/(√2·π·Di). For N = 10, I =
	 * 2 A and Di = 20 mm, HE ≈ 225 A/m.
	 */
	public final double calculateProximityLossesInToroid(HarmonicMagnitude[] currents, ToroidCore core, int N) {
		double Pprox = 0.0;
		for (int freqIndex = 1; freqIndex < currents.length; freqIndex++) {
			double HE = (N * currents[freqIndex].amp) / (Math.sqrt(2) * Math.PI * core.getInnerDiameter());
			Pprox += calculateProximityLosses(HE, currents[freqIndex]);
		}
		return Pprox;
	}
	
	public double calculateProximityLossesInToroidAlternative(HarmonicMagnitude[] currents, ToroidCore core, int N) {
		int n;
		double d;
		// Returns a loss factor rather than a power, using only the frequency of harmonic 1. Only
		// solid and litz round wire are accepted; n is 1 for solid wire and the strand count for
		// litz.
		if (this instanceof WindingSolidRound) {
			n = 1;
			d = ((WindingSolidRound) this).getWireDiameter();
		} else if (this instanceof WindingLitzRound) {
			n = ((WindingLitzRound) this).getNumberStrands();
			d = ((WindingLitzRound) this).getStrandWireDiameter();
		} else {
			throw new UnsupportedOperationException("Toroids can only have round wire!");
		}
		
		double[] wireLossParams = alternativeRoundWireLossParameters(material.getResistivity(temperature), d, currents[1].freq);
		double zeta = wireLossParams[1];
		
		double Gt = Math.pow(zeta, 6) + 2.7 * Math.pow(zeta, 5) - 1.3 * Math.pow(zeta, 4) - 17 * Math.pow(zeta, 3) + 85 * Math.pow(zeta, 2) - 43 * zeta;
		// At zeta = 0, Gt is 0 and the correction factor is 1.
		double proxCorrFactor = Math.pow(1 + (Gt / 1024), -0.5);
		
		// b_eq as average length of inner and outer perimeters
		double beq = (Math.PI / 2) * (core.getInnerDiameter() + core.getOuterDiameter());
		
		// beq is π(Di+Do)/2; for Di = 20 mm and Do = 40 mm it is about 94.2 mm.
		double proxLossFactor = proxCorrFactor * (Math.pow(Math.PI * n * N, 2) * d * d * Math.pow(zeta, 4)) / (192 * beq * beq);
		
		return proxLossFactor;
	}

	/* Code for Skin Losses, namely calculateSkinLoss(). */

	public double calculateSkinLoss(double current, double frequency){
		double[] lossParams = getLossParameters(frequency);
		return Winding.calculateUnStrandedSkinLoss(current, frequency, lossParams);
	}
	
	abstract String shortDescription();

	/**
	 * Index 0 is the DC entry and is skipped; only harmonics from 1 up add skin loss.
	 */
	public final double calculateSkinLosses(HarmonicMagnitude[] currents) {
		double Pskin = 0.0;
		for (int i = 1; i < currents.length; i++) {
			Pskin += calculateSkinLoss(currents[i].amp, currents[i].freq);
		}
		return Pskin;
	}

	/**
	 * Return the thickness of the winding (could be width, height, depending on implementation)
	 * in the x dimension.
	 * 
	 * @deprecated use getBoundingWidth()
	 */
	@Deprecated
	public final double getWindingThickness() {
		return getBoundingWidth();
	}

	public void setWindingInfo(String windingName) {
		dbName = windingName;
	}

	protected String getBasicInfo() {
		String basicInfo = "Winding:                          " + dbName + "\n" + "Type:                             "
				+ shortDescription() + "\n" + "Material:                         " + material.toString() + "\n"
				+ "Caption:                             " + caption + "\n" + getParallelString();
		return basicInfo;
	}

	/**
	 * @return The windingParallel name, if any, and "\n".
	 */
	private String getParallelString() {
		String parString = "";
		if (windingParallel != null) {
			parString = "Parallel:                         " + windingParallel.name + "\n";
		}
		return parString;
	}

	public String getDbName() {
		return dbName;
	}

	public abstract String getShapeName();

	public final String getInformation() {
		return getBasicInfo() + getParticularInfo();
	}

	@Override
	public final String getInformationWithNumberOfTurns(String numberOfTurnsInfo) {
		String windingInformation = getBasicInfo() + numberOfTurnsInfo;
		return windingInformation;
	}

	public int getDBID() {
		return dbID;
	}

	public void setDBID(int id) {
		dbID = id;
	}

	public int getWindingIdNumber() {
		return windingNumber;
	}

	public void setWindingIdNumber(int number) {
		windingNumber = number;
	}

	public int getCurrentDirection() {
		return currentDirection;
	}

	public void setCurrentDirection(int direction) {
		currentDirection = direction;
	}

	// Abstract methods

	public abstract double calculateCLayer(int layer, WindingAlignment alignment);

	/**
	 * Width of the inscribing rectangle in the yz-plane. Width in z direction.
	 */
	public abstract double getBoundingWidth();

	/**
	 * Height of the inscribing rectangle in the yz-plane. Height in y direction.
	 */
	public abstract double getBoundingHeight();


	/**
	 * Returns the surface area in the yz-plane (topdown view not sideview)
	 * of the winding conductors in square meters
	 */
	public abstract double getConductingArea();	
	
	@Override
	public HarmonicMagnitude[] getCurrentHarmonicMagnitudes() {
		return currentHarmonicMagnitudes;
	}

	@Override
	public void setCurrentHarmonicMagnitudes(HarmonicMagnitude[] currentHarmonicMagnitudes) {
		this.currentHarmonicMagnitudes = currentHarmonicMagnitudes;
	}

	/* Yet more calculateLosses()... */

	public final double[] calculateProximityLosses(double[] He) {
		// Entry 0 is DC and stays 0. currentHarmonicMagnitudes must be set and at least as long as
		// He.
		double[] Pprox = new double[He.length];
		Pprox[0] = 0.0;
		for (int frequIndex = 1; frequIndex < He.length; frequIndex++) {
			Pprox[frequIndex] = calculateProximityLosses(He[frequIndex], currentHarmonicMagnitudes[frequIndex]);
		}
		return Pprox;
	}

	public final double[] calculateProximityLossesWithPhases(HFieldVector[] He) {
		double[] HeAmplitudes = new double[He.length];
		// Entry 0 of He is never read; it reaches calculateProximityLosses as 0.
		for (int n = 1; n < He.length; n++) {
			// xy-component of field polarization amplitude
			HeAmplitudes[n] = WindingSolidRound.calculatePolarizationAmplitude(He[n]);
		}
		return calculateProximityLosses(HeAmplitudes);
	}

	/**
	 * Only entry 0 is read: at frequency 0 the skin depth is infinite and the AC factors are not
	 * meaningful.
	 */
	double getDCResistancePerLenth() {
		return getLossParameters(0.0)[0];
	}

	abstract double calculateProximityLosses(double h_field, double frequency, double current);

	public double calculateProximityLosses(double h_field, HarmonicMagnitude mag) {
		return calculateProximityLosses(h_field, mag.freq, mag.amp);
	}

	/**
	 * Splits the current evenly over the strands: n·RDC·FR·(I/n)² = RDC·FR·I²/n. With n = 10 and I
	 * = 5 A the current term is 2.5 A².
	 */
	public static double calculateStrandedSkinLoss(double current, double frequency, int numberStrands, double[] lossParams) {
		double RDC = lossParams[0];
		double FR = lossParams[1];
		return numberStrands * RDC * FR * (current / numberStrands) * (current / numberStrands);
	}

	/**
	 * Loss per unit length, since RDC is per length.
	 */
	public static double calculateUnStrandedSkinLoss(double current, double frequency, double[] lossParams) {
		double RDC = lossParams[0];
		double FR = lossParams[1];
		checkLossParams(FR, RDC);

		return (RDC * FR) * (current * current);
	}

	/**
	 * Only logs; it never throws, so a NaN still reaches the caller's result.
	 */
	public static void checkLossParams(double GR, double RDC) {
		if (Double.isNaN(RDC)) {
			LOGGER.warning("RDC is NaN!");
		} else if (Double.isInfinite(RDC)) {
			LOGGER.warning("RDC is Infinite!");
		}
		if (Double.isNaN(GR)) {
			LOGGER.warning("GR is NaN!");
		}
	}

	public abstract String checkWinding();

	/* Magnetostatics  */

	protected double[] fieldMemory = new double[2];

	/**
	 * The H-Field [x, y] at the pos from the current element.
	 * Ignores off-direction component.
	 */
	double[] calcHFieldPerUnitCurrent(double deltaX, double deltaY) {
		// Each call overwrites the shared fieldMemory array, so read both values before the next
		// call. For deltaX = 0.01 m and deltaY = 0 the result is [0, -15.9] per ampere.
		assert (deltaX != 0.0 || deltaY != 0.0) : "self-field should not be calculated!";
		double inverseDenominator = 1 / (2 * Math.PI * ((deltaX * deltaX) + (deltaY * deltaY)));
		fieldMemory[0] = deltaY * inverseDenominator;
		fieldMemory[1] = -deltaX * inverseDenominator;
		return fieldMemory;
	}

	/**
	 * @return the spacing between the conductors along the direction vector, parallel to the leg.
	 */
	public final float getXSpacing() {
		// The spacing value is taken relative to the bounding width, and the result is narrowed to
		// float.
		double width = getBoundingWidth();
		return (float) spacing.xd.getValue(width);
	}

	/**
	 * @return the spacing between the conductors along the normal vector, parallel to free space.
	 */
	public final float getYSpacing() {
		double height = getBoundingHeight();
		return (float) spacing.yd.getValue(height);
	}

	/**
	 * @param conductors the conductors to collect the winding types from
	 * @return the set of unique winding types
	 */
	public static Set<Winding> collectWindingTypes(Iterable<? extends Conductor> conductors) {
		// Conductors that are not PhysicalConductor, such as air-gap conductors, are skipped; the
		// set keeps first-seen order without duplicates.
		ImmutableSet.Builder<Winding> bl = ImmutableSet.builder();
		for (Conductor c : conductors) {
			if (c instanceof PhysicalConductor) {
				Winding w = ((PhysicalConductor) c).parentWinding;
				bl.add(w);
			}
		}
		return bl.build();
	}

	/**
	 * @param windings the list of windings that defines the keys of the map
	 * @param conductors the conductors to collect the winding types from
	 * @return a map of unique winding types to the sum of their winding turn numbers
	 */
	public static Map<Winding, Integer> collectWindingTypes(List<Winding> windings, Iterable<? extends Conductor> conductors) {
		// Keys come from windings in list order, each starting at 0, so a winding with no
		// conductors stays at 0. XFilar windings are replaced by their single windings, so
		// conductors must point at those.
		Map<Winding, Integer> wmap = new LinkedHashMap<>();
		for (Winding w : windings) {
			if (w instanceof WindingXFilar) {
				List<Winding> ws = ((WindingXFilar) w).getSingleWindings();
				for (Winding wS : ws) {
					wmap.put(wS, 0);
				}
			} else {
				wmap.put(w, 0);
			}
		}
		// count all the turns
		for (Conductor c : conductors) {
			if (c instanceof PhysicalConductor) {
				Winding w = ((PhysicalConductor) c).parentWinding;
				// Every physical conductor must belong to one of the keys; an unknown parent
				// throws instead of adding a new entry.
				if (w == null) {
					throw new IllegalArgumentException("Every Conductor must have a parent Winding");
				}
				Integer count = wmap.get(w);
				if (count != null) {
					wmap.put(w, ++count);
				} else {
					throw new IllegalArgumentException("Conductor has an unknown parent Winding " + w);
				}
			}
		}
		return wmap;
	}

	public WindingParallel getWindingParallel() {
		return windingParallel;
	}

	public void setWindingParallel(WindingParallel windingParallel) {
		this.windingParallel = windingParallel;
	}

	@Override
	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	abstract Shape getShape(double width, double height);

	public abstract double getTotalArea();

	@Override
	public UniqueLeg getCoreLeg() {
		return leg;
	}
	
	public CoreLeg getGapsLeg() {
		// The leg must be set before this is called.
		return leg.legacy();
	}

	public void setLeg(UniqueLeg leg) {
		this.leg = leg;
	}

	public double getIsolationThickness() {
		// A missing "s" entry means no isolation.
		return _parameters.getOrDefault("s", 0.0);
	}

	/**
	 * Thickness of all tape layers around one winding.
	 * 
	 * @return double
	 */
	public double getTotalTapeLayerThickness() {
		// No tape means zero thickness; 3 layers of 0.05 mm give 0.15 mm.
		if (tape == null) {
			return 0.0;
		} else {
			return tape.layers * tape.thickness;
		}
	}

	abstract String getParticularInfo();



	public static class WindingSpacing {
		// define the spacing between each winding turn
		public final RelativeValueHolder xd;
		public final RelativeValueHolder yd;

		public static WindingSpacing zero() {
			return new WindingSpacing(RelativeValueHolder.absolute(0), RelativeValueHolder.absolute(0));
		}

		public WindingSpacing(RelativeValueHolder xd, RelativeValueHolder yd) {
			this.xd = xd;
			this.yd = yd;
		}
	}

	public static class WindingTape {
		public final int layers;
		public final double thickness;

		public WindingTape(int tapeLayers, double tapeThickness) {
			this.layers = tapeLayers;
			this.thickness = tapeThickness;
		}

	}
}
