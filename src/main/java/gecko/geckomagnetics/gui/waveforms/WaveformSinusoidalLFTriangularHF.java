/*
 * Builds one low-frequency period of flux density made of a sine, a triangular high-frequency
 * ripple and a DC offset, and passes it to an IWaveformCalculations inductor to derive current and
 * voltage. Six formatted fields feed propertyChange, which stores each committed value and
 * refreshes when global reports a model component. The radio handlers keep the magnetic flag, the
 * labels and two pairs of remembered values in step, swapping peak and peakToPeak between electric
 * and tesla units. refreshWaveform chooses a sample count from the two frequencies, replaces the
 * inherited sample arrays, and getNumberOfHarmonics scales with the same frequency ratio.
 */
package gecko.geckomagnetics.gui.waveforms;

import gecko.geckomagnetics.IWaveformCalculations;
import gecko.geckomagnetics.gui.guielements.DoubleFormat;
import gecko.geckomagnetics.waveforms.SinusoidalBaseWaveform;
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
 * Panel for a low-frequency sinusoidal flux density with a high-frequency triangular ripple on
 * top. In electric mode the sine is given by its peak current and the ripple by its voltage time
 * area; in magnetic mode both are given in tesla. The other inputs are the two frequencies, the
 * duty cycle of the ripple and the current DC bias.
 */
public class WaveformSinusoidalLFTriangularHF extends WaveformIdeal implements PropertyChangeListener {

    /**
     * Low-frequency sine frequency in hertz; its reciprocal is the time span of the samples.
     */
    private double freq;
    /**
     * Sine amplitude: amperes in electric mode, tesla in magnetic mode.
     */
    private double peak;
    /**
     * Ripple frequency in hertz; its ratio to freq sets the sample count and the harmonic count.
     */
    private double hfFreq;
    /**
     * Ripple size: volt-seconds in electric mode, peak-to-peak tesla in magnetic mode.
     */
    private double peakToPeak;
    /**
     * Fraction of each ripple period spent rising; the label suggests the range 0 to 1.
     */
    private double dutyCycle;
    /**
     * Current DC bias in amperes, converted by the inductor in both modes.
     */
    private double dcBias;
    /**
     * The six inputs that share one formatter and this panel as value listener.
     */
    private final JFormattedTextField[] fields;
    private final ButtonGroup group;

    private static double DEFAULT_PEAK_CURRENT = 10.0;
    private static double DEFAULT_PEAK_FLUX = 0.2;
    private static double DEFAULT_HF_FREQ = 50e3;
    private static double DEFAULT_VOLTAGE_TIME = 2e-4;
    /**
     * Seeds peakToPeak_T, the ripple shown on the first switch to magnetic mode.
     */
    private static double DEFAULT_PEAK_TO_PEAK_FLUX = 0.05;
    private static double DEFAULT_DUTY = 0.5;
    private static double DEFAULT_DC_BIAS = 0.0;
    /**
     * Harmonics taken beyond the ripple frequency, as MDMControl does for sinusoidal waveforms with
     * an HF ripple.
     */
    private static int DEFAULT_PWL_HARMONICS = 40;
    /**
     * Samples per ripple period; one LF period holds at least N and at most MAX_SAMPLES samples.
     */
    private static int SAMPLES_PER_HF_PERIOD = 20;
    /**
     * Upper bound on the sample count, which keeps the arrays bounded when the ripple is much
     * faster than the sine.
     */
    private static int MAX_SAMPLES = 100000;

    // values remembered per parameterization when switching between them
    private double peak_A = DEFAULT_PEAK_CURRENT;
    private double peak_T = DEFAULT_PEAK_FLUX;
    private double peakToPeak_Vs = DEFAULT_VOLTAGE_TIME;
    /**
     * Like peak_T, this is overwritten only when the panel leaves magnetic mode.
     */
    private double peakToPeak_T = DEFAULT_PEAK_TO_PEAK_FLUX;

