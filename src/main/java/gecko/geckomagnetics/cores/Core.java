/*
 * Abstract base for magnetic core shapes, which derives reluctances, volumes and drawing geometry
 * from a parameter map. initCore stores the parameters and places air gaps (user-defined gaps
 * first, then gaps from marker interfaces). It then sets material and temperature, runs the
 * subclass hooks that build air-gap reluctors and the coreSections multisets per Path, and finally
 * computes reluctanceFromInitPermeability. Most getters read _parameterMap or material, so
 * initCore must run first. Inductors and transformers are created through subclass factory hooks
 * and then initialized with this core.
 */
package gecko.geckomagnetics.cores;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import gecko.geckodb.GeneralDBRecord;
import gecko.geckomagnetics.AirGap;
import gecko.geckomagnetics.AirGapType2D;
import gecko.geckomagnetics.BobbinDimensions;
import gecko.geckomagnetics.CoreLeg;
import gecko.geckomagnetics.CoreMaterial;
import gecko.geckomagnetics.WindPosParams;
import gecko.geckomagnetics.WindingPrimSecStrategy;
import gecko.geckomagnetics.WindingsTransformerStrategyContext;
import gecko.geckomagnetics.gui.Bobbins;
import gecko.geckomagnetics.gui.cores.CoreGeometry;
import gecko.geckomagnetics.gui.windings.WindingContextCollection;
import gecko.geckomagnetics.magcomponent.AbstractWindingPlacementStrategy;
import gecko.geckomagnetics.magcomponent.Inductor;
import gecko.geckomagnetics.magcomponent.MagneticComponent;
import gecko.geckomagnetics.magcomponent.Transformer;
import gecko.geckomagnetics.magcomponent.TransformerWindingPlacement;
import gecko.geckomagnetics.windings.PhysicalConductor;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingManager;

import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.ScriptException;

public abstract class Core {

	private static final Logger LOGGER = Logger.getLogger(Core.class.getName());
	
	/**
	 * Stays -1 until setCoreInfo; used as the key into CoreGeometry.coreIDBobbinMap.
	 */
	public int _databaseID = -1;
	public final Map<AirGap, Double> _ECoreMultigapReluctance = new HashMap<AirGap, Double>();
	/**
	 * Rebuilt by the list-taking initCore as a copy of the user gaps, then extended by
	 * initPlaceAirGaps.
	 */
	public List<AirGap> _airGaps = new ArrayList<AirGap>();
	public List<ReluctorAirGap> _airGapReluctors = new ArrayList<ReluctorAirGap>();
	public CoreMaterial material;
	/**
	 * Set only by calculateReluctance(), from the material's relative permeability times the
	 * vacuum permeability.
	 */
	public double reluctance;
	public double reluctanceFromInitPermeability;
	/**
	 * Filled by subclasses in initializeCoreSections; the multiset count stores how many identical
	 * sections lie on a path.
	 */
	protected final Map<Path, Multiset<CoreSection>> coreSections = new HashMap<>();  
	public double temperature;
	public static final double epsilon = 0.95;
	public String name;

	public boolean useNewLeakageCalculation() {
		return false;
	}

  /** Generic number formatter. Used to put the width of the air gaps onto a String. */
	protected final DecimalFormat airGapFormat = new DecimalFormat("##0.0##");
	/** Generic number formatter. Used to put multiple dimensions onto a String. */
	protected final DecimalFormat dimensionFormat = new DecimalFormat("###0.0###");
	
	/**
	 * "####" is a sentinel meaning not yet computed; getStringHash replaces it on first use.
	 */
	protected String stringHash = "####";

    /** This flag is used to debug accesses to wrong parameters.
     *  In each core method an access to the _parameterMap.get() call
     *  the method assertWrongParameter() needs to be called.
     *  It uses an assertion whose error is logged if a wrong parameter is accessed.
     *  If the flag is set to false, nothing happens.
     */
	boolean debugWrongParameterFlag=false;
	List<AirGap> _userDefinedAirGaps;
	public Map<String, Double> _parameterMap;
	public Map<String,String> _stringParameterMap;
    private boolean _isCustomized;
    public String _coreScript = "";

	/**
	 * The assert is evaluated only when JVM assertions are enabled, and it fails only when the
	 * flag is true. The resulting AssertionError is caught and logged at SEVERE, so execution
	 * continues.
	 */
	void assertWrongParameter(String name){
		try {
			assert debugWrongParameterFlag == false : name
					+ " This parameter is not available in the core... avoid to use it!";
		} catch (AssertionError err) {
	        LOGGER.log(Level.SEVERE, err.toString(), err);
		}
	}
	
