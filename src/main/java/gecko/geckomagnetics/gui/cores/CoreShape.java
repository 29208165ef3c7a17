/*
 * Describes a core shape type: its name, type ID, stackability, diagram images, and the ordered
 * symbol-to-dimension-name map used by geometries of this shape. The database constructor reads a
 * core-type record and parses its dimension list. It then binds the shape to the CoreType constant
 * whose shape name matches the shape's name ignoring case, and throws if none matches.
 * getImageDocument turns the bobbin-less diagram into an SVG document. It either embeds a raster
 * image in a bundled SVG template or parses the bytes directly as SVG.
 */
package gecko.geckomagnetics.gui.cores;

import gecko.geckodb.GeckoDB;
import gecko.geckodb.GeneralDBRecord;
import gecko.geckodb.xmlParserCoreShape.Dimension;
import gecko.geckodb.xmlParserCoreShape.ImportCoreShape;
import gecko.geckomagnetics.cores.CoreType;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * core geometry with variable dimensions
 * e.g. ring core
 *
 */
public class CoreShape {

    private String name;

    public CoreType coreType;

    public int typeID;
    public boolean stackable;

    /**
     * Raw image bytes from the database; getImageDocument uses only diagramNoBobbin.
     */
    public byte[] diagram;
    public byte[] diagramNoBobbin;
    public boolean active;

    /**
     * map of symbol -> name of dimension
     */
    LinkedHashMap<String, String> dimensions = new LinkedHashMap<>();
    /**
     * Resolved through the class loader; it is null if the resource is not on the classpath, and
     * the raster branch of getImageDocument needs it non-null.
     */
    URL urlCore = this.getClass().getClassLoader().getResource("images/Core.svg");

    public CoreShape() {
    }

    public CoreShape(GeneralDBRecord coreTypeDBRecord, GeckoDB database) {

	    name = (String) coreTypeDBRecord.getFieldData("NAME");

	    typeID = (Integer) coreTypeDBRecord.getFieldData("ID");
	    stackable = (Boolean) coreTypeDBRecord.getFieldData("STACKABLE");


	    diagram = (byte[]) coreTypeDBRecord.getFieldData("DIAGRAM");
	    diagramNoBobbin = (byte[]) coreTypeDBRecord.getFieldData("DIAGRAM_NOBOBBIN");
	    active = (Boolean) coreTypeDBRecord.getFieldData("ACTIVE");

	    String coreTypeDimensions = (String) coreTypeDBRecord.getFieldData("DIMENSIONS");

	    ImportCoreShape importCoreShape = new ImportCoreShape(coreTypeDimensions, "dimensions");
	    List<Dimension> dimensionsCoreType = importCoreShape.getDimensions();


	    int size = dimensionsCoreType.size();
	    for (int i = 0; i < size; ++i) {
		    Dimension dimensionCoreType = dimensionsCoreType.get(i);
		    String nameOfField = dimensionCoreType.getName();
		    String symbol = dimensionCoreType.getSymbol();
		    // Symbols keep the order of the type's dimension list. A repeated symbol replaces the
		    // name but keeps its first position.
		    dimensions.put(symbol, nameOfField);
	    }

	    //fetch corresponding core type
	    for(CoreType ct : CoreType.values())
	    {
		    // The loop does not break, so if several constants match, the last one wins.
		    if(ct.getShapeName().equalsIgnoreCase(name))
			    this.coreType = ct;
	    }

	    // A shape name with no matching CoreType stops construction.
	    if(coreType == null) throw new RuntimeException("could not find core shape "+name);


    }

    public Document getImageDocument() throws IOException, ParserConfigurationException, SAXException {

        Document doc;

        InputStream in = new ByteArrayInputStream(diagramNoBobbin);
        // ImageIO.read returns null when no registered reader recognizes the bytes; that case is
        // handled as SVG.
        BufferedImage imageFromBytes = ImageIO.read(in);

        if (imageFromBytes != null) {
            int height = imageFromBytes.getHeight();
            int width = imageFromBytes.getWidth();

            // The original bytes are base64-encoded without re-encoding, and the data URI below
            // always labels them image/png.
            String imagePNG = DatatypeConverter.printBase64Binary(diagramNoBobbin);

            // the SVG template embeds the PNG diagram
            String parser = XMLResourceDescriptor.getXMLParserClassName();
            SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(parser);

            // The template must contain elements with ids "core" and "imagePNG"; otherwise
            // getElementById returns null and the attribute calls throw.
            doc = f.createDocument(urlCore.toString());

            Element svg = doc.getElementById("core");
            // The viewBox matches the pixel size; for example, a 400×300 image gives "0 0 400
            // 300".
            svg.setAttributeNS(null, "viewBox", "0 0 " + width + " " + height);

            Element image = doc.getElementById("imagePNG");
            image.setAttributeNS(null, "width", Double.toString(width));
            image.setAttributeNS(null, "height", Double.toString(height));
            // href is set in the XLink namespace so the SVG image element finds the embedded data.
            image.setAttributeNS("http://www.w3.org/1999/xlink", "xlink:href", "data:image/png;base64," + imagePNG);


        } else
            /* vector graphics */
        {
            // ImageIO.read consumed the stream. ByteArrayInputStream.reset goes back to the start,
            // because its mark defaults to position 0.
            in.reset();

            String parser = XMLResourceDescriptor.getXMLParserClassName();
            SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(parser);

            // Parsed from the raw bytes with no document URI.
            doc = f.createDocument(null, in);


        }

        return doc;
    }

    /**
     * The active flag is not copied, so copies have active false. Both diagram arrays must be
     * non-null to clone.
     */
    public CoreShape copy() {
        CoreShape coreShape = new CoreShape();
        coreShape.name = this.name;
	    coreShape.coreType = this.coreType;
        coreShape.typeID = this.typeID;
        coreShape.stackable = this.stackable;
        coreShape.diagram = this.diagram.clone();

        coreShape.diagramNoBobbin = this.diagramNoBobbin.clone();
        // Shallow clone; its keys and values are Strings, so the copy's map can change
        // independently.
        coreShape.dimensions = (LinkedHashMap<String, String>) this.dimensions.clone();
        return coreShape;
    }

    @Override
    public String toString() {
        // Null for shapes made with the no-argument constructor until setName is called.
        return name ;
    }


    public String getName()
    {
        return name;
    }
    public void setName(String name)
    {
        this.name = name;
    }
}
