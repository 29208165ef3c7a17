/*
 * Builds one period of an ideal sinusoidal flux density waveform from frequency, peak and DC bias
 * inputs, and hands it to an IWaveformCalculations inductor so that current and voltage are
 * derived from it. Committed edits in the formatted fields reach propertyChange, which copies the
 * value into the matching double and refreshes when global reports a model component. The two
 * radio handlers keep the inherited magnetic flag, the peak label and the remembered peak values
 * in step, so the peak field always matches its unit. refreshWaveform converts the inputs to
 * tesla, stops with an error message on NaN, and otherwise fills the inherited sample arrays and
 * passes the wrapped waveform to the inductor.
 */
package gecko.geckomagnetics.gui.waveforms;

import gecko.geckomagnetics.IWaveformCalculations;
import gecko.geckomagnetics.gui.guielements.DoubleFormat;
import gecko.geckomagnetics.waveforms.Waveform;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Panel for an ideal sinusoidal flux density waveform, the default card of the inductor. The
 * amplitude field holds the peak current in electric mode and the peak flux density in magnetic
 * mode; the other inputs are frequency and current DC bias.
 */
public class WaveformSinusoidal extends WaveformIdeal implements PropertyChangeListener {

    /**
     * Frequency in hertz from the frequency field; its reciprocal is the time span of the sampled
     * period.
     */
    private double freq;
    /**
     * Value of the peak field: amperes while magnetic is false and tesla while it is true, so it
     * must be swapped whenever the flag changes.
     */
    private double peak;
    /**
     * Current DC bias in amperes; unlike peak it stays in amperes in both parameterizations and is
     * always converted by the inductor.
     */
    private double dcBias;
    /**
     * The three inputs that share one formatter and this panel as their value listener;
     * propertyChange tells them apart by object identity.
     */
    private final JFormattedTextField[] fields;
    /**
     * Makes the two parameterization radios mutually exclusive.
     */
    private final ButtonGroup group;

    private static double DEFAULT_PEAK_CURRENT = 10.0;
    private static double DEFAULT_PEAK_FLUX = 0.1;
    private static double DEFAULT_DC_BIAS = 0.0;
    /**
     * Returned unchanged by getNumberOfHarmonics, whatever the inputs.
     */
    private static int DEFAULT_HARMONICS = 10;

    // peak values remembered per parameterization when switching between them
    private double peak_A = DEFAULT_PEAK_CURRENT;
    /**
     * Seeds the first switch to magnetic mode, which shows 0.1 T until a flux density has been
     * entered and saved.
     */
    private double peak_T = DEFAULT_PEAK_FLUX;

    /**
     * Creates new form WaveformSinusoidal
     */
    public WaveformSinusoidal() {
        super();
        initComponents();
        // Frequency starts at 1 rather than 0 because refreshWaveform divides by it.
        freq = 1;
        peak = 0;
        dcBias = 0;
        sinusoidal = true;

        // One shared factory with a five-digit DoubleFormat replaces the formatter each field was
        // created with in initComponents.
        DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory(new NumberFormatter(new DoubleFormat(5)));
        fields = new JFormattedTextField[]{jTextFieldFrequency, jTextFieldPeak, jTextFieldDCBias};
        for (JFormattedTextField field : fields) {
            field.setFormatterFactory(formatterFactory);
            // Each field starts with a Number value, which the casts in propertyChange rely on.
            field.setValue(0);
        }
        jTextFieldFrequency.setValue(1);
        // Listeners are registered only after the initial values, so construction fires no refresh.
        addListeners();
        group = new ButtonGroup();
        group.add(jRadioButtonElectricParameterization);
        group.add(jRadioButtonMagneticParameterization);
        // setSelected fires no ActionEvent, so neither handler runs here.
        jRadioButtonElectricParameterization.setSelected(true);
        // Must follow initComponents, because the map stores references to the created components.
        initFieldsMap();
    }

    /**
     * Restores electric mode and the default inputs. A setValue that changes a field fires
     * propertyChange, which may already refresh; the final refresh also covers the case where no
     * field changed, and unlike propertyChange it does not depend on isModelComponent.
     */
    public void setDefaultValues() {
        // setSelected alone fires no action, so the handler is called directly; it returns at once
        // if the panel is already electric.
        jRadioButtonElectricParameterization.setSelected(true);
        // Switches to electric first, so the peak field receives a current and not a flux density.
        jRadioButtonElectricParameterizationActionPerformed(null);
        // Each field is also assigned directly, because setValue fires no change event when the
        // value is unchanged.
        jTextFieldFrequency.setValue(DEFAULT_FREQ);
        freq = DEFAULT_FREQ;
        jTextFieldPeak.setValue(DEFAULT_PEAK_CURRENT);
        peak = DEFAULT_PEAK_CURRENT;
        jTextFieldDCBias.setValue(DEFAULT_DC_BIAS);
        dcBias = DEFAULT_DC_BIAS;

        if (mc != null)
            refreshWaveform(mc);
    }

