package gecko.geckodb.xmlparserwindingshape;

import gecko.geckodb.xmlParserCoreShape.ImportCore;

/**
 * Reads the dimension values of a wire record (its DIMENSIONS text), e.g.
 * &lt;winding&gt;&lt;d&gt;0.00081&lt;/d&gt;&lt;s&gt;0.00003&lt;/s&gt;&lt;/winding&gt;; lengths in metres, the
 * strand count n as a plain number.
 */
public class ImportWinding {

    private final ImportCore values;

    public ImportWinding(String xml) {
        values = new ImportCore(xml, "winding");
    }

    /**
     * @return the value of the symbol, or -1 when the record does not give it
     */
    public double getValueByName(String symbol) {
        return values.getValueByName(symbol);
    }
}
