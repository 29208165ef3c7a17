/*
 * Holds a table of harmonic components and sums them into a flux-density waveform covering one
 * period of the base frequency. Edits to the table or the base-frequency spinner call
 * refreshWaveform, but only while stasi is true. Each refresh hands the sampled flux to the given
 * IWaveformCalculations and asks it to compute current and voltage. inputFieldsMap mirrors the
 * table as "item<i>" strings plus the base frequency, and loadFromWorkspace parses those strings
 * back into rows.
 */
package gecko.geckomagnetics.gui.waveforms;

import gecko.geckomagnetics.IWaveformCalculations;
import gecko.geckomagnetics.waveforms.Waveform;
import gecko.ui.EnumTableCellEditor;
import gecko.ui.ObjectBackedTableModel;
import gecko.ui.SpinnerModelLogarithmic;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.jdesktop.swingx.JXTable;

public class WaveformHarmonics extends WaveformIdeal {

    /**
     * Rows are the harmonic components; its listener rebuilds inputFieldsMap and regenerates the
     * waveform whenever the table changes.
     */
    private ObjectBackedTableModel<WaveformParam> atModel;                                                 //!< InductorData table model
    /**
     * Last non-null inductor passed to generateWaveforms; the Voltage and Current columns read it,
     * so before the first refresh they get null.
     */
    IWaveformCalculations ind = null;
    private double[] time; //!< array containing time sample-array
   
    private float[] flux; //!< flux sample
    /**
     * Key under which the base frequency is stored in inputFieldsMap.
     */
    private static String BF = "basefrequency";
    /**
     * Gates regeneration: the spinner and table listeners act only while this is true, so bulk row
     * changes can be made without a refresh per row.
     */
    private boolean stasi = false;
    private JXTable table;
  
private final SpinnerModelLogarithmic baseFreq = new SpinnerModelLogarithmic(50, 1, 2e6, 2);         //!< fundamental frequency of harmonic y(t) = A*sin(2*pi*f*t+phi)
  

    
    public WaveformHarmonics() {
        super();
        // Registered while stasi is still false, so the setValue(50d) below does not regenerate.
        baseFreq.addChangeListener(s -> {
            if (stasi)
                refreshWaveform(mc); //regenerate waveform only while updates are enabled
        });
        baseFreq.setValue(50d);

       
        atModel = createTableModel();
        // Default component: first harmonic, amplitude 1, given as current.
        atModel.addRow(new ParamsSin(1, 1, WaveformParam.AmpType.Current));
        initGUI(atModel);
        initFieldsMap();
        stasi = true;
    }

    /**
     * The first four columns edit WaveformParam fields directly through getter and setter lambdas.
     * Voltage and Current are derived through the mappers from ind and the current base frequency.
     */
    private ObjectBackedTableModel<WaveformParam> createTableModel() {
        ObjectBackedTableModel<WaveformParam> tModel = new ObjectBackedTableModel<>();
        tModel.addColumn("Amplitude", Double.class, wfp -> wfp.amplitude, (wfp, v) -> wfp.amplitude = v);
        tModel.addColumn("Nth Harmonic", Integer.class, wfp -> wfp.frequency, (wfp, v) -> wfp.frequency = v);
        tModel.addColumn("Phase", Double.class, wfp -> wfp.phase, (wfp, v) -> wfp.phase = v);
        tModel.addColumn("Unit", WaveformParam.AmpType.class, wfp -> wfp.ampType, (wfp, v) -> wfp.ampType = v);
        tModel.addColumn("Voltage", Double.class, new VoltageMapper());
        tModel.addColumn("Current", Double.class, new CurrentMapper());
        tModel.addTableModelListener(new TableModelListenerImpl());
        return tModel;
    }

 /**
     * Displays table in GUIAdvanced
     *
     * @param tModel
     */
    private void initGUI(ObjectBackedTableModel<WaveformParam> tModel) {
        removeAll();
        GridBagLayout layout = new GridBagLayout();
        setLayout(layout);

        GridBagConstraints gbl = new GridBagConstraints();
        gbl.fill = GridBagConstraints.BOTH;
        gbl.weightx = 1.0f;
        gbl.weighty = 0.8f;

        gbl.gridwidth = 4;
        table = new JXTable(tModel);
        table.setDefaultEditor(Enum.class, new EnumTableCellEditor(WaveformParam.AmpType.class));
        gbl.gridy = 1;
        add(new JScrollPane(table), gbl);

        // button A
        JButton jbAdd = new JButton("Add");
        // Appends the next odd harmonic with amplitude falling as 1/n² relative to the lowest
        // non-zero harmonic, alternating phase. From the default row: zeros 0, num = 1*2+1 = 3,
        // amplitude 1/3/3 ≈ 0.111, one row so phase 180. The next press gives num 5, amplitude
        // 0.04, phase 0.
        jbAdd.addActionListener(ev -> {
            List<WaveformParam> tdata = sortListByFrequency(tModel.getTableData());
            int zeros = calculateFirstNonZeroParam(tdata);
            // Because tdata is sorted, index zeros is the first non-zero harmonic.
            WaveformParam min_freq = tdata.get(zeros);
            int num = ((tModel.getRowCount() - zeros)) * 2 + 1;
            ParamsSin p = new ParamsSin(num, min_freq.amplitude / (num) / (num));
            if (tModel.getRowCount() % 2 == 1) {
                p.phase = 180;
            }
            tModel.addRow(p);
        });
        gbl = new GridBagConstraints();
        gbl.gridy = 0;
        gbl.gridx = 0;
        add(jbAdd, gbl);

        // button R
        JButton jbDelete = new JButton("Remove");
        jbDelete.addActionListener(ev -> deleteSelectedEntries());

        gbl.gridx = 1;
        add(jbDelete, gbl);
        JSpinner jTfBaseFrequency = new JSpinner(this.baseFreq);

        gbl.gridx = 2;
        add(new JLabel("Base Frequency [Hz]"), gbl);
        gbl.gridx = 3;
        add(jTfBaseFrequency, gbl);
    }

