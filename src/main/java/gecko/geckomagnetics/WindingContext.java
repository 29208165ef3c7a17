/*
 * Holds the settings chosen for one winding (material, geometry, turn count, spacing, caption,
 * leg, terminals, tape and x-filar direction) and turns them into a concrete Winding through
 * windingFactory. The geometry drives both the ids copied at construction and the Winding subclass
 * picked in the factory. A context without geometry can store settings but cannot produce getInfo
 * text or a winding. getInfo and getPrimSecTransformerStrategyInfo format parts of this state as
 * text.
 */
package gecko.geckomagnetics;

import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.gui.guielements.DoubleRange;
import gecko.geckomagnetics.gui.windings.WindingGeometry;
import gecko.geckomagnetics.windings.BobbinPins;
import gecko.geckomagnetics.windings.Winding;
import gecko.geckomagnetics.windings.WindingFoil;
import gecko.geckomagnetics.windings.WindingLitzRound;
import gecko.geckomagnetics.windings.WindingRectLitz;
import gecko.geckomagnetics.windings.WindingSolidRectangular;
import gecko.geckomagnetics.windings.WindingSolidRound;
import gecko.geckomagnetics.windings.WindingXFilar;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

public class WindingContext {
	private static final Logger LOGGER = Logger.getLogger(WindingContext.class.getName());

	public ConductorMaterial material;
	public WindingGeometry geometry;
	/**
	 * Defaults: HORIZONTAL strategy, 1 turn, fill factor on, zero spacing, and an empty caption
	 * and idName.
	 */
	private WindingStrategy windingStrategy = WindingStrategy.HORIZONTAL;

	public int windingTypeId;
	public String windingMaterialName;
	public int windingId;

	public String parallelWinding;
	private double distance = 0.0;
	private int nrTurns = 1;
	private boolean fillFactor = true;
	public String caption = "";
	private String idName = "";
	public UniqueLeg leg;
	public WindingXFilar.XFilarDirection xfilar;
	/**
	 * Replaced wholesale by setWindingParametersActive, which stores the caller's map itself
	 * rather than a copy.
	 */
	private Map<String, DoubleRange> ranges = new HashMap<>();
	public Winding.WindingSpacing spacing = Winding.WindingSpacing.zero();
	public BobbinPins bobbinTerminals;
	public Winding.WindingTape tape;

	/**
	 * Copies the geometry's id and shape type id when a geometry is given; with null, both ints
	 * keep 0.
	 */
	public WindingContext(ConductorMaterial material, WindingGeometry geometry) {
		this.material = material;
		this.geometry = geometry;
		if (geometry != null) {
			this.windingId = geometry.id;
			this.windingTypeId = geometry.shapetype.typeID;
		}
	}

	public WindingContext() {
		this(null, null);
	}

	public WindingContext(WindingGeometry geometry) {
		this(null, geometry);
	}

	/**
	 * Needs both geometry and material to be set. A geometry without a name prints as CUSTOM.
	 */
	public String getInfo() {
		String text = "Winding: ";
		text += geometry.name == null ? "CUSTOM\n" : geometry.name + "\n";
		text += "Type : " + geometry.shapetype.name + "\n";
		text += "Material : " + material.name + "\n";
		text += "Dimensions: \n" + geometry.getDimensionsInfo();
		return text;
	}

	public String getPrimSecTransformerStrategyInfo() {
		String text = "Primary/Secondary Winding Strategy : " + windingStrategy.toString() + "\n";
		text += "Distance between primary and secondary winding(s): " + distance;
		return text;
	}

	public ConductorMaterial getMaterial() {
		return material;
	}

	public WindingGeometry getGeometry() {
		return geometry;
	}

	public void setWindingParametersActive(Map<String, DoubleRange> windingParametersActive) {
		ranges = windingParametersActive;
	}

	public WindingStrategy getWindingStrategy() {
		return windingStrategy;
	}

