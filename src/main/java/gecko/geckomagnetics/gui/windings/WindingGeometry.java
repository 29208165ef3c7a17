/*
 * Holds a winding's named dimensions in meters as an immutable map, along with its WindingShape,
 * manufacturer, name and database id. fromDB builds an instance from a database record: the
 * winding type supplies the list of dimensions, and the record supplies their values. createCustom
 * builds one from user input and keeps only the keys the shape defines. An id of -1 marks a custom
 * geometry, and getDimensionsInfo renders the values in millimetres.
 */
package gecko.geckomagnetics.gui.windings;

import com.google.common.collect.ImmutableMap;

import gecko.geckodb.GeckoDB;
import gecko.geckodb.GeneralDBRecord;
import gecko.geckodb.xmlParserCoreShape.Dimension;
import gecko.geckodb.xmlparserwindingshape.ImportWinding;
import gecko.geckodb.xmlparserwindingshape.ImportWindingShape;
import gecko.geckomagnetics.gui.guielements.DimensionFieldValueLess;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class WindingGeometry {

    private final static Logger LOGGER = Logger.getLogger(WindingGeometry.class.getName());
    public final WindingShape shapetype;
    public final String manufacturer;
    public final int id;
    public final String name;
    public final ImmutableMap<String, Double> values;
    
    public WindingGeometry(String name, String manufacturer, WindingShape type, int id, Map<String, Double> dimensions) {
        this.name = name;
        this.manufacturer = manufacturer;
        this.shapetype = type;
        this.id = id;  
        // copyOf snapshots the caller's map, so later changes to dimensions do not reach values.
        // Guava's copyOf throws NullPointerException on a null key or value.
        this.values = ImmutableMap.copyOf(dimensions);
    }

    public String getDimensionsInfo(){
        // The pattern prints one or two decimals: 0.0125 m gives "12.5 mm", 0.002 m gives "2.0 mm"
        // and 0.001234 m gives "1.23 mm".
        DecimalFormat dimensionFormat = new DecimalFormat("###0.0#");
        String text = "";
        for (Map.Entry<String, DimensionFieldValueLess> entry : shapetype.dimensions.entrySet()) {
            String key = entry.getKey();
            // Every key of shapetype.dimensions must be present in values, because unboxing a null
            // result into a double throws NullPointerException.
            double field = values.get(key);
            double value = field * 1000;//convert meter to mm
            text = text + key + " = " + dimensionFormat.format(value) + " mm\n";
        }
        return text;
    }

    
    /**
     * The TYPE field selects the winding-type record, whose DIMENSIONS text lists the dimensions;
     * the winding's own DIMENSIONS text supplies their values. The int casts need TYPE and ID to
     * hold Integer objects; any other type throws ClassCastException.
     */
    public static WindingGeometry fromDB(GeneralDBRecord windingDBRecord, GeckoDB database) {
        int typeID = (int) windingDBRecord.getFieldData("TYPE");
        GeneralDBRecord windingType = database.getWindingTypeGeneralDBRecord(typeID);
        WindingShape type = WindingShape.fromDB(windingType, database);
        String name = (String) windingDBRecord.getFieldData("NAME");
        String manufacturer = (String) windingDBRecord.getFieldData("MANUFACTURER");
        int id = (int) windingDBRecord.getFieldData("ID");

        String windingTypeDimensions = (String) windingType.getFieldData("DIMENSIONS");
        String windingDimensions = (String) windingDBRecord.getFieldData("DIMENSIONS");
        
        ImportWindingShape  importWindingShape = new ImportWindingShape(database, windingTypeDimensions);
        List<Dimension> dimensionsWindingType = importWindingShape.getDimensions();
        ImportWinding importWinding = new ImportWinding(windingDimensions);
        
        // The map gets one entry per dimension of the winding type, in the type's order, keyed by
        // symbol rather than by name.
        int size = dimensionsWindingType.size();
        ImmutableMap.Builder<String, Double> builder = ImmutableMap.builder();
        for(int i=0;i<size;i++){
            Dimension dimensionWindingType = dimensionsWindingType.get(i);
            String name_ = dimensionWindingType.getName();
            String symbol = dimensionWindingType.getSymbol();
            double valueOfSymbol = importWinding.getValueByName(symbol);
            // A -1 from getValueByName counts as "not given", and that symbol is stored as 0. A
            // repeated symbol makes builder.build() throw IllegalArgumentException.
            if(valueOfSymbol==-1){
                valueOfSymbol=0;
            }
            builder.put(symbol, valueOfSymbol);
            
        }
      
        return new WindingGeometry(name, manufacturer, type, id, builder.build());
    }

    public static WindingGeometry createCustom(String name, String manufacturer, WindingShape shapetype, Map<String, Double> inputFields) {

        ImmutableMap.Builder<String, Double> builder = ImmutableMap.builder();

        // Only keys the shape defines are copied, so extra entries in inputFields are dropped. A
        // defined key with no input is logged and left out of values.
        for (Map.Entry<String, DimensionFieldValueLess> entry : shapetype.dimensions.entrySet()) {
            String key = entry.getKey();
            Double value = inputFields.get(key);
            if (value != null) {
                builder.put(key, value);
            } else {
                LOGGER.warning(String.format("Incomplete: Tried to set value '%s' which is not part of this winding type (%s)!", key, shapetype.type));
            }

        }
        // -1 is the id that isCustom tests for.
        return new WindingGeometry(name, manufacturer, shapetype, -1, builder.build());
    }

    public WindingGeometry copy() {
        // values is immutable, so sharing it means neither instance can change the other's
        // dimensions.
        WindingGeometry winding = new WindingGeometry(name, manufacturer, shapetype, id, values);
        return winding;
    }

    @Override
    public String toString() {
        if (name == null) {
            return "Unitialized";
        } else {
            return name;
        }

    }

    public Map<String, Double> getFlatParameters() {
        return values;
    }

    /**
     * Same data with id -1, which makes isCustom return true for the result.
     */
    WindingGeometry customize() {
        return new WindingGeometry(name, manufacturer, shapetype, -1, values);
    }

    public boolean isCustom() {
        return id == -1 ? true : false;
    }

}