    /**
     * Returns the number of zero frequencies at the beginning of the list.
     *
     * @param tdata
     * @return the number of 0
     */
    protected int calculateFirstNonZeroParam(final List<WaveformParam> tdata) {
        int zeros = 0;
        for (WaveformParam wfp : tdata) {
            if (wfp.frequency == 0) {
                zeros++;
            } else {
                break;
            }
        }
        return zeros;
    }

    @Override
    public void setMagneticParametrization(final boolean magnetic) {
    }

 /**
     * Recalculates the waveforms (current, flux) associated with the input
     * values
     *
     * @param inductor - inductor with current data
     */
    @Override
    public void refreshWaveform(final IWaveformCalculations inductor) {
        generateWaveforms(inductor); //inductor could be null
    }

 /**
     * Generates waveform of the harmonics
     *
     * @param inductor
     */
    private void generateWaveforms(IWaveformCalculations inductor) {
        // ind is only updated with a non-null inductor, so the derived columns keep the last valid
        // one.
        if (atModel.getRowCount() == 0 || inductor == null) {
            return;
        }
        ind = inductor;
        List<WaveformParam> wfps = sortListByFrequency(atModel.getTableData());

        double dcFlux = 0;
        double basefrequency = baseFreq.getValue();
        // Leading zero-frequency rows are folded into the constant dcFlux. The size check keeps at
        // least one row in wfps so the get calls below stay valid. For rows [0 Current, 0 Voltage,
        // 1], the first adds its getB, the second is dropped, and wfps becomes [1].
        while (wfps.size() > 1 && wfps.get(0).frequency == 0) {
            WaveformParam wfp = wfps.remove(0);
            if (wfp.ampType != WaveformParam.AmpType.Voltage) {
                // if excitation is voltage based
                //basefrequency calculations will go wrong, therefore do not 
                //calculate flux!
                dcFlux += wfp.getB(inductor, basefrequency);
            }
        }

        if (basefrequency == 0) {
            return;
        }

        // wfps is sorted, so its last row holds the highest harmonic.
        double maxFrequency = wfps.get(wfps.size() - 1).frequency;
        // Gives 1000 samples per cycle of the highest harmonic across one base period. Harmonic 5
        // gives 5000 samples; harmonic 100 and above hit the 100000 cap. If only a DC row is left,
        // N is 0 and an empty waveform results.
        int N = (int) (maxFrequency * 1000); //number of samples
        double T;
        if (maxFrequency == 0) {
            T = 1;
            //calculate DC component
        } else {
            T = 1 / basefrequency; //one period of base frequency
            //limit number of samples
            if (N > 100000) {
                N = 100000;
            }
        }
        flux = new float[N];
        time = new double[N];
        final double tau = 2 * Math.PI;
        //generate for every timestep t the sum of all harmonics
        for (int i = 0; i < N; i++) {
            // t runs from 0 to T·(N-1)/N, so the period end point is left out.
            double t = i * T / N; //y(t) = A*sin(phi) + B*sin(2*phi)+..., with phi=2*pi*f*t
            time[i] = t;
            double tflux = dcFlux;

            for (WaveformParam wfp : wfps) {
                // Phase is stored in degrees.
                double phi = wfp.phase / 180 * Math.PI;
                // Harmonic n oscillates at n times the base frequency with the flux-density
                // amplitude getB returns for that row.
                tflux += Math.sin(tau * wfp.frequency * basefrequency * t + phi) * wfp.getB(inductor, basefrequency);
            }
            flux[i] = (float) tflux;
        }

        Waveform fluxWaveform = createWaveform("Flux", Waveform.UnitType.FLUXDENSITY, time, flux);

        if (inductor != null) {
            inductor.setFluxDensityWaveform(fluxWaveform);
            inductor.calculateCurrentAndVoltage();
        }
        if (global.isModelComponent()) {
            emitWaveformContext(inductor);
        }

    }