	public Bounds bounds = new Bounds();
	
	Core() {};
	
	abstract Inductor createUninitializedInductor();
	/**
	 * Builds the concrete inductor through the subclass hook, then initializes it with this core
	 * instance.
	 */
	Inductor createInductor(AbstractWindingPlacementStrategy wStrat, Core core, 
			WindingsTransformerStrategyContext wtsc, WindingManager wm) {
		Inductor returnValue = createUninitializedInductor();
		returnValue.initComponent(wStrat, this, wtsc, wm);
		return returnValue;
	};
		
	@Deprecated
	abstract Transformer createUninitializedTransformer();
	
	/**
	 * Customized cores never report database bobbins; otherwise the result is true only for a
	 * non-empty list stored under _databaseID.
	 */
	public boolean hasBobbinsInDB() {
		if (isCustomizedCore()) {
			return false;
		}
		List<Bobbins> bobbinsList = CoreGeometry.coreIDBobbinMap.get(_databaseID);
		if (bobbinsList == null) {
			return false;
		}
		return ! bobbinsList.isEmpty();
	}
	public List<Bobbins> getDBBobbinsDimensions() {
		List<Bobbins> list = CoreGeometry.coreIDBobbinMap.get(_databaseID);
		// Both conditions are evaluated; a customized core, or an ID with no entry, yields an
		// immutable empty list.
		if (isCustomizedCore() | (list == null)) {
			return Collections.EMPTY_LIST;
		}
		return list;
	}
	/**
	 * The same value as getLParam, including any stacking factor.
	 */
	public double getInnerSideRthLength() {
		return getLParam();
	}
	
	public void initCore(Map<String,Double> coreParameters, double initialTemperature, CoreMaterial coreMaterial) {
		// Delegates with no user-defined air gaps.
		initCore(coreParameters, initialTemperature, coreMaterial, Collections.EMPTY_LIST);
	}
	public abstract double getEffectiveLength();
	/**
	 * Unlike the list-taking overload, this does not rebuild _airGaps or set _userDefinedAirGaps,
	 * so marker-interface gaps are appended to whatever list already exists. A missing
	 * "coreScript" entry gives an empty script.
	 */
	public void initCore(Map<String, Double> coreParameters, Map<String,String> stringParams, double initialTemperature, CoreMaterial coreMaterial) {
		_parameterMap = coreParameters;
		_stringParameterMap = stringParams;
		_coreScript = stringParams.getOrDefault("coreScript", "");
		initPlaceAirGaps();
		material = coreMaterial;
		temperature = initialTemperature;
		initializeAirGapReluctors();
		initializeCoreSections();
		// Initialize reluctance from Initial Permeability
	    reluctanceFromInitPermeability = this.calculateReluctance(material.getRelativePermeability()*1.2566370614359173e-06);
	}
	public void initCore(Map<String,Double> coreParameters, double initialTemperature, CoreMaterial coreMaterial, List<AirGap> userDefinedAirGaps) {
		_parameterMap = coreParameters;
        // Read-only view of the caller's list, while _airGaps below is a separate copy, so gaps
        // added by initPlaceAirGaps do not reach the caller's list.
        _userDefinedAirGaps = Collections.unmodifiableList(userDefinedAirGaps);
		
		// Place air gaps
		_airGaps = new ArrayList<AirGap>(userDefinedAirGaps);
		initPlaceAirGaps();

		// Material must be set before the final line, which reads it directly.
		material = coreMaterial;
		temperature = initialTemperature;
		initializeAirGapReluctors();
		initializeCoreSections();
		// Initialize reluctance from Initial Permeability
	    reluctanceFromInitPermeability = this.calculateReluctance(material.getRelativePermeability()*1.2566370614359173e-06);
	}
	
	/**
	 * Both checks run, so a core implementing both marker interfaces gets two gaps. A missing
	 * "gap" entry throws NullPointerException on unboxing.
	 */
	public void initPlaceAirGaps() {
		if (this instanceof SingleMidAirGapCore) {
			_airGaps.add(new AirGap((_parameterMap.get("gap")).doubleValue(), CoreLeg.CENTER));
		}
		if (this instanceof AllLegsSameAirGap) {
			_airGaps.add(new AirGap((_parameterMap.get("gap")).doubleValue(), CoreLeg.ALL));
		}
	}
	public Map<String,String> getRenamedParameters() {
		return Collections.EMPTY_MAP;
	}

