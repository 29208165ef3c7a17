/*
 * Builds a read-only text report from counts and lists of rejected components handed to the
 * constructor, shows it in a scrolling text area and lets the user write it to a text file. The
 * constructor stores its arguments and then calls showText, which joins sections from the set*
 * helpers in a fixed order: the overall combination count, then cores, then inductors or
 * transformers with their temperature and inductance rejections. The finished text is kept in
 * message, so the Save button writes exactly what is displayed. Saving names the file after the
 * current timestamp and places it in a Logs folder under the working directory.
 */
package gecko.geckomagnetics.gui;

import gecko.geckodb.gui.GeckoDialog;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.gui.results.ProgressDialog;
import gecko.geckomagnetics.magcomponent.MagneticComponent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * GUI element showing the log information, with a "Save" button.
 *
 */
public class LogJDialog extends GeckoDialog {

    /**
     * Counts printed verbatim in the report; totalCoreCombinations appears twice, once as possible
     * combinations and once as valid core geometries.
     */
    private int totalCombinations, totalCoreCombinations, totalInductorCombinations;
    /**
     * Selects the wording "Inductors"/"Transformers" in several sections; any value other than
     * INDUCTOR or TRANSFORMER falls back to the inductor wording.
     */
    MagneticComponentTypes magType;
    private List<MagneticComponent> discardedByTemp;
    private List<MagneticComponent> discardedByInductance;
    /**
     * Calculated inductance for each entry of discardedByInductance, matched by index, so it must
     * be at least as long as that list or building the report throws.
     */
    List<Double> discarededInductance = new LinkedList<>();
    /**
     * Both are printed only as reference limits: minInd is multiplied by 1000 and labelled mH,
     * while maxTemp is printed as given.
     */
    double minInd, maxTemp;
    /**
     * Full report text built once by showText; the Save button writes this string, so later
     * changes to the text area are not saved.
     */
    private String message;
    /**
     * Separator line that closes each major section of the report.
     */
    private static final String stars = "**************************************************************\n";
    /**
     * Keeps one to four fraction digits, for example 12.3456789 becomes "12.3457" and 5 becomes
     * "5.0".
     */
    protected final DecimalFormat dimensionFormat = new DecimalFormat("###0.0###");

    public LogJDialog(ProgressDialog parent, boolean modal,
            MagneticComponentTypes magType, int totalCombinations,
            int totalCoreCombinatons, int totalInductorsCombinations,
            double minInd, double maxTemp,
            List<MagneticComponent> discardedByTemp,
            List<MagneticComponent> discardedByInductance,
            List<Double> discarededInductance) {

        super(null, modal);
        this.magType = magType;
        initComponents();
        this.setTitle("Log Detail");
        this.totalCombinations = totalCombinations;
        this.totalCoreCombinations = totalCoreCombinatons;
        this.totalInductorCombinations = totalInductorsCombinations;
        this.discarededInductance = discarededInductance;
        this.minInd = minInd;
        this.maxTemp = maxTemp;
        this.discardedByTemp = discardedByTemp;
        this.discardedByInductance = discardedByInductance;
        // Runs last because it reads every field set above and writes into jTextAreaLog, which
        // exists only after initComponents.
        showText();
    }

    private void showText() {
        String text = setTotalCombinations();
        text += setCores();
        text += setInductors();
        jTextAreaLog.setText(text);
        // Moves the caret to the start so the dialog opens scrolled to the top of the report.
        jTextAreaLog.setCaretPosition(0);
        message = text;
    }

    /**
     * For example, 120 yields the line "120 possible combinations of input parameters:" followed
     * by the star separator.
     */
    private String setTotalCombinations() {
        return ("" + totalCombinations + " possible combinations of input parameters:\n"
                + stars);
    }

    private String setCores() {
        String text = "Cores:\n";
        text += setTotalCoreCombinations();
        text += setValidCoreGeometries();
        return text;
    }

    private String setInductors() {
        String text;
        switch (magType) {
            case INDUCTOR:
                text = "Inductors:\n";
                break;
            case TRANSFORMER:
                text = "Transformers:\n";
                break;
            default:
                text = "Inductors:\n";
        }
        // Section order within the component part: combination count, valid geometries,
        // overheating rejections, then low-inductance rejections.
        text += setTotalInductorCombinations();
        text += setValidInductorGeometries();
        text += setOverheatedInductors();
        text += setBadInductanceInductors();
        return text;
    }

    private String setTotalCoreCombinations() {
        return ("" + totalCoreCombinations + " possible combinations of input parameters\n");
    }

    private String setValidCoreGeometries() {
        return ("" + totalCoreCombinations + " valid core geometries\n");
    }

    private String setTotalInductorCombinations() {
        return ("" + totalInductorCombinations + " possible combinations of valid core geometries and winding input parameters:\n");
    }

    private String setValidInductorGeometries() {
        String magneticComponent;
        switch (magType) {
            case INDUCTOR:
                magneticComponent = "inductors";
                break;
            case TRANSFORMER:
                magneticComponent = "transformers";
                break;
            default:
                magneticComponent = "inductors";
        }
        return ("" + totalInductorCombinations + " valid " + magneticComponent + " geometries.\n");
    }

    private String setOverheatedInductors() {
        String magneticComponent;
        switch (magType) {
            case INDUCTOR:
                magneticComponent = "inductors";
                break;
            case TRANSFORMER:
                magneticComponent = "transformers";
                break;
            default:
                magneticComponent = "inductors";
        }
        // Header with the rejected count, then the temperature limit, then one line per rejected
        // component, closed by the separator and a blank line.
        String text = discardedByTemp.size() + " " + magneticComponent + " rejected due to overheating:\n";
        text += "Maximum user-defined temperature: " + maxTemp + "\n";
        for (int i = 0; i < discardedByTemp.size(); i++) {
            text += setOverheatedInductorMessage(discardedByTemp.get(i));
        }
        text += stars;
        return (text + "\n");
    }