    /**
     * Works on a copy, so table order is untouched. Collections.sort is stable, so rows with equal
     * harmonics keep their table order.
     */
    protected List<WaveformParam> sortListByFrequency(final List<WaveformParam> data) {
        ArrayList<WaveformParam> wfps = new ArrayList<>(data);

        Collections.sort(wfps, (WaveformParam wfp1, WaveformParam wfp2) -> {
            if (wfp1.frequency > wfp2.frequency) {
                return 1;
            } else if (wfp2.frequency > wfp1.frequency) {
                return -1;
            } else {
                return 0;
            }
        });
        return wfps;
    }

    @Override
    public void initializePanel() {
    }

 /**
     * Initializes the fields map
     */
    @Override
    protected void initFieldsMap() {
        // Rebuilt from scratch; item indices follow table order, not frequency order. Each entry
        // reads "type;amplitude;harmonic;phase", e.g. "Current;1.0;1;0.000000".
        List<WaveformParam> data = atModel.getTableData();
        inputFieldsMap.clear();
        inputFieldsMap.put(BF, String.valueOf(baseFreq.getValue()));
        for (int i = 0; i < data.size(); i++) {
            WaveformParam d = data.get(i);
            // Locale.ROOT keeps '.' as the decimal separator, so loadFromWorkspace can read the
            // value back. The amplitude is written in full precision, so 1/9 is saved as
            // 0.1111111111111111.
            String s = String.format(Locale.ROOT, "%s;%s;%d;%f", d.ampType.name(), d.amplitude, d.frequency, d.phase);
            inputFieldsMap.put("item" + i, s);
        }

    }

    @Override
    int getNumberOfHarmonics() {
        List<WaveformParam> data = sortListByFrequency(atModel.getTableData());
        WaveformParam last = data.get(data.size() - 1);
        return (int) Math.ceil(last.frequency);
    }

    @Override
    JComponent getInfoPanel() {
        return new JLabel("<html>Beta Implemention<br>Saving not yet support</html>");
    }

    @Override
    public void loadFromWorkspace(WaveformContext wfc) {
        // With stasi false, neither listener rebuilds inputFieldsMap or regenerates while forEach
        // below iterates that map.
        stasi = false;
        atModel.clear();
        super.loadFromWorkspace(wfc);
        // Entries are read from inputFieldsMap after the superclass load; non-item keys other than
        // BF are ignored.
        inputFieldsMap.forEach((key, value) -> {
            if (!key.startsWith("item")) {
                if (BF.equals(key)) {
                    baseFreq.setValue(Double.valueOf((String) value));
                }
                return;
            }
            if (value instanceof String) {
                String[] vals = ((String) value).split(";");
                WaveformParam.AmpType type = WaveformParam.AmpType.valueOf(vals[0]);
                double amp = Double.valueOf(vals[1]);
                // Parsed through Double so "3" and "3.0" both load, then truncated to an int.
                int freq = Double.valueOf(vals[2]).intValue();
                double phase = Double.valueOf(vals[3]);
                atModel.addRow(new ParamsSin(freq, amp, type, phase));
            }

        });
        stasi = true;
        // A single change event after re-enabling refreshes the fields map and waveform once for
        // the whole load.
        atModel.fireTableDataChanged();
    }

    private void deleteSelectedEntries() {
        // The JXTable view may be sorted, so view indices are converted to model indices before
        // deleting.
        int[] selectedRowsDisplay = table.getSelectedRows();
        List<Integer> selectedRowsModel = new LinkedList<>();
        for (int row : selectedRowsDisplay) {
            selectedRowsModel.add(table.convertRowIndexToModel(row));
        }
        boolean previous = stasi;
        stasi = false;
        atModel.deleteRows(selectedRowsModel);
        // The table is never left empty; a default first-harmonic row is restored.
        if (atModel.getRowCount() == 0) {
            atModel.addRow(new ParamsSin(1, 1, WaveformParam.AmpType.Current));
        }
        stasi = true;
        atModel.fireTableDataChanged();
    }

    

    class TableModelListenerImpl implements TableModelListener {

        public TableModelListenerImpl() {
        }

        @Override
        public void tableChanged(TableModelEvent e) {
            // A NullPointerException during refresh is logged instead of reaching the Swing event
            // thread.
            if (stasi) {
                try {
                    initFieldsMap();
                    refreshWaveform(mc);
                } catch (NullPointerException np) {
                    Logger.getLogger(WaveformHarmonics.class.getName()).log(Level.SEVERE, np.toString(), np);

                }
            }

        }
    }

    /**
     * Computed each time the cell is read, so the value follows ind and the spinner without being
     * stored.
     */
    class VoltageMapper implements Function<WaveformParam, Double> {

        private VoltageMapper() {
        }

        @Override
        public Double apply(WaveformParam wfp) {
            return wfp.getV(ind, baseFreq.getValue());
        }

    }

    class CurrentMapper implements Function<WaveformParam, Double> {

        private CurrentMapper() {
        }

        @Override
        public Double apply(WaveformParam wfp) {
            return wfp.getI(ind, baseFreq.getValue());
        }
    }

}
