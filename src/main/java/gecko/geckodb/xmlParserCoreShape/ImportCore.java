package gecko.geckodb.xmlParserCoreShape;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the dimension values of a core or bobbin record (its DIMENSIONS text): one element per
 * symbol holding the value in SI units (metres, plain numbers for counts), and for cores an
 * optional core script, e.g.
 * <pre>
 * &lt;core&gt;&lt;w&gt;0.042&lt;/w&gt;&lt;hw&gt;0.0296&lt;/hw&gt;&lt;coreJavaScript&gt;...&lt;/coreJavaScript&gt;&lt;/core&gt;
 * </pre>
 */
public class ImportCore {

    private final Element values;

    public ImportCore(String xml) {
        this(xml, "core");
    }

    /**
     * @param tag element that holds the values; the document root is used when there is none
     */
    public ImportCore(String xml, String tag) {
        values = findElement(xml, tag);
    }

    /**
     * @return the value of the symbol, or -1 when the record does not give it
     */
    public double getValueByName(String symbol) {
        Element e = child(symbol);
        if (e == null || e.getTextContent().trim().isEmpty()) {
            return -1;
        }
        return Double.parseDouble(e.getTextContent().trim());
    }

    /**
     * @return the core script, or null when the record has none
     */
    public String getCoreJavaScript() {
        Element e = child("coreJavaScript");
        return e == null ? null : e.getTextContent();
    }

    private Element child(String name) {
        if (values == null) {
            return null;
        }
        for (Node n = values.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(((Element) n).getTagName())) {
                return (Element) n;
            }
        }
        return null;
    }

    /**
     * Parses the text and returns the first element named tag, or the root element when none is
     * named so. Null or blank text gives null.
     */
    static Element findElement(String xml, String tag) {
        if (xml == null || xml.trim().isEmpty()) {
            return null;
        }
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            if (root.getTagName().equals(tag)) {
                return root;
            }
            NodeList list = root.getElementsByTagName(tag);
            return list.getLength() > 0 ? (Element) list.item(0) : root;
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            throw new IllegalArgumentException("Invalid dimension data: " + ex.getMessage(), ex);
        }
    }
}
