/*
 * Describes one magnetic core's geometry: its shape, dimension fields keyed by symbol, optional
 * string parameters, a script and its bobbins. A geometry is built in one of three ways: from a
 * database core record together with its type record, from UI input fields, or from plain
 * symbol-to-value maps for custom cores, which get id -1. Database loading also records each
 * bobbin in a static map keyed by core id, shared by all instances. copy makes a geometry with its
 * own shape and dimension map, and updateValues later overwrites dimension values in place.
 */
package gecko.geckomagnetics.gui.cores;

import gecko.geckodb.GeckoDB;
import gecko.geckodb.GeneralDBRecord;
import gecko.geckodb.xmlParserCoreShape.Dimension;
import gecko.geckodb.xmlParserCoreShape.ImportCore;
import gecko.geckodb.xmlParserCoreShape.ImportCoreShape;
import gecko.geckomagnetics.gui.Bobbins;
import gecko.geckomagnetics.gui.guielements.DimensionField;
import gecko.geckomagnetics.gui.guielements.PanelField;
import gecko.ui.helpers.Col;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * core geometry
 * - retrieve from database or create custom
 *
 */
public class CoreGeometry {

    private static final Logger LOGGER = Logger.getLogger(CoreGeometry.class.getName());



    /** name of the core */
    private String name;
    public String manufacturer;
    public String coreTypeName;
    public boolean stackable;
    /**
     * -1 marks a custom core; database cores carry their record ID.
     */
    public int id;

    public CoreShape coreShape; //reference to coreshape

    /**
     * Keyed by dimension symbol; each field holds the dimension's display name, symbol, value and
     * type.
     */
    public Map<String, DimensionField> dimensions = new HashMap<>();
    ArrayList<Bobbins>	bobbinsDimensions = new ArrayList<>();
    /**
     * Static and shared across instances. Each database construction appends its bobbins under its
     * core id, so building the same core twice lists its bobbins twice.
     */
    public static final Map<Integer, List<Bobbins>> coreIDBobbinMap = new LinkedHashMap<>();

    public String _coreScript;

    //add another dimension, defined by a string parameter (e.g. R determined for ecore)
    public Map<String, String> _stringParametersMap = new HashMap<>();

    public CoreGeometry() //custom core
    {
        this.id = -1;
    }

    /**
     * copy of this geometry
     */
    public CoreGeometry copy() {
        CoreGeometry core = new CoreGeometry();
        core.name = getName();
        core.manufacturer = manufacturer;
        core.coreTypeName = coreTypeName;
        core.stackable = stackable;
        core.id = id;

        // Needs a non-null shape; CoreShape.copy clones its diagram arrays and dimension map.
        core.coreShape = coreShape.copy();

	    //copy dimension(field)s
	    Col.deepcopyMap(this.dimensions, core.dimensions, k -> k, DimensionField::copy);

        //copy from database as well
        core._coreScript = _coreScript;
        // This map is shared with the copy, not duplicated, so changes to its entries show up in
        // both geometries.
        core._stringParametersMap = _stringParametersMap;
        // Shallow clone: the list is new, but the Bobbins objects in it are shared.
        core.bobbinsDimensions = (ArrayList) bobbinsDimensions.clone();
        return core;
    }

    /**
     * create core from database query
     * @param coreDBRecord
     * @param coreDatabase
     */
    public CoreGeometry(GeneralDBRecord coreDBRecord, GeckoDB coreDatabase) {

	    name = (String) coreDBRecord.getFieldData("NAME");
	    manufacturer = (String) coreDBRecord.getFieldData("MANUFACTURER");
	    // Cast to Integer and then unboxed into an int, so a null ID field throws.
	    id = (Integer) coreDBRecord.getFieldData("ID");

	    int typeID = (Integer) coreDBRecord.getFieldData("TYPE");

	    // The type record found through TYPE supplies stackability, the type name and the shape.
	    GeneralDBRecord coreType = coreDatabase.getCoreTypeGeneralDBRecord(typeID);

	    stackable = (Boolean) coreType.getFieldData("STACKABLE");
	    coreTypeName = (String) coreType.getFieldData("NAME");

        this.coreShape = new CoreShape(coreType, coreDatabase);
	    String coreTypeDimensions = (String) coreType.getFieldData("DIMENSIONS");

	    String coreDimensions = (String) coreDBRecord.getFieldData("DIMENSIONS");

	    // The list of dimensions comes from the core type; the core record supplies only the
	    // values, looked up by each symbol.
	    ImportCoreShape importCoreShape = new ImportCoreShape(coreTypeDimensions, "dimensions");
	    List<Dimension> dimensionsCoreType = importCoreShape.getDimensions();

	    ImportCore importCore = new ImportCore(coreDimensions);

	    int size = dimensionsCoreType.size();
	    for (int i = 0; i < size; ++i) {
		    Dimension dimensionCoreType = dimensionsCoreType.get(i);
		    String nameOfField = dimensionCoreType.getName();
		    String symbol = dimensionCoreType.getSymbol();

		    double valueOfSymbol = importCore.getValueByName(symbol);
		    // Negative values are stored as zero; for example, -2.5 becomes 0.0.
		    if(valueOfSymbol < 0) valueOfSymbol = 0.0; //clip negative values
		    DimensionField dimensionField = new DimensionField(
				    nameOfField
				    , symbol
				    , valueOfSymbol
				    , dimensionCoreType.getType()
		    );

		    // If a symbol repeats, the later dimension replaces the earlier entry.
		    dimensions.put(symbol, dimensionField);
	    }

	    //copy core script
        this._coreScript = importCore.getCoreJavaScript();

        //load Bobbin specification for this core
        List<GeneralDBRecord> bobbinsList = coreDatabase.getBobbinGeneralDBRecords(id);

	    for (GeneralDBRecord bobbin : bobbinsList) {
            Bobbins bobbins = new Bobbins(bobbin, coreDBRecord, coreType);
            bobbinsDimensions.add(bobbins);

            // Each bobbin goes both into this instance's list and into the static map under this
            // core's id.
            addBobbinToCore(id,  bobbins);
        }
    }


