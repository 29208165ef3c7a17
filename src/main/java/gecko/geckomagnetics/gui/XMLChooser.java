/*
 * Wraps one shared Swing file chooser for open and save dialogs, and reads and writes XML
 * documents through DOM. The dialog methods pick a preset filter and, when saving, a file
 * extension from the dialog title, so callers must pass one of the exact titles in the switches to
 * get that behaviour. The open methods parse a file or an XML string into a Document with external
 * entities turned off. The save methods build a new Document whose single root element a
 * ComponentDOM fills, then serialize it with indentation to a file or a string.
 */
package gecko.geckomagnetics.gui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class XMLChooser {
	/**
	 * Every dialog call reuses this chooser, so the last folder and filter chosen carry over to
	 * the next dialog.
	 */
	private JFileChooser fileChooser = new JFileChooser(); // Open and Save Dialog

	public XMLChooser() {
		this.fileChooser.setMultiSelectionEnabled(false);
		// The chooser's default accept-all filter sits at index 0, so these four filters land at
		// indices 1 to 4 of getChoosableFileFilters, which the dialog methods index into.
		this.fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("SIMPLIS MDM Geometry Design File (*.gmd) ", "gmd"));
		this.fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("GeckoMAGNETICS Waveform File (*.gmw) ", "gmw"));
		this.fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("GeckoMAGNETICS Design Problem File (*.gmp) ", "gmp"));
		this.fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Comma-separated values (*.csv) ", "csv"));
	}

	/**
	 * Returns the chosen file, or null when the dialog is cancelled or closed; a title other than
	 * the three handled leaves the previously set filter in place.
	 */
	public File showOpenXML(String dialogTitle) {
		FileFilter[] filters = this.fileChooser.getChoosableFileFilters();
		switch (dialogTitle) {
		case "Open Design":
			this.fileChooser.setFileFilter(filters[1]);
			break;
		case "Open Waveform":
			this.fileChooser.setFileFilter(filters[2]);
			break;
		case "Open Design Problem":
			this.fileChooser.setFileFilter(filters[3]);
			break;
		}
		this.fileChooser.setDialogTitle(dialogTitle);
		// Clears the file name left over from an earlier call so the dialog does not offer it
		// again.
		this.fileChooser.setSelectedFile(new File(""));
		int returnVal = this.fileChooser.showOpenDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION)
			return this.fileChooser.getSelectedFile();
		else
			return null;
	}

	/**
	 * Returns the target file, or null on cancel or when the user declines to overwrite; only this
	 * method maps a title to the CSV filter at index 4.
	 */
	public File showSaveXML(String dialogTitle) {
		FileFilter[] filters = this.fileChooser.getChoosableFileFilters();
		switch (dialogTitle) {
		case "Save Design":
			this.fileChooser.setFileFilter(filters[1]);
			break;
		case "Save Waveform":
			this.fileChooser.setFileFilter(filters[2]);
			break;
		case "Save Design Problem":
			this.fileChooser.setFileFilter(filters[3]);
			break;
		case "Save Design Results":
			this.fileChooser.setFileFilter(filters[4]);
			break;
		}
		this.fileChooser.setDialogTitle(dialogTitle);
		this.fileChooser.setSelectedFile(new File(""));
		int returnVal = this.fileChooser.showSaveDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File destinationFile = this.fileChooser.getSelectedFile();
			// Lower-casing makes the extension check case-insensitive, so "Coil.GMD" is kept as is
			// while "coil" becomes "coil.gmd" in the same folder.
			String name = destinationFile.getName().toLowerCase();
			switch (dialogTitle) {
			case "Save Design":
				if (!name.endsWith(".gmd")) {
					String path = destinationFile.getAbsolutePath() + ".gmd";
					destinationFile = new File(path);
				}
				break;
			case "Save Waveform":
				if (!name.endsWith(".gmw")) {
					String path = destinationFile.getAbsolutePath() + ".gmw";
					destinationFile = new File(path);
				}
				break;
			case "Save Design Problem":
				if (!name.endsWith(".gmp")) {
					String path = destinationFile.getAbsolutePath() + ".gmp";
					destinationFile = new File(path);
				}
				break;
			case "Save Design Results":
				if (!name.endsWith(".csv")) {
					String path = destinationFile.getAbsolutePath() + ".csv";
					destinationFile = new File(path);
				}
				break;
			}
			// This runs on the final name after the extension is added, so typing "coil" still
			// warns when "coil.gmd" already exists.
			if (destinationFile.exists()) {
				int overwriteDecision = JOptionPane.showConfirmDialog(null, "The file exists, overwrite?", "Existing file", JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, new ImageIcon(this.getClass().getResource("/gecko/icons/icon_simplis.png")));
				// Any answer other than Yes, including closing the box, is treated like cancelling
				// the dialog.
				if (overwriteDecision != JOptionPane.YES_OPTION) {
					return null;
				}
			}

			return destinationFile;
		} else {
			return null;
		}
	}

	/**
	 * Parses the file, then normalize merges adjacent text nodes under the root so callers see
	 * each text value as a single node.
	 */
	public Document openXML(File sourceFile) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// With expansion off, entity references stay in the tree as EntityReference nodes instead
		// of being replaced by their text.
		docFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		Document doc = docBuilder.parse(sourceFile);
		doc.getDocumentElement().normalize();
		return doc;
	}

	/**
	 * Treats the argument as XML content, not as a path, and feeds its UTF-8 bytes to a parser set
	 * up like the File overload.
	 */
	public Document openXML(String sourceFile) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		Document doc = docBuilder.parse(IOUtils.toInputStream(sourceFile, "UTF-8"));
		doc.getDocumentElement().normalize();
		return doc;
	}

	/**
	 * The document is built in memory before the file is opened, so an exception from dom.save
	 * leaves an existing target file untouched.
	 */
	public void saveXML(File destinationFile, ComponentDOM dom, String rootElement) throws ParserConfigurationException, IOException {

		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

		// root elements
		Document doc = docBuilder.newDocument();
		Element element = doc.createElement(rootElement);
		doc.appendChild(element);
		// The ComponentDOM is handed the empty root element to add its content under.
		dom.save(element);

		OutputFormat format = new OutputFormat(doc);
		format.setIndenting(true);

		try (FileOutputStream outputStream = new FileOutputStream(destinationFile)) {
			XMLSerializer serializer = new XMLSerializer(outputStream, format);
			serializer.serialize(doc);
		}
	}

	/**
	 * Builds the document the same way as the file overload but returns the indented XML text,
	 * which openXML(String) can parse back.
	 */
	public String saveXML(ComponentDOM dom, String rootElement) throws ParserConfigurationException, IOException {

		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

		// root elements
		Document doc = docBuilder.newDocument();
		Element element = doc.createElement(rootElement);
		doc.appendChild(element);
		dom.save(element);

		OutputFormat format = new OutputFormat(doc);
		format.setIndenting(true);

		StringWriter writer = new StringWriter();
		XMLSerializer serializer = new XMLSerializer(writer, format);
		serializer.serialize(doc);
		return writer.toString();
	}
}
