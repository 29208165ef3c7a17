/*
 * Swing panel that describes a trapezoidal flux-density waveform through six inputs: frequency,
 * peak-to-peak amplitude, rise, flat and fall times t1, t2 and t3, and a DC bias current. It turns
 * these into a sampled waveform for an IWaveformCalculations object. Each formatted text field
 * reports value changes to propertyChange, which copies the number into a matching double and, for
 * model components, calls refreshWaveform. The two radio buttons switch the amplitude between a
 * voltage-time area in Vs and a flux density in T, keeping the inactive mode's value so that
 * switching back restores it. refreshWaveform samples one period at 1000 points, hands the result
 * to the inductor and asks it to recompute current and voltage.
 */
package gecko.geckomagnetics.gui.waveforms;

import gecko.geckomagnetics.IWaveformCalculations;
import gecko.geckomagnetics.gui.guielements.DoubleFormat;
import gecko.geckomagnetics.waveforms.Waveform;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.apache.batik.swing.JSVGCanvas;

/**
 * Implements PropertyChangeListener so the panel itself receives the "value" changes of its own
 * text fields.
 */
public class WaveformTrapezoidal extends WaveformIdeal implements PropertyChangeListener{

  /**
   * Working copies of the field values; peakToPeak is in Vs or T depending on the magnetic flag,
   * and freq divides into 1 to give the period in refreshWaveform.
   */
  private double freq, peakToPeak, t1, t2, t3, dcBias;
  private final JTextField[] fields;
  private final ButtonGroup group;
  private static double DEFAULT_FREQ;
  private static double DEFAULT_VOLTAGE_TIME ;
  private static double DEFAULT_PEAK_TO_PEAK_FLUX;
  private static double DEFAULT_DC_BIAS;
  private static double DEFAULT_T1;
  private static double DEFAULT_T2;
  private static double DEFAULT_T3;
  private static int DEFAULT_HARMONICS;

  /**
   * Amplitude of the inactive mode, swapped in by the radio handlers; the static block has already
   * run when these instance initializers execute, so they start at 200e-6 Vs and 0.2 T.
   */
  private double peakToPeak_Vs = DEFAULT_VOLTAGE_TIME,
    peakToPeak_T = DEFAULT_PEAK_TO_PEAK_FLUX;

  static{
    // Defaults applied by setDefaultValues: 50000 Hz and 2e-6 s for each of t1, t2 and t3; the
    // harmonics count is returned unchanged by getNumberOfHarmonics.
    DEFAULT_FREQ = 50000;

    DEFAULT_VOLTAGE_TIME = 200e-6;

    DEFAULT_PEAK_TO_PEAK_FLUX = 0.2;

    DEFAULT_DC_BIAS = 0;

    DEFAULT_T1 = 2e-6;

    DEFAULT_T2 = 2e-6;

    DEFAULT_T3 = 2e-6;

    DEFAULT_HARMONICS = 10;
  }



  /** Creates new form WaveformTrapezoidal */
  public WaveformTrapezoidal() {
    // initComponents must run first, since the fields array, the listeners and the button group
    // below refer to the components it creates.
    initComponents();
    // freq starts at 1 rather than 0 so that T = 1 / freq in refreshWaveform is finite before
    // anything is entered.
    freq = 1;
    peakToPeak = 0;
    t1 = 0;
    t2 = 0;
    t3 = 0;
    dcBias = 0;
    DefaultFormatterFactory formatterFactory = new DefaultFormatterFactory(
		    new NumberFormatter(new DoubleFormat(5)));

    fields = new JTextField[]{jTextFieldFrequency, jTextFieldPeakToPeak,
        jTextFieldT1, jTextFieldT2, jTextFieldT3, jTextFieldDCBias};

    // All fields share one formatter factory using a five-place DoubleFormat, and each is seeded
    // with 0 (frequency then with 1) so getValue holds a Number from the start.
    for(JTextField field : fields) {
      ((JFormattedTextField)field).setFormatterFactory(formatterFactory);
      ((JFormattedTextField)field).setValue(0);
    }

     ((JFormattedTextField)jTextFieldFrequency).setValue(1);


    // Listeners are attached only after the seeding above, so those setValue calls do not reach
    // propertyChange while the panel is still being built.
    addListeners();

    // Grouping makes the two modes exclusive; setSelected does not fire an ActionEvent, so the
    // electric handler is not run here.
    group = new ButtonGroup();
    group.add(jRadioButtonElectricParameterization);
    group.add(jRadioButtonMagneticParameterization);
    jRadioButtonElectricParameterization.setSelected(true);
    initFieldsMap();
  }