    /**
     * Creates new form WaveformSinusoidalLFTriangularHF
     */
    public WaveformSinusoidalLFTriangularHF() {
        super();
        initComponents();
        // Both frequencies start at 1 rather than 0 because refreshWaveform divides by them.
        freq = 1;
        hfFreq = 1;
        peak = 0;
        peakToPeak = 0;
        dutyCycle = 0;
        dcBias = 0;
        sinusoidal = true;
        // Marks the waveform as carrying an HF ripple, through a flag inherited from the base
        // panel.
        hfRipple = SinusoidalBaseWaveform.HFRipple.HAS_HF_RIPPLE;

        DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory(new NumberFormatter(new DoubleFormat(5)));
        fields = new JFormattedTextField[]{jTextFieldFrequency, jTextFieldPeak, jTextFieldHFFrequency,
            jTextFieldPeakToPeak, jTextFieldDutyCycle, jTextFieldDCBias};
        for (JFormattedTextField field : fields) {
            field.setFormatterFactory(formatterFactory);
            field.setValue(0);
        }
        // Both frequencies start at 1, matching freq and hfFreq above.
        jTextFieldFrequency.setValue(1);
        jTextFieldHFFrequency.setValue(1);
        // Listeners are registered only after the initial values, so construction fires no refresh.
        addListeners();
        group = new ButtonGroup();
        group.add(jRadioButtonElectricParameterization);
        group.add(jRadioButtonMagneticParameterization);
        jRadioButtonElectricParameterization.setSelected(true);
        initFieldsMap();
    }

    /**
     * Restores electric mode and the default inputs. Changed fields fire propertyChange, which may
     * refresh several times; the final refresh also covers unchanged fields and does not depend on
     * isModelComponent.
     */
    public void setDefaultValues() {
        // setSelected fires no action event, so the handler is called directly; it returns at once
        // if already electric.
        jRadioButtonElectricParameterization.setSelected(true);
        // Switches to electric first, so the fields receive a current and a voltage time area.
        jRadioButtonElectricParameterizationActionPerformed(null);
        // Each field is also assigned directly, because setValue fires no change event when the
        // value is unchanged.
        jTextFieldFrequency.setValue(DEFAULT_FREQ);
        freq = DEFAULT_FREQ;
        jTextFieldPeak.setValue(DEFAULT_PEAK_CURRENT);
        peak = DEFAULT_PEAK_CURRENT;
        jTextFieldHFFrequency.setValue(DEFAULT_HF_FREQ);
        hfFreq = DEFAULT_HF_FREQ;
        jTextFieldPeakToPeak.setValue(DEFAULT_VOLTAGE_TIME);
        peakToPeak = DEFAULT_VOLTAGE_TIME;
        jTextFieldDutyCycle.setValue(DEFAULT_DUTY);
        dutyCycle = DEFAULT_DUTY;
        jTextFieldDCBias.setValue(DEFAULT_DC_BIAS);
        dcBias = DEFAULT_DC_BIAS;

        if (mc != null)
            refreshWaveform(mc);
    }

    private void addListeners() {
        for (JFormattedTextField field : fields) {
            // Listens to the committed value only, not to each keystroke.
            field.addPropertyChangeListener("value", this);
        }
    }

