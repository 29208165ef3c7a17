package gecko.geckomagnetics.gui;

import gecko.geckodb.GeneralDBRecord;
import gecko.geckodb.xmlParserCoreShape.Dimension;
import gecko.geckodb.xmlParserCoreShape.ImportCore;
import gecko.geckodb.xmlParserCoreShape.ImportCoreShape;
import gecko.geckomagnetics.gui.guielements.DimensionField;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class contains a list of core dimensions limited to that from a section
 * (EE, EI, EP etc.) with which this bobbin is compatible as well as a diagram
 * representing the bobbin and its dimensions labeled with dimension symbols.
 * The default values of the dimensions are values from the 'bobbins' table of
 * the database. A dimension object is used here: {@link DimensionField}
 */
public class Bobbins {

  /**
   * Display name of the bobbin, also returned by toString.
   */
  public String         name;
  /**
   * An image of the bobbin and its dimensions, stored as raw image data in a
   * byte array.
   */
  public byte[]         diagram;

  public final HashMap<String, DimensionField> dimensions    = new HashMap<>();

  /**
   * This constructor parses a database record of bobbins. It reads the
   * dimensions of the core section and takes from the bobbin record the
   * default values of those dimensions, saving every positive one to the list.
   *
   * @param bobbinDBRecord
   *          : This is a database record from the 'bobbins' table of the
   *          database compatible with the active core
   * @param selectedCore
   *          : This database record containing all of the information about the
   *          core
   * @param coreType
   *          This is the database record of the core_sections record with which
   *          the bobbin is required to be compatible.
   */
  public Bobbins(GeneralDBRecord bobbinDBRecord, GeneralDBRecord selectedCore, GeneralDBRecord coreType) {
    name = (String) bobbinDBRecord.getFieldData("NAME");
    diagram = (byte[]) bobbinDBRecord.getFieldData("DIAGRAM");
    String coreTypeDimensions = (String) coreType.getFieldData("DIMENSIONS");
    String bobbinDimensions = (String) bobbinDBRecord.getFieldData("DIMENSIONS");

    ImportCoreShape importCoreShape = new ImportCoreShape(coreTypeDimensions, "dimensions");
    List<Dimension> dimensionsCoreType = importCoreShape.getDimensions();
    ImportCore importCore = new ImportCore(bobbinDimensions, "Bobbins");
    // Only core-section dimensions whose bobbin value is above zero get a field, so a zero or
    // negative value leaves that symbol out of the map.
    int size = dimensionsCoreType.size();
    for(int i = 0;i<size;i++) {
      Dimension dimensionCoreType = dimensionsCoreType.get(i);
      String nameOfField = dimensionCoreType.getName();
      String symbol = dimensionCoreType.getSymbol();
      // The bobbin value is looked up by the core section's symbol, not by the dimension's name.
      double valueOfSymbol = importCore.getValueByName(symbol);
      if (valueOfSymbol > 0) {
        DimensionField dimensionField = new DimensionField(nameOfField, symbol, valueOfSymbol, Dimension.Type.BOBBIN);
        // Keyed by symbol, so a symbol listed twice in the core section keeps only the last field.
        dimensions.put(symbol, dimensionField);
      }
    }
  }

  @Override
  public String toString() {
    return name;
  }

  public Map<String, DimensionField> getDimensions() {
    // Read-only view of the map, so later changes to dimensions still show through it.
    return Collections.unmodifiableMap(dimensions);
  }

}