  /**
   * Each setValue below fires propertyChange when the value changes, which stores the number and,
   * for model components, refreshes after every field; the explicit assignments keep the doubles
   * right even when no event fired.
   */
  public void setDefaultValues() {
    jRadioButtonElectricParameterization.setSelected(true);
    // The handler ignores its event, hence null; it returns at once if already electric, otherwise
    // it stashes the current T value first.
    jRadioButtonElectricParameterizationActionPerformed(null);

    ((JFormattedTextField)jTextFieldFrequency).setValue(DEFAULT_FREQ);
    freq = DEFAULT_FREQ;

    ((JFormattedTextField)jTextFieldPeakToPeak).setValue(DEFAULT_VOLTAGE_TIME);
    // The amplitude default is the voltage-time area because electric mode was forced just above;
    // DEFAULT_PEAK_TO_PEAK_FLUX is not used here.
    peakToPeak = DEFAULT_VOLTAGE_TIME;

    ((JFormattedTextField)jTextFieldDCBias).setValue(DEFAULT_DC_BIAS);
    dcBias = DEFAULT_DC_BIAS;

    ((JFormattedTextField)jTextFieldT1).setValue(DEFAULT_T1);
    t1 = DEFAULT_T1;

    ((JFormattedTextField)jTextFieldT2).setValue(DEFAULT_T2);
    t2 = DEFAULT_T2;

    ((JFormattedTextField)jTextFieldT3).setValue(DEFAULT_T3);
    t3 = DEFAULT_T3;

    // Final refresh whenever mc is set, regardless of whether the component is a model component.
    if (mc != null)
      refreshWaveform(mc);
  }

  /**
   * Registers only for the "value" property, so typed text reaches propertyChange only once the
   * formatter commits it.
   */
  private void addListeners(){
    for(int i = 0; i < fields.length; i++)
      fields[i].addPropertyChangeListener("value", this);
  }