    private String setOverheatedInductorMessage(MagneticComponent inductor) {
        double temps[] = inductor.getTemperatures();
        // Expects at least two temperatures, core first and winding second; only the core value
        // goes through dimensionFormat, the winding value uses plain double text.
        String text = "Core temp. = " + dimensionFormat.format(temps[0]) + " C, Winding temp. = " + temps[1] + " C\n";
        return text;
    }

    private String setBadInductanceInductors() {
        String text;
        // Unlike the overheating header, this one names no component type.
        text = discardedByInductance.size() + " rejected due to inductance at peak current being too low:\n";
        text += "Minimum user-defined inductance at peak current: " + (minInd * 1000) + " mH\n";
        for (int i = 0; i < discardedByInductance.size(); i++) {
            // Each rejected component is paired with the inductance at the same index in
            // discarededInductance.
            text += setBadInductanceMessage(discardedByInductance.get(i), discarededInductance.get(i));
        }
        text += stars;
        return (text + "\n");
    }

    private String setBadInductanceMessage(MagneticComponent inductor, double inductance) {
        inductor.getPeakCurrent();
        // Scales henries to millihenries before formatting, for example 0.00123 becomes 1.23 and
        // prints as "1.23 mH".
        inductance = inductance * 1000;
        String text = "Calculated inductance: " + dimensionFormat.format(inductance) + " mH\n";
        return text;
    }

    /**
     * Writes logDetail to Logs/<name>.txt relative to the working directory, asking before
     * overwriting an existing file.
     */
    private void save(String name, String logDetail) {
        File theDir;
        try {
            theDir = new File("Logs");
            String path = theDir.getAbsolutePath();
            String nameOfFolder = path;
            if (!theDir.exists()) {
                theDir.mkdir();
            }
            // Timestamp text contains colons, which are not allowed in file names on some systems,
            // so a part like hh:mm:ss becomes hh.mm.ss.
            name = name.replaceAll(":", ".");
            path = path.concat(File.separator + name + ".txt");
            File file = new File(path);
            if (file.exists()) {
                Object[] options = {"Overwrite", "NO"};
                // Choosing "Overwrite" returns 0; "NO" or closing the prompt returns another value
                // and the method leaves without writing.
                int choosenOption = JOptionPane.showOptionDialog(new JFrame(), "There is already a file with that name in this directory.\nDo You want do overwrite it?", "File already exists", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, null);
                if (choosenOption != 0) {
                    return;
                }
            }
            BufferedWriter writer = new BufferedWriter(new FileWriter(path));
            // Prepends a blank line and turns each "\n" into the platform line separator, for
            // example CRLF on Windows.
            logDetail = "\n" + logDetail;
            logDetail = logDetail.replaceAll("\n", System.getProperty("line.separator"));
            writer.write(logDetail);
            writer.close();
            // Reports the folder path, not the full file name.
            JOptionPane.showMessageDialog(null, "Log file successfully saved.\nPath: " + nameOfFolder, "Log file save", 1);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "Saving failed", "ERROR!", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jPanel3 = new JPanel();
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTextAreaLog = new JTextArea();
        jPanel2 = new JPanel();
        jButtonClose = new JButton();
        jButtonSave = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // An effectively unbounded maximum so the dialog can be resized freely.
        setMaximumSize(new Dimension(111111, 111111));
        setPreferredSize(new Dimension(380, 550));
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        jPanel3.setMinimumSize(new Dimension(450, 600));
        jPanel3.setPreferredSize(new Dimension(0, 0));
        jPanel3.setLayout(new BoxLayout(jPanel3, BoxLayout.Y_AXIS));

        jPanel1.setBorder(BorderFactory.createCompoundBorder());
        jPanel1.setPreferredSize(new Dimension(350, 0));

        jScrollPane1.setBorder(null);

        // The report is read-only; text stays black even if the area is disabled.
        jTextAreaLog.setEditable(false);
        jTextAreaLog.setColumns(20);
        jTextAreaLog.setRows(5);
        jTextAreaLog.setDisabledTextColor(new Color(0, 0, 0));
        jScrollPane1.setViewportView(jTextAreaLog);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 550, Short.MAX_VALUE)
        );

        jPanel3.add(jPanel1);

        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        jPanel2.setMaximumSize(new Dimension(1111111, 50));
        jPanel2.setMinimumSize(new Dimension(350, 50));
        jPanel2.setPreferredSize(new Dimension(360, 50));
        // Centres the two buttons with a 50-pixel horizontal gap between them.
        jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 50, 5));

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });
        jPanel2.add(jButtonClose);

        jButtonSave.setText("Save");
        jButtonSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });
        jPanel2.add(jButtonSave);

        jPanel3.add(jPanel2);

        getContentPane().add(jPanel3);

        pack();
    }// </editor-fold>                        

	private void jButtonCloseActionPerformed(ActionEvent evt) {
		this.dispose();
	}

	private void jButtonSaveActionPerformed(ActionEvent evt) {

		Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
		// The timestamp text becomes the file name, so saves in different milliseconds get
		// different files and only a repeat of the same name triggers the overwrite prompt.
		String name = timeStamp.toString();

		save(name, message);
	}

	// Variables declaration - do not modify
	private JButton jButtonClose;
	private JButton jButtonSave;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JScrollPane jScrollPane1;
	private JTextArea jTextAreaLog;
	// End of variables declaration
}
