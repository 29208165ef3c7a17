package gecko.geckodb.xmlparserwindingshape;

import gecko.geckodb.GeckoDB;
import gecko.geckodb.xmlParserCoreShape.Dimension;
import gecko.geckodb.xmlParserCoreShape.ImportCoreShape;

import java.util.List;

/**
 * Reads the dimension list of a winding type (its DIMENSIONS text), in the same format as the
 * dimension list of a core type.
 */
public class ImportWindingShape {

    private final List<Dimension> dimensions;

    public ImportWindingShape(GeckoDB database, String xml) {
        dimensions = new ImportCoreShape(xml, "dimensions").getDimensions();
    }

    public List<Dimension> getDimensions() {
        return dimensions;
    }
}