  /**
   * Hiding the mode buttons also forces electric mode, so a panel without them reads the amplitude
   * field as Vs.
   */
  public void setMagneticRadioVisible(boolean b){
    jRadioButtonMagneticParameterization.setVisible(b);
    jRadioButtonElectricParameterization.setVisible(b);
    if(!b){
      jRadioButtonElectricParameterization.setSelected(true);
      jRadioButtonElectricParameterizationActionPerformed(null);
    }

  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {

    // Fields are created with numberFormat; the constructor later replaces each field's formatter
    // factory.
    jLabel1 = new JLabel();
    jTextFieldFrequency = new JFormattedTextField(numberFormat);
    jLabel2 = new JLabel();
    jLabelPeakToPeak = new JLabel();
    jTextFieldPeakToPeak = new JFormattedTextField(numberFormat);
    jLabelPeakToPeakUnit = new JLabel();
    jTextFieldT1 = new JFormattedTextField(numberFormat);
    jTextFieldT2 = new JFormattedTextField(numberFormat);
    jTextFieldT3 = new JFormattedTextField(numberFormat);
    jLabel3 = new JLabel();
    jLabel4 = new JLabel();
    jLabel7 = new JLabel();
    jLabel8 = new JLabel();
    jLabel9 = new JLabel();
    jLabel10 = new JLabel();
    jTextFieldDCBias = new JFormattedTextField(numberFormat);
    jLabel5 = new JLabel();
    jLabel11 = new JLabel();
    jRadioButtonMagneticParameterization = new JRadioButton();
    jRadioButtonElectricParameterization = new JRadioButton();

    jLabel1.setText("Frequency:");

    jTextFieldFrequency.setColumns(5);
    jTextFieldFrequency.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldFrequency.setText("1");

    jLabel2.setText("Hz   ");

    jLabelPeakToPeak.setText("Voltage Time Area:");

    jTextFieldPeakToPeak.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldPeakToPeak.setText("0");

    jLabelPeakToPeakUnit.setText("Vs");

    jTextFieldT1.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldT1.setText("0");

    jTextFieldT2.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldT2.setText("0");

    jTextFieldT3.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldT3.setText("0");

    jLabel3.setText("Time t1:");

    jLabel4.setText("Time t2:");

    jLabel7.setText("Time t3:");

    jLabel8.setText("s");

    jLabel9.setText("s");

    jLabel10.setText("s");

    jTextFieldDCBias.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldDCBias.setText("0");

    jLabel5.setText("Current DC Bias:");

    jLabel11.setText("A");

    // Both buttons forward to handlers that ignore the event object, which is why other code can
    // call them with null.
    jRadioButtonMagneticParameterization.setText("Magnetic Parameterization");
    jRadioButtonMagneticParameterization.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jRadioButtonMagneticParameterizationActionPerformed(evt);
      }
    });

    jRadioButtonElectricParameterization.setText("Electric Parameterization");
    jRadioButtonElectricParameterization.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jRadioButtonElectricParameterizationActionPerformed(evt);
      }
    });

    // Horizontally: a column of labels, a column of 72-pixel fields and a column of unit labels,
    // with the radio buttons stacked below; vertically, each row aligns on its baseline.
    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addComponent(jLabelPeakToPeak)
              .addComponent(jLabel1)
              .addComponent(jLabel3)
              .addComponent(jLabel4)
              .addComponent(jLabel7)
              .addComponent(jLabel5))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 63, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
              .addComponent(jTextFieldPeakToPeak, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
              .addComponent(jTextFieldFrequency, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
              .addComponent(jTextFieldT1, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
              .addComponent(jTextFieldT2, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
              .addComponent(jTextFieldT3, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
              .addComponent(jTextFieldDCBias, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addComponent(jLabel2)
              .addComponent(jLabelPeakToPeakUnit)
              .addComponent(jLabel8)
              .addComponent(jLabel9)
              .addComponent(jLabel10)
              .addComponent(jLabel11)))
          .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addComponent(jRadioButtonElectricParameterization)
              .addComponent(jRadioButtonMagneticParameterization))))
        .addContainerGap())
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(jLabel1)
          .addComponent(jTextFieldFrequency, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(jLabel2))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(jLabelPeakToPeak)
          .addComponent(jTextFieldPeakToPeak, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(jLabelPeakToPeakUnit))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(jTextFieldT1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(jLabel3)
          .addComponent(jLabel8))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(jTextFieldT2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(jLabel4)
          .addComponent(jLabel9))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(jTextFieldT3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(jLabel7)
          .addComponent(jLabel10))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(jTextFieldDCBias, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(jLabel5)
          .addComponent(jLabel11))
            .addGap(18, 18, 18)
            .addComponent(jRadioButtonElectricParameterization)
        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
        .addComponent(jRadioButtonMagneticParameterization))
    );
  }

  /**
   * The guard stops a repeated click from overwriting the stash with a value already in T.
   * Example: with 200e-6 Vs entered, peakToPeak_Vs becomes 200e-6, and the field and peakToPeak
   * take the stored 0.2 T.
   */
  private void jRadioButtonMagneticParameterizationActionPerformed(ActionEvent evt) {
    if (magnetic)
      return;
    // The flag is set before the field changes, so the refresh that the field's propertyChange may
    // trigger already treats the new number as T.
    setMagneticParametrization(true);
    peakToPeak_Vs = peakToPeak;
    ((JFormattedTextField)jTextFieldPeakToPeak).setValue(peakToPeak_T);
    peakToPeak = peakToPeak_T;
    if (global.isModelComponent())
      refreshWaveform(mc);
  }

  /**
   * Mirror of the magnetic handler: the current T value is stashed and the saved Vs value
   * restored.
   */
  private void jRadioButtonElectricParameterizationActionPerformed(ActionEvent evt) {
    if (!magnetic)
      return;
    setMagneticParametrization(false);
    peakToPeak_T = peakToPeak;
    ((JFormattedTextField)jTextFieldPeakToPeak).setValue(peakToPeak_Vs);
    peakToPeak = peakToPeak_Vs;
    if (global.isModelComponent())
      refreshWaveform(mc);

  }

  /**
   * Relabels the amplitude row for the chosen unit and records the mode that refreshWaveform reads
   * to decide whether to convert the amplitude; it does not swap values.
   */
  @Override