    /**
     * create core UI-edit and creation
     * @param id
     * @param coreShape
     * @param inputFields
     */
    public CoreGeometry(int id, CoreShape coreShape, LinkedHashMap<String, PanelField> inputFields)
    {
        // The string parameter map becomes Collections.emptyMap, which is immutable, for
        // geometries built this way.
        setCore(id,coreShape, inputFields, Collections.emptyMap());
    }


    /**
     * set up the core from UI input fields
     * @param id
     * @param coreShape
     * @param inputFields
     * @param stringParametersMap
     */
    public final void setCore(int id, CoreShape coreShape, LinkedHashMap<String, PanelField> inputFields, Map<String, String> stringParametersMap) {
        // Replaces the id, shape, stackability, type name, string parameters and all dimensions.
        // The name and bobbins are left as they were.
        this.id = id;

        this.coreShape = coreShape;
        this.stackable = coreShape.stackable;
        this.coreTypeName = coreShape.toString();

        this._stringParametersMap = stringParametersMap;

        // Cleared first so that symbols from a previous shape do not remain alongside the new
        // ones.
        dimensions.clear();
        //copy fields
        for (Map.Entry<String, PanelField> entry : inputFields.entrySet()) {
            String key = entry.getKey();
            PanelField field = entry.getValue();

            // A key the shape does not know gives a null dimension name; it is still stored.
            String dimensionName = coreShape.dimensions.get(key);

            // Each dimension takes the minimum of its input range as its value, together with that
            // input's dimension type.
            DimensionField dimensionField = new DimensionField(dimensionName, key, field.rangeInput.getMin(), field.rangeInput.getDimensionType());

            dimensions.put(key, dimensionField);
        }



    }


	/**
	 * Works like the public overload, except values are given directly and every field gets
	 * Dimension.Type.NO_TYPE.
	 */
	private void setCore(int id, CoreShape coreShape, Map<String, Double> dimParams, Map<String, String> stringParametersMap) {

		this.id = id;

		this.coreShape = coreShape;
		this.stackable = coreShape.stackable;
		this.coreTypeName = coreShape.toString();

		//copy string parameters (parameters applied only on some cores)
		this._stringParametersMap = stringParametersMap;

		dimensions.clear();

		for (Map.Entry<String, Double> entry : dimParams.entrySet()) {
			String key = entry.getKey();
			Double value = entry.getValue();

			String dimensionName = coreShape.dimensions.get(key);

			DimensionField dimensionField = new DimensionField(dimensionName, key, value, Dimension.Type.NO_TYPE);
			dimensions.put(key, dimensionField);
		}

	}

    /**
     * custom core
     * @param coreShape universal shape to use
     * @param dimensions UI-table of dimensions (according dimension name)
     */
    public CoreGeometry(CoreShape coreShape, Map<String, DimensionField> dimensions)
    {
        // No name is set, so CoreContext.createCore marks cores made from this geometry as
        // customized.
        this.id = -1;
        this.coreShape = coreShape;
        this.stackable = coreShape.stackable;
        this.coreTypeName = coreShape.toString();
        this.dimensions.clear();

        // The caller's map is kept by reference, so later edits to it change this geometry's
        // dimensions.
        this.dimensions = dimensions;
    }


	/**
	 * Produces an unnamed geometry with id -1, built through the private map-based setCore.
	 */
	public static CoreGeometry createCustom(CoreShape shapetype, Map<String, Double> dimensionValues, Map<String, String> stringParametersMap) {

		CoreGeometry customGeometry = new CoreGeometry();


		customGeometry.setCore(-1, shapetype, dimensionValues, stringParametersMap);

		return customGeometry;
	}


    /**
     * set name of the core
     */
    public void setName(String coreName)
    {
        this.name = coreName;
    }

    @Override
    public String toString()
    {
        // Returns null for custom geometries, which never get a name unless setName is called.
        return getName(); //core name
    }

    /**
     * name of the core
     */
    public String getName()
    {
        return name;
    }

//-----------------Bobbin stuff--------------
    public boolean hasBobbins() {
        return !bobbinsDimensions.isEmpty();
    }

    private void addBobbinToCore(int id, Bobbins bobbins) {

        // Gets the list for this id or creates and registers an empty one, so bobbins for one core
        // accumulate in a single list.
        List<Bobbins> existingList = coreIDBobbinMap.get(id);

        if(existingList == null) {
            existingList = new ArrayList<>();
            coreIDBobbinMap.put(id, existingList);
        }

        existingList.add(bobbins);
    }

    /**
     * Overwrites the values of existing fields in place. Keys with no matching field are logged
     * and skipped; they are never added. For example, {"a": 5.0} sets field "a" to 5.0 only if "a"
     * already exists.
     */
    void updateValues(Map<String, Double> combo) {
        for (Map.Entry<String, Double> e : combo.entrySet()) {
            String key = e.getKey();
            DimensionField f = this.dimensions.get(key);
            if(f != null) {
                f.valueOfSymbol = e.getValue();
            } else {
                LOGGER.warning(key + " not part of this core!");
            }
        }
    }
}