	public void setWindingStrategy(WindingStrategy windingStrategy) {
		this.windingStrategy = windingStrategy;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getNrTurns() {
		return nrTurns;
	}

	public void setNrTurns(int nrTurns) {
		this.nrTurns = nrTurns;
	}

	public boolean isFillFactor() {
		return fillFactor;
	}

	public void setFillFactor(boolean fillFactor) {
		this.fillFactor = fillFactor;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getIdName() {
		return idName;
	}

	public void setIdName(String idName) {
		this.idName = idName;
	}

	public Map<String, DoubleRange> getRanges() {
		return ranges;
	}

	/**
	 * Builds the Winding subclass that matches the geometry's shape type. It copies only that
	 * type's keys from the geometry's flat parameters into an ordered map, then attaches caption,
	 * leg, terminals and tape from this context. initTemp is passed on as given, except that solid
	 * rectangular and foil windings receive initTemp + 3.
	 */
	public Winding windingFactory(double initTemp) {
		Winding currentWinding = null;

		boolean ignoreLitzWireCheck = true;
		String windingName;
		//check if this is a custom Winding Type
		if (getGeometry().isCustom()) {
			windingName = "Custom";
			ignoreLitzWireCheck = false;
		} else {
			windingName = getGeometry().name;
		}
		Map<String, Double> windingParametersActive = geometry.getFlatParameters();

		ConductorMaterial windingMaterial = material;

		// A LinkedHashMap keeps keys in insertion order, which here is the order listed in each
		// case.
		Map<String, Double> parameters = new LinkedHashMap<>();

		//set parameters based on winding geometry type
		switch (geometry.shapetype.type) {
			case SOLIDROUND:
				parameters.put("d", windingParametersActive.get("d"));
				//if s is not included, set s to 0 and create winding
				Double s = windingParametersActive.get("s");
				// Only the solid round case fills in a missing value; the other cases copy their
				// keys without a default.
				if (s == null) {
					LOGGER.warning("warning: no s parameter for solidround wire! -> Setting to zero");
					s = 0.0;
				}
				parameters.put("s", s);

				currentWinding = new WindingSolidRound(windingMaterial, initTemp, parameters, spacing);
				currentWinding.setWindingInfo(windingName);
				break;
			case LITZROUND:
				parameters.put("di", windingParametersActive.get("di"));
				parameters.put("d", windingParametersActive.get("d"));
				parameters.put("n", windingParametersActive.get("n"));
				currentWinding = new WindingLitzRound(windingMaterial, initTemp, parameters, spacing);
				currentWinding.setWindingInfo(windingName);
				break;
			case SOLIDRECTANGULAR:
				parameters.put("l", windingParametersActive.get("l"));
				parameters.put("d", windingParametersActive.get("d"));
				parameters.put("s", windingParametersActive.get("s"));
				currentWinding = new WindingSolidRectangular(windingMaterial, initTemp + 3, parameters, spacing);
				currentWinding.setWindingInfo(windingName);
				break;
			case FOIL:
				parameters.put("l", windingParametersActive.get("l"));
				parameters.put("d", windingParametersActive.get("d"));
				parameters.put("s", windingParametersActive.get("s"));
				currentWinding = new WindingFoil(windingMaterial, initTemp + 3, parameters, spacing);
				currentWinding.setWindingInfo(windingName);
				break;
			case LITZRECTANGULAR:
				parameters.put("n", windingParametersActive.get("n"));
				parameters.put("d", windingParametersActive.get("d"));
				parameters.put("l", windingParametersActive.get("l"));
				parameters.put("s", windingParametersActive.get("s"));
				parameters.put("di", windingParametersActive.get("di"));

				currentWinding = new WindingRectLitz(windingMaterial, initTemp, parameters, spacing);
				currentWinding.setWindingInfo(windingName);
				break;
			// Only the five listed shape types yield a winding.
			default:
				assert (false);
		}

		currentWinding.setCaption(caption);
		currentWinding.setLeg(leg);
		currentWinding.terminals = bobbinTerminals;
		currentWinding.tape = tape;

		// With an x-filar direction set, the built winding is wrapped, and the wrapper is returned
		// in its place.
		if (xfilar != null) {
			return new WindingXFilar(currentWinding, xfilar);
		}
		return currentWinding;
	}
}