public void setMagneticParametrization(boolean magnetic) {
    if (magnetic) {
      jLabelPeakToPeak.setText("Peak-To-Peak Flux Density:");
      jLabelPeakToPeakUnit.setText("T");
    } else {
      jLabelPeakToPeak.setText("Voltage Time Area:");
      jLabelPeakToPeakUnit.setText("Vs");
    }
    this.magnetic = magnetic;
  }

  /**
   * Returns silently for a null inductor. In electric mode the inductor converts the Vs area to a
   * flux swing; a NaN from either conversion stops the refresh, with an error only for model
   * components, and the inductor is left untouched.
   */
  @Override
public void refreshWaveform(IWaveformCalculations inductor){
    if(inductor == null)
      return;
      
    double deltaB;
     if(magnetic)
      deltaB = peakToPeak;
     else
      deltaB = inductor.calculatePeakToPeakFluxDensity(peakToPeak);

    double dcBiasFlux = inductor.calculateDCBiasFluxDensity(dcBias);
    // Example: 50000 Hz gives T = 20e-6 s, so the 1000 samples are 20e-9 s apart; timePoints and
    // dataPoints must hold at least 1000 entries.
    double T = 1 / freq;

    if(new Double(deltaB).isNaN()){
      if (global.isModelComponent()) {
      emittError("Unable to calculate Peak-To-Peak Flux Density.");
      }
      return;
    } else if(new Double(dcBiasFlux).isNaN()){
      if (global.isModelComponent()){
        emittError("Unable to calculate DC Bias.");
      }
      return;
    }

    // normalized trapezoid: rise during t1, flat during t2, fall during t3, zero afterwards;
    // the mean value is subtracted before scaling and adding the DC bias
    for (int i = 0; i < 1000; i++) {
      timePoints[i] = T / 1000 * i;

        // Zero-length segments are skipped rather than divided by: with t1 = 0 no time is below
        // t1, and with t3 = 0 the fall bound equals the flat bound.
        if (timePoints[i] < t1) {
          dataPoints[i] = (float) (timePoints[i] / t1);
        } else if (timePoints[i] < t2 + t1) {
          dataPoints[i] = 1;
        } else if (timePoints[i] < t3 + t2 + t1) {
          dataPoints[i] = (float) (1 - ((timePoints[i] - (t1 + t2)) / t3));
        } else {
          dataPoints[i] = 0;
        }

        // dc is the mean of the normalized shape over one period, with rise and fall each counting
        // half their length. Defaults give (1e-6 + 2e-6 + 1e-6) / 20e-6 = 0.2, so the plateau maps
        // to 0.8·deltaB and the zero part to -0.2·deltaB, each plus dcBiasFlux.
        double dc = (0.5 * t1 + t2 + 0.5 * t3) / T;
        dataPoints[i] = (float) (deltaB * (dataPoints[i] - dc) + dcBiasFlux);
    }
    String name = "Flux Density (B)";
    Waveform waveform = createWaveform(name, Waveform.UnitType.FLUXDENSITY, timePoints, dataPoints);
    if (inductor != null) {
      // The flux waveform must be set before the inductor recalculates current and voltage from
      // it.
      inductor.setFluxDensityWaveform(waveform);
      inductor.calculateCurrentAndVoltage(true);
    }
    // Only model components publish the waveform context.
    if (global.isModelComponent())
    emitWaveformContext(inductor);
  }

    /**
     * Identifies the changed field by reference and reads its value as a Number into the matching
     * double; a value of another type would throw ClassCastException.
     */
    @Override