    /**
     * Both radios are shown or hidden together; hiding them also forces electric mode.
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
     * Builds the components, then lays out the six rows in one loop instead of listing each row.
     */
    private void initComponents() {

        jLabelFrequency = new JLabel();
        jTextFieldFrequency = new JFormattedTextField(numberFormat);
        jLabelFrequencyUnit = new JLabel();
        jLabelPeak = new JLabel();
        jTextFieldPeak = new JFormattedTextField(numberFormat);
        jLabelPeakUnit = new JLabel();
        jLabelHFFrequency = new JLabel();
        jTextFieldHFFrequency = new JFormattedTextField(numberFormat);
        jLabelHFFrequencyUnit = new JLabel();
        jLabelPeakToPeak = new JLabel();
        jTextFieldPeakToPeak = new JFormattedTextField(numberFormat);
        jLabelPeakToPeakUnit = new JLabel();
        jLabelDutyCycle = new JLabel();
        jTextFieldDutyCycle = new JFormattedTextField(numberFormat);
        jLabelDutyCycleUnit = new JLabel();
        jLabelDCBias = new JLabel();
        jTextFieldDCBias = new JFormattedTextField(numberFormat);
        jLabelDCBiasUnit = new JLabel();
        jRadioButtonMagneticParameterization = new JRadioButton();
        jRadioButtonElectricParameterization = new JRadioButton();

        jLabelFrequency.setText("LF Frequency:");
        jTextFieldFrequency.setColumns(5);
        jTextFieldFrequency.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelFrequencyUnit.setText("Hz");

        jLabelPeak.setText("LF Peak Current:");
        jTextFieldPeak.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelPeakUnit.setText("A");

        jLabelHFFrequency.setText("HF Frequency:");
        jTextFieldHFFrequency.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelHFFrequencyUnit.setText("Hz");

        jLabelPeakToPeak.setText("HF Voltage Time Area:");
        jTextFieldPeakToPeak.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelPeakToPeakUnit.setText("Vs");

        jLabelDutyCycle.setText("HF Duty-Cycle");
        jTextFieldDutyCycle.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelDutyCycleUnit.setText("0...1");

        jLabelDCBias.setText("Current DC Bias:");
        jTextFieldDCBias.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelDCBiasUnit.setText("A");

        jRadioButtonMagneticParameterization.setText("Magnetic Parameterization");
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

        // The three arrays are index-aligned: entry i of each belongs to the same row.
        JLabel[] labels = {jLabelFrequency, jLabelPeak, jLabelHFFrequency, jLabelPeakToPeak, jLabelDutyCycle, jLabelDCBias};
        JLabel[] units = {jLabelFrequencyUnit, jLabelPeakUnit, jLabelHFFrequencyUnit, jLabelPeakToPeakUnit, jLabelDutyCycleUnit, jLabelDCBiasUnit};
        JFormattedTextField[] inputs = {jTextFieldFrequency, jTextFieldPeak, jTextFieldHFFrequency, jTextFieldPeakToPeak, jTextFieldDutyCycle, jTextFieldDCBias};

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        GroupLayout.ParallelGroup labelColumn = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.ParallelGroup inputColumn = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.ParallelGroup unitColumn = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup rows = layout.createSequentialGroup();
        for (int i = 0; i < labels.length; i++) {
            labelColumn.addComponent(labels[i]);
            inputColumn.addComponent(inputs[i], GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE);
            unitColumn.addComponent(units[i]);
            // A related gap goes between rows only, not before the first row.
            if (i > 0) {
                rows.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
            }
            rows.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(labels[i])
                .addComponent(inputs[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(units[i]));
        }
        // The label, field and unit columns built in the loop are placed side by side, separated
        // by a gap that prefers 91 px and can grow.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(labelColumn)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 91, Short.MAX_VALUE)
                        .addGroup(inputColumn)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(unitColumn))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jRadioButtonMagneticParameterization)
                            .addComponent(jRadioButtonElectricParameterization))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // The row sequence from the loop is extended with an 18 px gap and the two radios.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(rows
                .addGap(18, 18, 18)
                .addComponent(jRadioButtonElectricParameterization)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonMagneticParameterization))
        );
    }

    private void jRadioButtonMagneticParameterizationActionPerformed(ActionEvent evt) {
        // Returns if already magnetic, so the electric values are not overwritten with tesla.
        if (magnetic) return;
        setMagneticParametrization(true);
        // Saves the outgoing electric values, then restores the last flux densities into the
        // fields.
        peak_A = peak;
        peakToPeak_Vs = peakToPeak;
        jTextFieldPeak.setValue(peak_T);
        peak = peak_T;
        jTextFieldPeakToPeak.setValue(peakToPeak_T);
        peakToPeak = peakToPeak_T;
        // The refresh runs after both fields hold tesla.
        if (global.isModelComponent()) refreshWaveform(mc);
    }

    private void jRadioButtonElectricParameterizationActionPerformed(ActionEvent evt) {
        // Returns if already electric, so the remembered tesla values are kept.
        if (!magnetic) return;
        setMagneticParametrization(false);
        // Saves both tesla values, then restores the current and the volt-seconds into the fields.
        peak_T = peak;
        peakToPeak_T = peakToPeak;
        jTextFieldPeak.setValue(peak_A);
        peak = peak_A;
        jTextFieldPeakToPeak.setValue(peakToPeak_Vs);
        peakToPeak = peakToPeak_Vs;
        if (global.isModelComponent()) refreshWaveform(mc);
    }

    /**
     * Changes only the labels and the flag. Swapping the remembered values is left to the radio
     * handlers.
     */
    @Override
    public void setMagneticParametrization(boolean b) {
        // Both the peak and the ripple labels switch units, because both inputs change meaning
        // with the mode.
        if (b) {
            jLabelPeak.setText("LF Peak Flux Density:");
            jLabelPeakUnit.setText("T");
            jLabelPeakToPeak.setText("HF Peak-To-Peak Flux Density:");
            jLabelPeakToPeakUnit.setText("T");
        } else {
            jLabelPeak.setText("LF Peak Current:");
            jLabelPeakUnit.setText("A");
            jLabelPeakToPeak.setText("HF Voltage Time Area:");
            jLabelPeakToPeakUnit.setText("Vs");
        }
        // Read by refreshWaveform and by both radio handlers.
        magnetic = b;
    }

    @Override
    public void refreshWaveform(IWaveformCalculations inductor) {

        if (inductor == null) return;

        double peakB;
        double deltaB;
        // In magnetic mode the fields already hold tesla. In electric mode the inductor converts the
        // peak current and the volt-second value.
        if (magnetic) {
            peakB = peak;
            deltaB = peakToPeak;
        } else {
            peakB = inductor.calculateLFBpeak(peak);
            // The inductor turns the volt-second value into a peak-to-peak flux density.
            deltaB = inductor.calculatePeakToPeakFluxDensity(peakToPeak);
        }

        double dcBiasFlux = inductor.calculateDCBiasFluxDensity(dcBias);

        double T = 1 / freq;
        // Example: 50 kHz gives Thf = 20 µs.
        double Thf = 1 / hfFreq;

        // Only the first NaN is reported, and the inductor receives no new waveform in that case.
        if (Double.isNaN(peakB)) {
            if (global.isModelComponent()) emittError("Unable to calculate LF Peak Flux Density.");

        } else if (Double.isNaN(deltaB)) {
            if (global.isModelComponent()) emittError("Unable to calculate Peak-To-Peak Flux Density.");

        } else if (Double.isNaN(dcBiasFlux)) {
            if (global.isModelComponent()) emittError("Unable to calculate DC Bias.");

        } else {
            // One LF period from t = 0 to t = T, with enough samples to resolve the ripple.
            int n = (int) Math.min(MAX_SAMPLES, Math.max(N, Math.ceil(T / Thf) * SAMPLES_PER_HF_PERIOD + 1));
            // Fresh arrays replace the inherited ones on each refresh, so their length follows the
            // inputs.
            timePoints = new double[n];
            dataPoints = new float[n];
            for (int i = 0; i < n; i++) {
                timePoints[i] = T * i / (n - 1);
                // Time within the current ripple period. The ripple rises 0→1 during dutyCycle*Thf
                // and falls 1→0 over the rest, as on the triangular card, and is centred on zero.
                double tHf = timePoints[i] - Thf * Math.floor(timePoints[i] / Thf);
                double triangle;
                // Example with duty 0.5 and Thf 20 µs: tHf 0 gives 0, and 10 µs reaches 1. With
                // duty 0.25 the rise takes 5 µs and the fall 15 µs.
                if (tHf < dutyCycle * Thf) {
                    triangle = tHf / (dutyCycle * Thf);
                } else {
                    // Example with duty 0.5 and Thf 20 µs: tHf 15 µs gives 1 − 5/10 = 0.5.
                    triangle = 1 - (tHf - dutyCycle * Thf) / (Thf * (1 - dutyCycle));
                }
                // Subtracting 0.5 makes the ripple run from −deltaB/2 to +deltaB/2. Example:
                // deltaB 0.05 T swings ±0.025 T around the sine plus bias.
                dataPoints[i] = (float) (dcBiasFlux + peakB * Math.sin(2 * Math.PI * i / (n - 1)) + deltaB * (triangle - 0.5));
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

    /**
     * All LF harmonics up to the ripple frequency and DEFAULT_PWL_HARMONICS - 1 beyond it.
     */
    @Override
    int getNumberOfHarmonics() {
        // Example: 50 Hz and 50 kHz give 1000 + 40 − 1 = 1039. A ripple slower than the sine, such
        // as 20 Hz against 50 Hz, gives ceil(0.4) = 1, so 40.
        return Math.max(1, (int) Math.ceil(hfFreq / freq)) + DEFAULT_PWL_HARMONICS - 1;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Each branch casts the field value to Number, which the constructor's initial values and
        // the shared NumberFormatter provide.
        Object source = evt.getSource();
        if (source == jTextFieldFrequency) {
            freq = ((Number) jTextFieldFrequency.getValue()).doubleValue();
        } else if (source == jTextFieldPeak) {
            peak = ((Number) jTextFieldPeak.getValue()).doubleValue();
        } else if (source == jTextFieldHFFrequency) {
            hfFreq = ((Number) jTextFieldHFFrequency.getValue()).doubleValue();
        } else if (source == jTextFieldPeakToPeak) {
            peakToPeak = ((Number) jTextFieldPeakToPeak.getValue()).doubleValue();
        } else if (source == jTextFieldDutyCycle) {
            dutyCycle = ((Number) jTextFieldDutyCycle.getValue()).doubleValue();
        } else if (source == jTextFieldDCBias) {
            dcBias = ((Number) jTextFieldDCBias.getValue()).doubleValue();
        }

        // Refreshes after any committed change when global reports a model component.
        if (global.isModelComponent()) refreshWaveform(mc);
    }

    private JLabel jLabelDCBias;
    private JLabel jLabelDCBiasUnit;
    private JLabel jLabelDutyCycle;
    private JLabel jLabelDutyCycleUnit;
    private JLabel jLabelFrequency;
    private JLabel jLabelFrequencyUnit;
    private JLabel jLabelHFFrequency;
    private JLabel jLabelHFFrequencyUnit;
    private JLabel jLabelPeak;
    private JLabel jLabelPeakToPeak;
    private JLabel jLabelPeakToPeakUnit;
    private JLabel jLabelPeakUnit;
    private JRadioButton jRadioButtonElectricParameterization;
    private JRadioButton jRadioButtonMagneticParameterization;
    private JFormattedTextField jTextFieldDCBias;
    private JFormattedTextField jTextFieldDutyCycle;
    private JFormattedTextField jTextFieldFrequency;
    private JFormattedTextField jTextFieldHFFrequency;
    private JFormattedTextField jTextFieldPeak;
    private JFormattedTextField jTextFieldPeakToPeak;

    @Override
    public void initializePanel() {
        // Radios are shown only for a model component; otherwise the panel is forced back to
        // electric.
        setMagneticRadioVisible(global.isModelComponent());
    }

    @Override
    protected final void initFieldsMap() {
        inputFieldsMap.put("electric", jRadioButtonElectricParameterization);
        inputFieldsMap.put("magnetic", jRadioButtonMagneticParameterization);
        inputFieldsMap.put("freq", jTextFieldFrequency);
        inputFieldsMap.put("peak", jTextFieldPeak);
        inputFieldsMap.put("hfFreq", jTextFieldHFFrequency);
        inputFieldsMap.put("peakToPeak", jTextFieldPeakToPeak);
        inputFieldsMap.put("dutyCycle", jTextFieldDutyCycle);
        inputFieldsMap.put("dcBias", jTextFieldDCBias);
    }
}