	public abstract CoreType getType();
	
	public void calculateReluctance() {
		reluctance = calculateReluctance(material.getRelativePermeability()*1.2566370614359173e-06);
	}
	
	public final boolean isStackabble() {
		// Only the presence of the key counts, not its value.
		return _parameterMap.containsKey("stackedCores");
	}
	public abstract double calculateReluctance(double permeability);
	public abstract String coreAbbreviationString();

	public Multiset<CoreSection> getCoreSection(Path leg) {
		// A path with no sections yields a new empty multiset that is not stored, so changes to it
		// do not affect the core.
		Multiset<CoreSection> sections = coreSections.get(leg);
		if (sections == null) {
			return HashMultiset.create();
		}
		else return sections;
	}
	abstract void initializeAirGapReluctors();
	abstract void initializeCoreSections();
	
	
	/**
	 * Computes R = 1/(mu0·(w/(2l) + (2/π)(1+ln(πh/(4l))))). E.g. with h = 4l the log term is ln(π)
	 * ≈ 1.145, so the bracket is about w/(2l) + 1.365.
	 */
	private double getBasicAirGapReluctance(double h, double l, double w) {
		double basicAirGapReluctance = 1 / (1.2566370614359173e-06 * (w / (2 * l) + (2 / Math.PI) * (1 + Math.log((Math.PI * h) / (4 * l)))));
		return basicAirGapReluctance;
	}
	
	public abstract double getLaminatedCrossSectionalArea();
	/**
	 * Combines basic reluctances for the gap geometry: sums and averages for series halves, and
	 * 1/(1/x+1/y) for parallel branches. E.g. TYPE1NONUNIFORM with h1 = h2 gives two 2R branches
	 * in parallel, which is R. A zero a, or any type without a case, returns 0.
	 */
	protected final double get2DAirGapReluctance(AirGapType2D type, double a, double b, double h1, double h2) {
		double reluctance2D = 0;
		if (a == 0)return reluctance2D;
		switch (type) {
		case TYPE1UNIFORM_UNSYMMETRIC:
			double upper = getBasicAirGapReluctance(h1, a * 0.5, b); // (S1-S2)
			double lower = getBasicAirGapReluctance(h2, a * 0.5, b); // (S3-S4)
			reluctance2D = (upper + lower) / 2;
			break;
		case TYPE1UNIFORM:
			reluctance2D = getBasicAirGapReluctance(h1, a * 0.5, b); // (S1-S2)
			break;
		case TYPE1NONUNIFORM:
			double branchOne = (2 * getBasicAirGapReluctance(h1, a * 0.5, b)); // 2*(S1-S2)
			double branchTwo = (2 * getBasicAirGapReluctance(h2, a * 0.5, b)); // 2*(S3-S4)
			reluctance2D = 1 / ((1 / branchOne) + (1 / branchTwo));
			break;
		case TYPE2UNIFORM:
			branchOne = (2 * getBasicAirGapReluctance(h1, a * 0.5, b)); // 2*(S1-S2)
			branchTwo = getBasicAirGapReluctance(h1, a, b); // (S2-S3)
			reluctance2D = 1 / ((1 / branchOne) + (1 / branchTwo));
			break;
		case TYPE2NONUNIFORM:
			branchOne = (2 * getBasicAirGapReluctance(h1, a * 0.5, b)); // 2*(S1-S2)
			branchTwo = getBasicAirGapReluctance(h2, a, b); // (S3-S4)
			reluctance2D = 1 / ((1 / branchOne) + (1 / branchTwo));
			break;
		case TYPE3UNIFORM:
			reluctance2D = (0.5 * getBasicAirGapReluctance(h1, a, b)); // (S1-S2)/2
			break;
		case TYPE3NONUNIFORM:
			branchOne = (getBasicAirGapReluctance(h1, a, b));
			branchTwo = (getBasicAirGapReluctance(h2, a, b));
			reluctance2D = 1 / ((1 / branchOne) + (1 / branchTwo));
			break;
		case TYPE4:
			reluctance2D = 2 * getBasicAirGapReluctance(h1, a / 2.0, b); // 2*(S1-S2)
			break;
		}
		return reluctance2D;
	}
	