public void propertyChange(PropertyChangeEvent evt) {
    Object source = evt.getSource();
    if(source == jTextFieldFrequency)
      freq = ((Number)((JFormattedTextField)jTextFieldFrequency).getValue()).doubleValue();
    else if(source == jTextFieldDCBias)
      dcBias = ((Number)((JFormattedTextField)jTextFieldDCBias).getValue()).doubleValue();
    else if(source == jTextFieldPeakToPeak)
      peakToPeak = ((Number)((JFormattedTextField)jTextFieldPeakToPeak).getValue()).doubleValue();
    else if(source == jTextFieldT1)
      t1 = ((Number)((JFormattedTextField)jTextFieldT1).getValue()).doubleValue();
    else if(source == jTextFieldT2)
      t2 = ((Number)((JFormattedTextField)jTextFieldT2).getValue()).doubleValue();
    else if(source == jTextFieldT3)
      t3 = ((Number)((JFormattedTextField)jTextFieldT3).getValue()).doubleValue();
    // Recomputation happens here only for model components; otherwise refreshWaveform must be
    // called separately.
    if (global.isModelComponent())
    refreshWaveform(mc);
  }

    /**
     * Radio buttons are shown only for model components; other panels are held in electric mode.
     */
    @Override
public void initializePanel() {
    setMagneticRadioVisible(global.isModelComponent());
  }

    /**
     * Constant 10 from the static block, independent of the entered values.
     */
    @Override
int getNumberOfHarmonics() {
    return DEFAULT_HARMONICS;
  }

    /**
     * Maps string keys to the inputs; being final, it cannot be overridden, although the
     * constructor calls it, and it must run after initComponents so no entry is null.
     */
    @Override
protected final void initFieldsMap() {
    inputFieldsMap.put("electric", jRadioButtonElectricParameterization);
    inputFieldsMap.put("magnetic", jRadioButtonMagneticParameterization);
    inputFieldsMap.put("freq", jTextFieldFrequency);
    inputFieldsMap.put("dcBias", jTextFieldDCBias);
    inputFieldsMap.put("peakToPeak", jTextFieldPeakToPeak);
    inputFieldsMap.put("t1", jTextFieldT1);
    inputFieldsMap.put("t2", jTextFieldT2);
    inputFieldsMap.put("t3", jTextFieldT3);
  }

    /**
     * Builds a new SVG canvas on each call, showing the diagram loaded through
     * WaveformPanel.createDocument from urlWaveform.
     */
    @Override
JComponent getInfoPanel() {
    JSVGCanvas infoPanel = new JSVGCanvas();
    infoPanel.setDocument(WaveformPanel.createDocument(urlWaveform.toString()));
    return infoPanel;
  }

  private JLabel jLabel1;
  private JLabel jLabel10;
  private JLabel jLabel11;
  private JLabel jLabel2;
  private JLabel jLabel3;
  private JLabel jLabel4;
  private JLabel jLabel5;
  private JLabel jLabel7;
  private JLabel jLabel8;
  private JLabel jLabel9;
  private JLabel jLabelPeakToPeak;
  private JLabel jLabelPeakToPeakUnit;
  private JRadioButton jRadioButtonElectricParameterization;
  private JRadioButton jRadioButtonMagneticParameterization;
  private JTextField jTextFieldDCBias;
  private JTextField jTextFieldFrequency;
  private JTextField jTextFieldPeakToPeak;
  private JTextField jTextFieldT1;
  private JTextField jTextFieldT2;
  private JTextField jTextFieldT3;
  /**
   * Resolved from the classpath by the instance initializer, before the constructor body runs.
   */
  private URL urlWaveform = getClass().getClassLoader().getResource("images/waveforms-03.svg");
}