    private void addListeners() {
        for (JFormattedTextField field : fields) {
            // The "value" property changes only when an edit is committed, not on every keystroke.
            field.addPropertyChangeListener("value", this);
        }
    }

    /**
     * Called from initializePanel with isModelComponent, so both radios are shown only for a model
     * component.
     */
    public void setMagneticRadioVisible(boolean b) {
        jRadioButtonMagneticParameterization.setVisible(b);
        jRadioButtonElectricParameterization.setVisible(b);
        // With the radios hidden, the panel is forced back to electric parameterization.
        if (!b) {
            jRadioButtonElectricParameterization.setSelected(true);
            jRadioButtonElectricParameterizationActionPerformed(null);
        }
    }

    /**
     * Creates the labels, fields and radio buttons and lays them out in a form of label, field and
     * unit columns, with the radios below.
     */
    private void initComponents() {

        jLabelFrequency = new JLabel();
        jTextFieldFrequency = new JFormattedTextField(numberFormat);
        jLabelFrequencyUnit = new JLabel();
        jLabelPeak = new JLabel();
        jTextFieldPeak = new JFormattedTextField(numberFormat);
        jLabelPeakUnit = new JLabel();
        jLabelDCBias = new JLabel();
        jTextFieldDCBias = new JFormattedTextField(numberFormat);
        jLabelDCBiasUnit = new JLabel();
        jRadioButtonMagneticParameterization = new JRadioButton();
        jRadioButtonElectricParameterization = new JRadioButton();

        jLabelFrequency.setText("Frequency:");
        jTextFieldFrequency.setColumns(5);
        jTextFieldFrequency.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelFrequencyUnit.setText("Hz");

        // The peak label and unit are rewritten by setMagneticParametrization.
        jLabelPeak.setText("Peak Current:");
        jTextFieldPeak.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelPeakUnit.setText("A");

        jLabelDCBias.setText("Current DC Bias:");
        jTextFieldDCBias.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelDCBiasUnit.setText("A");

        jRadioButtonMagneticParameterization.setText("Magnetic Parameterization");
        // A user click fires the action that switches the parameterization.
        jRadioButtonMagneticParameterization.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonMagneticParameterizationActionPerformed(evt);
            }
        });

        jRadioButtonElectricParameterization.setText("Electric Parameterization");
        jRadioButtonElectricParameterization.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonElectricParameterizationActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the three columns are separated by a gap that prefers 91 px and can grow;
        // the radios get their own indented group.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelFrequency)
                            .addComponent(jLabelPeak)
                            .addComponent(jLabelDCBias))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 91, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jTextFieldFrequency, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextFieldPeak, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextFieldDCBias, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelFrequencyUnit)
                            .addComponent(jLabelPeakUnit)
                            .addComponent(jLabelDCBiasUnit)))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jRadioButtonMagneticParameterization)
                            .addComponent(jRadioButtonElectricParameterization))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically, each row is aligned on its baseline, followed by an 18 px gap and the
        // electric then the magnetic radio.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelFrequency)
                    .addComponent(jTextFieldFrequency, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelFrequencyUnit))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPeak)
                    .addComponent(jTextFieldPeak, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelPeakUnit))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelDCBias)
                    .addComponent(jTextFieldDCBias, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelDCBiasUnit))
                .addGap(18, 18, 18)
                .addComponent(jRadioButtonElectricParameterization)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonMagneticParameterization))
        );
    }

    private void jRadioButtonMagneticParameterizationActionPerformed(ActionEvent evt) {
        // Returns if already magnetic, so peak_A is not overwritten with a value in tesla.
        if (magnetic) return;
        setMagneticParametrization(true);
        // Saves the outgoing current, then restores the last flux density into the field.
        peak_A = peak;
        jTextFieldPeak.setValue(peak_T);
        peak = peak_T;
        // The refresh runs after peak holds tesla, so no current is read as a flux density.
        if (global.isModelComponent()) refreshWaveform(mc);
    }

    private void jRadioButtonElectricParameterizationActionPerformed(ActionEvent evt) {
        // Returns if already electric, so peak_T keeps its tesla value.
        if (!magnetic) return;
        setMagneticParametrization(false);
        // Saves the outgoing flux density, then restores the last current into the field.
        peak_T = peak;
        jTextFieldPeak.setValue(peak_A);
        peak = peak_A;
        if (global.isModelComponent()) refreshWaveform(mc);
    }

    /**
     * Changes only the labels and the flag. Swapping the remembered peak values is left to the
     * radio handlers.
     */
    @Override
    public void setMagneticParametrization(boolean b) {
        if (b) {
            jLabelPeak.setText("Peak Flux Density:");
            jLabelPeakUnit.setText("T");
        } else {
            jLabelPeak.setText("Peak Current:");
            jLabelPeakUnit.setText("A");
        }
        // refreshWaveform and both radio handlers read this flag.
        magnetic = b;
    }

    @Override
    public void refreshWaveform(IWaveformCalculations inductor) {

        if (inductor == null) return;

        // In magnetic mode the field already holds the peak flux density in tesla. In electric mode
        // the inductor converts the peak current.
        double peakB;
        if (magnetic)
            peakB = peak;
        else
            peakB = inductor.calculateLFBpeak(peak);

        // The bias is converted in both modes, because it is always entered as a current.
        double dcBiasFlux = inductor.calculateDCBiasFluxDensity(dcBias);

        // Example: 50 Hz gives T = 0.02 s.
        double T = 1 / freq;

        // Only the first NaN is reported, and the inductor is not given a new waveform in that
        // case.
        if (Double.isNaN(peakB)) {
            if (global.isModelComponent()) emittError("Unable to calculate Peak Flux Density.");

        } else if (Double.isNaN(dcBiasFlux)) {
            if (global.isModelComponent()) emittError("Unable to calculate DC Bias.");

        } else {
            // Samples one full period from t = 0 to t = T, so the waveform's period, taken from the
            // span of its time points, is exactly 1 / freq.
            for (int i = 0; i < N; i++) {
                // Example: with five samples the times are 0, T/4, T/2, 3T/4 and T.
                timePoints[i] = T * i / (N - 1);
                // The sine argument ends at 2π, so the last sample equals the first. Example: bias
                // flux 0.05 T and peakB 0.1 T give values from −0.05 to 0.15 T, stored as float.
                dataPoints[i] = (float) (dcBiasFlux + peakB * Math.sin(2 * Math.PI * i / (N - 1)));
            }

            String name = "Flux Density (B)";
            Waveform waveform = createWaveform(name, Waveform.UnitType.FLUXDENSITY, timePoints, dataPoints);
            inductor.setFluxDensityWaveform(waveform);
            // Called only after the flux waveform is set, because current and voltage are derived
            // from it.
            inductor.calculateCurrentAndVoltage(true);

            if (global.isModelComponent()) emitWaveformContext(inductor);
        }
    }

    @Override
    int getNumberOfHarmonics() {
        // The count does not depend on frequency, peak or bias.
        return DEFAULT_HARMONICS;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The cast assumes the field holds a Number, which the constructor and the shared
        // NumberFormatter provide.
        Object source = evt.getSource();
        if (source == jTextFieldFrequency) {
            freq = ((Number) jTextFieldFrequency.getValue()).doubleValue();
        } else if (source == jTextFieldPeak) {
            peak = ((Number) jTextFieldPeak.getValue()).doubleValue();
        } else if (source == jTextFieldDCBias) {
            dcBias = ((Number) jTextFieldDCBias.getValue()).doubleValue();
        }

        // Refreshes after any committed change, so the waveform follows every edit in
        // model-component mode.
        if (global.isModelComponent()) refreshWaveform(mc);
    }

    private JLabel jLabelDCBias;
    private JLabel jLabelDCBiasUnit;
    private JLabel jLabelFrequency;
    private JLabel jLabelFrequencyUnit;
    private JLabel jLabelPeak;
    private JLabel jLabelPeakUnit;
    private JRadioButton jRadioButtonElectricParameterization;
    private JRadioButton jRadioButtonMagneticParameterization;
    private JFormattedTextField jTextFieldDCBias;
    private JFormattedTextField jTextFieldFrequency;
    private JFormattedTextField jTextFieldPeak;

    @Override
    public void initializePanel() {
        // Outside model-component mode the radios are hidden and the panel is forced back to
        // electric.
        setMagneticRadioVisible(global.isModelComponent());
    }

    @Override
    protected final void initFieldsMap() {
        inputFieldsMap.put("electric", jRadioButtonElectricParameterization);
        inputFieldsMap.put("magnetic", jRadioButtonMagneticParameterization);
        inputFieldsMap.put("freq", jTextFieldFrequency);
        inputFieldsMap.put("dcBias", jTextFieldDCBias);
        inputFieldsMap.put("peak", jTextFieldPeak);
    }
}
