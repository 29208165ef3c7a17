package gecko.geckodb.xmlParserCoreShape;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the dimension list of a shape definition (the DIMENSIONS text of a core type or winding
 * type), e.g.
 * <pre>
 * &lt;dimensions&gt;
 *   &lt;dimension symbol="w" name="Width"/&gt;
 *   &lt;dimension symbol="gap" name="Air gap" type="VARIABLE_GAP"/&gt;
 * &lt;/dimensions&gt;
 * </pre>
 * The order of the list is the document order; a missing type is NO_TYPE.
 */
public class ImportCoreShape {

    private final List<Dimension> dimensions = new ArrayList<>();

    public ImportCoreShape(String xml, String tag) {
        Element list = ImportCore.findElement(xml, tag);
        if (list == null) {
            return;
        }
        for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "dimension".equals(((Element) n).getTagName())) {
                Element e = (Element) n;
                String type = e.getAttribute("type");
                dimensions.add(new Dimension(e.getAttribute("name"), e.getAttribute("symbol"),
                        type.isEmpty() ? Dimension.Type.NO_TYPE : Dimension.Type.valueOf(type)));
            }
        }
    }

    public List<Dimension> getDimensions() {
        return dimensions;
    }
}
