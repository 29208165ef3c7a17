/*
 * Dialog that edits the circuit-simulator settings kept in the shared GeckoRemoteHolder.
 * initComponents copies the holder's values into the radio buttons, text fields and check boxes
 * once, when the dialog is built, so the dialog shows the settings as they were when it opened. OK
 * parses the port and the file size first, then writes every value back to the holder and closes
 * the dialog. Cancel and the window's close box dispose the dialog without writing anything.
 */
package gecko.geckomagnetics.gui.waveforms;

import gecko.geckodb.gui.GeckoDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Options of the connection to the circuit simulator and of the models sent to it. OK applies the
 * values to the shared GeckoRemoteHolder; Cancel leaves it unchanged.
 */
@SuppressWarnings("serial")
public class WaveformGECKOOptionsDialog extends GeckoDialog {

    /**
     * The same holder instance fills the fields when the dialog is built and receives the values
     * on OK.
     */
    private final GeckoRemoteHolder holder = GeckoRemoteHolder.getInstance();

    public WaveformGECKOOptionsDialog(Frame parent, boolean modal) {
        super(parent, "Circuit Simulation Options", modal);
        initComponents();
        // This runs after initComponents because pack gives the dialog its final size there, and
        // centring on the parent needs that size.
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        // Closing the window disposes it just as Cancel does, so no edited value reaches the
        // holder.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Exactly one of the two buttons starts selected, taken from the holder's flag, and the
        // ButtonGroup keeps them exclusive afterwards.
        jRadioButtonNetwork = new JRadioButton("Network port", holder.isUseNetworkInterface());
        jRadioButtonFile = new JRadioButton("Memory-mapped file", !holder.isUseNetworkInterface());
        ButtonGroup interfaceGroup = new ButtonGroup();
        interfaceGroup.add(jRadioButtonNetwork);
        interfaceGroup.add(jRadioButtonFile);
        jTextFieldPort = new JTextField(String.valueOf(holder.getGeckoPort()), 8);
        jTextFieldFile = new JTextField(holder.getGeckoMMFile(), 24);
        jTextFieldFileSize = new JTextField(String.valueOf(holder.getGeckoFileSize()), 8);
        jCheckBoxCloseGecko = new JCheckBox("Close the circuit simulator when exiting", holder.isCloseGecko());
        jCheckBoxCreateSourcesAndLoads = new JCheckBox("Create sources and loads with the drawn models",
                holder.isCreateSourcesAndLoads());
        jCheckBoxIgnoreLsigma = new JCheckBox("Ignore the transformer stray inductance in design mode",
                holder.isIgnoreTrafoLsigmaInDesignMode());

        // With zero rows, GridLayout adds rows as needed in two columns. The two radio buttons
        // share the first row, and each label sits beside its field.
        JPanel connection = new JPanel(new GridLayout(0, 2, 6, 4));
        connection.setBorder(BorderFactory.createTitledBorder("Connection"));
        connection.add(jRadioButtonNetwork);
        connection.add(jRadioButtonFile);
        connection.add(new JLabel("Port:"));
        connection.add(jTextFieldPort);
        connection.add(new JLabel("Memory-mapped file:"));
        connection.add(jTextFieldFile);
        connection.add(new JLabel("File size [MB]:"));
        connection.add(jTextFieldFileSize);

        JPanel models = new JPanel(new GridLayout(0, 1, 0, 4));
        models.setBorder(BorderFactory.createTitledBorder("Models"));
        models.add(jCheckBoxCloseGecko);
        models.add(jCheckBoxCreateSourcesAndLoads);
        models.add(jCheckBoxIgnoreLsigma);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(evt -> okButtonActionPerformed());
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(evt -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(connection, BorderLayout.NORTH);
        getContentPane().add(models, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter in the dialog triggers OK, with the same parsing and checks as a click.
        getRootPane().setDefaultButton(okButton);
        pack();
    }

    /**
     * Applies nothing while the port or the file size is not a number.
     */
    private void okButtonActionPerformed() {
        int port;
        long fileSize;
        // Both numbers are parsed before any setter runs, so a bad value in either field leaves
        // every holder setting untouched and the dialog open. For example, " 8080 " is trimmed and
        // accepted as 8080, while "80a" shows the error.
        try {
            port = Integer.parseInt(jTextFieldPort.getText().trim());
            fileSize = Long.parseLong(jTextFieldFileSize.getText().trim());
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "Invalid port number or file size!", "Error!", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Only the network button is stored, because the group makes the file button its opposite.
        holder.setUseNetworkInterface(jRadioButtonNetwork.isSelected());
        holder.setGeckoCIRCUITSPort(port);
        // Surrounding spaces are removed from the file name before it is stored.
        holder.setGeckoMMFile(jTextFieldFile.getText().trim());
        holder.setGeckoFileSize(fileSize);
        holder.setCloseGecko(jCheckBoxCloseGecko.isSelected());
        holder.setCreateSourcesAndLoads(jCheckBoxCreateSourcesAndLoads.isSelected());
        holder.setIgnoreTrafoLsigmaInDesignMode(jCheckBoxIgnoreLsigma.isSelected());
        dispose();
    }

    private JRadioButton jRadioButtonNetwork;
    private JRadioButton jRadioButtonFile;
    private JTextField jTextFieldPort;
    private JTextField jTextFieldFile;
    private JTextField jTextFieldFileSize;
    private JCheckBox jCheckBoxCloseGecko;
    private JCheckBox jCheckBoxCreateSourcesAndLoads;
    private JCheckBox jCheckBoxIgnoreLsigma;
}