	public double getLParam() {
		Double stackValue = 1.;
		if(this.isStackabble()) {
			// The "stackedCores" value multiplies l; a key mapped to null falls back to 1. E.g. l
			// = 0.02 and stackedCores = 3 give 0.06.
			stackValue = _parameterMap.get("stackedCores");
		}
		if (stackValue == null) {
			stackValue = 1.;
		}
		return _parameterMap.get("l")*stackValue;
	}
	
	public double getTParam() {
		if (_parameterMap.containsKey("t")) {
			return _parameterMap.get("t");
		}
		// Without an explicit "t", half the difference between total height and window height is
		// used; e.g. 30 and 20 give 5.
		return ((getTotalCoreHeight()-getWindowHeight())/2.);
	}
	
	public abstract void placeAirGapWindings(MagneticComponent comp);
	public abstract double calculateVolume();
	
	public AffineTransform plotOriginToCenterCoordinates() {
		AffineTransform at = new AffineTransform();
		// Shifts the origin by half the core width and height.
		at.translate(getCoreWidth()/2., getTotalCoreHeight()/2.);
		return at;
	}
	public AffineTransform centerToWindingCoordinates() {
		AffineTransform at = new AffineTransform();
		// Shifts by half the window width and height.
		at.translate(getWindowWidth()/2., getWindowHeight()/2.);
		return at;
	}
	public double getStackedCoreLength() {
		return getLParam();
	}
	public abstract String checkCoreDimensions();
	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}
	public void setCoreInfo(String coreName, int coreDBID) {
		this.name = coreName;
		this._databaseID = coreDBID;
	}
	public void setCustomizedCore() {
		// Besides renaming, this makes hasBobbinsInDB false and getDBBobbinsDimensions empty.
		_isCustomized = true;
		name = "Custom";
	}
	public boolean isCustomizedCore() {
		return _isCustomized;
	}
	
	protected String getBasicInfo() {
		String basicInfo = "Core: " + "                            " + name + "\n" + "Shape: " + "                           " + getType().toString() + "\n" + "Core Material: " + "                   " + material.toString() + "\n";
		// The stack count line appears only for stackable cores.
		if (isStackabble()) {
			basicInfo = basicInfo + "Number stacked: " + "                  " + getStackParam() + "\n";	
		}
		return basicInfo;
	}
	
	public abstract String getInformation();
	
	public final String getStringHash() {
		// Computed once on first call; later dimension changes are not reflected unless
		// createStringHash runs again.
		if ("####".equals(stringHash)) {
			createStringHash();
		}
		return stringHash;
	}
	protected final void createStringHash() {
		GeneralDBRecord record = material.getDbRecord();
		String materialId;
		if (record == null) {
			// A material without a database record uses "0#!" in place of its ID.
			materialId = "0#!";
		}
		else {
			materialId = Integer.toString( (Integer) record.getFieldData("ID") );
		}
		// Format is TYPE_materialName-materialId_dimensions.
		stringHash = getType().name() + "_" + material.getName() + "-" + materialId + "_" + getDimensionsHash();
	}	
	protected abstract String getDimensionsHash();
	
	/**
	 * One line per calculator entry, flux then reluctance in scientific notation with seven
	 * decimals; linearOffset is added to the reluctance only.
	 */
	final String getSeriesReluctancesStringNew(Multiset<CoreSection> coreSeries, double length_factor, double maxFlux, double linearOffset) {
		ReluctancePathCalculator rpc = new ReluctancePathCalculator(coreSeries, length_factor, maxFlux, material, temperature);
		List<double[]> list = rpc.getfluxReluctance();
		String fluxReluctance = "";
		for(double[] l : list) {
			fluxReluctance += String.format("%1.7E %1.7E\n", l[0],l[1]+linearOffset);
		}
		return fluxReluctance;
	}
	
	/**
	 * Same data as the string variant, split into two parallel arrays: index 0 holds flux, index 1
	 * holds reluctance plus linearOffset.
	 */
	protected final List<double[]> getSeriesReluctance(Multiset<CoreSection> coreSeries, double length_factor, double maxFlux, double linearOffset) {
		ReluctancePathCalculator rpc = new ReluctancePathCalculator(coreSeries, length_factor, maxFlux, material, temperature);
		List<double[]> list = rpc.getfluxReluctance();
		List<double[]> returnList = new ArrayList<>();
		double flux[] = new double[list.size()];
		double rel[] = new double[list.size()];
		int i = 0;
		for(double[] l : list) {
			flux[i] = l[0];
			rel[i] = l[1]+linearOffset;
			i++;
		}
		returnList.add(flux);
		returnList.add(rel);
		return returnList;
	}
	
	public MagneticComponent inductanceFactory(WindingContextCollection currentWinding, double temp) throws ScriptException {
		AbstractWindingPlacementStrategy wStrat = currentWinding.getWStrat(temp);
		// No transformer strategy context or winding manager is passed for an inductor.
		MagneticComponent returnValue =  createInductor(wStrat, this, null, null);
		return returnValue;
	}
	public abstract double getWindowArea();
	@Deprecated
	public Transformer transformerFactory(Winding[] wireTypes, BobbinDimensions bobDim, List<Integer> numOfTurns, WindingPrimSecStrategy transformerPrimSecWindingStrategy, int nrOfInterleavingLayers, double distancePrimSec, WindPosParams posParams, WindingsTransformerStrategyContext wtsc) {
		// Builds a transformer placement strategy from the winding inputs, then initializes the
		// transformer with this core.
		AbstractWindingPlacementStrategy wStrat = new TransformerWindingPlacement(nrOfInterleavingLayers, bobDim, numOfTurns, transformerPrimSecWindingStrategy, distancePrimSec, Arrays.asList(wireTypes), posParams);
		Transformer returnValue = createUninitializedTransformer();
		returnValue.initComponent(wStrat, this,wtsc, null);
		return returnValue;
	}
	
	/** Inner window height of the core. */
	public abstract double getWindowHeight();
	/** Inner window width  of the core. */
	public abstract double getWindowWidth();
	/** Full core height. */
	public abstract double getTotalCoreHeight();
	/** Full core width. */
	public abstract double getCoreWidth();

	public abstract double setInnerWindingsLength(PhysicalConductor cond);

	public abstract double setOuterWindingsLength(PhysicalConductor cond);
	
	public double calculateBoxedVolumeWithWindings(List<PhysicalConductor> innerWindings, List<PhysicalConductor> outerWindings) {
		double h = getTotalCoreHeight();
		double maxX = 0;
		
		// maxX is the farthest outer conductor edge: its x plus half its winding's bounding width.
		// An empty list leaves 0, which gives the bare core box.
		for(PhysicalConductor outC : outerWindings) {	
			maxX = Math.max(outC.x+(outC.parentWinding.getBoundingWidth()/2), maxX);
		}
		
		// The winding extent is added on both sides; e.g. stacked length 0.05 and maxX 0.01 give
		// 0.07.
		double l = getStackedCoreLength() + 2*maxX;
		return h*l*getCoreWidth();
	}
	
	public double calculateBoxedVolumeWithWindingWidth(double windingWidth) {
		// Same box as above, with a given winding width in place of the measured extent.
		double l = getStackedCoreLength() + 2*windingWidth;
		return getTotalCoreHeight()*l*getCoreWidth();
	}
	
	public int getStackParam() {
		// Checked only with assertions enabled; intValue truncates, so 2.7 becomes 2.
		assert this.isStackabble():"Warning: stack value should not be used for this core!";
		return  _parameterMap.get("stackedCores").intValue();
	}

	public double getMaxFlux() {
		// Peak flux is the material's Bmax times the laminated cross-sectional area.
		return material.getBmax()*getLaminatedCrossSectionalArea();
	}
	public double getCrossSectionalArea() {
		return getLaminatedCrossSectionalArea();
	}
	
	public abstract double[] getForcedFlowLength(MagneticComponent comp);

	public abstract double calculateRthWinding(MagneticComponent comp);

	public abstract Map<UniqueLeg, String> getNonlinearReluctancesPerLeg();
	
	public abstract Map<UniqueLeg, Double> getLinearReluctancesPerLeg();
	
	public Multiset<CoreSection> getCoreSectionsFlattened() {
		// Merges every path's sections into one raw multiset, keeping the multiplicities.
		Multiset ret = HashMultiset.create();
		for (Multiset<CoreSection> col : coreSections.values()) {
			ret.addAll(col);
		}
		return ret;
	}
	public abstract EnumSet<UniqueLeg>  getValidLegs();
	/** Generates the graphical size of the bobbins and their position 
	 * for drawing the core.
	 * @param bobbinDim Size of the bobbin
	 * @return List with the bobbin positions.
	 */
	public abstract List<BobbinForDrawing> getBobbins(BobbinDimensions bobbinDim);
	public abstract double getCenterReluctance(double relativePermeability);
	public abstract double getSideReluctance(double relativePermeability);
	
	public abstract List<double[]> getCenterNonLinearInductance(boolean addCenterAirgap, double coreArea);
	
}
