package gecko.geckomagnetics.gui.windings;

import gecko.geckodb.GeckoDB;
import gecko.geckodb.GeneralDBRecord;
import gecko.geckodb.xmlParserCoreShape.Dimension;
import gecko.geckodb.xmlparserwindingshape.ImportWindingShape;
import gecko.geckomagnetics.gui.guielements.DimensionFieldValueLess;
import gecko.geckomagnetics.windings.WindingType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * winding geometry with variable dimensions, e.g. round solid wire.
 * One winding type of the database: its wire type and the dimensions that a wire of this type
 * has.
 */
public class WindingShape {

    public final WindingType type;
    public final String name;
    public final int typeID;

    /**
     * map of symbol -> dimension, in the order of the database entry
     */
    public final Map<String, DimensionFieldValueLess> dimensions;

    public WindingShape(WindingType type, String name, int typeID, Map<String, DimensionFieldValueLess> dimensions) {
        this.type = type;
        this.name = name;
        this.typeID = typeID;
        this.dimensions = Collections.unmodifiableMap(new LinkedHashMap<>(dimensions));
    }

    /**
     * Reads a winding type record. Its NAME must be the shape name of one of the wire types, e.g.
     * "Solid Round"; an unknown name stops construction here.
     */
    public static WindingShape fromDB(GeneralDBRecord windingTypeDBRecord, GeckoDB database) {
        String name = (String) windingTypeDBRecord.getFieldData("NAME");
        int typeID = (Integer) windingTypeDBRecord.getFieldData("ID");
        String windingTypeDimensions = (String) windingTypeDBRecord.getFieldData("DIMENSIONS");

        List<Dimension> dimensionsWindingType = new ImportWindingShape(database, windingTypeDimensions).getDimensions();
        Map<String, DimensionFieldValueLess> dimensions = new LinkedHashMap<>();
        for (Dimension d : dimensionsWindingType) {
            dimensions.put(d.getSymbol(), new DimensionFieldValueLess(d.getName(), d.getSymbol(), d.getType()));
        }

        WindingType type = typeFromShapeName(name);
        if (type == null) throw new RuntimeException("could not find winding shape " + name);

        return new WindingShape(type, name, typeID, dimensions);
    }

    /**
     * The wire type whose windings report this shape name (Winding.getShapeName), null if none.
     */
    private static WindingType typeFromShapeName(String name) {
        switch (name) {
            case "Solid Round":
                return WindingType.SOLIDROUND;
            case "Litz Round":
                return WindingType.LITZROUND;
            case "Foil":
                return WindingType.FOIL;
            case "Solid Rectangular":
                return WindingType.SOLIDRECTANGULAR;
            case "Litz Rectangular":
                return WindingType.LITZRECTANGULAR;
            default:
                return null;
        }
    }

    /**
     * The inputs of a design by fill factor besides the fill factor itself: the dimensions that
     * the fill factor does not give (WindingDesignByFill computes d of a round wire, d and l of a
     * rectangular wire from its side ratio r).
     */
    public Map<String, DimensionFieldValueLess> fillFactorFields() {
        Map<String, DimensionFieldValueLess> fields = new LinkedHashMap<>();
        if (type == WindingType.SOLIDRECTANGULAR) {
            fields.put("r", new DimensionFieldValueLess("Ratio", "r", Dimension.Type.NO_TYPE));
        }
        for (Map.Entry<String, DimensionFieldValueLess> e : dimensions.entrySet()) {
            boolean fromFill = "d".equals(e.getKey())
                    || (type == WindingType.SOLIDRECTANGULAR && "l".equals(e.getKey()));
            if (!fromFill) {
                fields.put(e.getKey(), e.getValue());
            }
        }
        return fields;
    }

    /**
     * Every dimension symbol mapped to 0.0, in a new map that the caller may change.
     */
    public Map<String, Double> getNullParams() {
        Map<String, Double> params = new LinkedHashMap<>();
        for (String symbol : dimensions.keySet()) {
            params.put(symbol, 0.0);
        }
        return params;
    }

    @Override
    public String toString() {
        return name;
    }
}
