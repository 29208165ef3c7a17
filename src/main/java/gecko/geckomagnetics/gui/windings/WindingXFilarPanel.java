/*
 * Lets the user choose a multi-filar strand count between 1 and 5 and a direction (None, X or Y),
 * and turns that choice into a WindingXFilar direction object. User edits post an IndicationEvent
 * to registered consumers. The emittingEnabled flag suppresses these events while the code itself
 * sets values during construction, loading and resetting to defaults.
 */
package gecko.geckomagnetics.gui.windings;

import gecko.geckomagnetics.windings.WindingXFilar;
import gecko.ui.events.IndicationEvent;
import gecko.ui.helpers.LambdaEventHandler;

import java.util.function.Consumer;

public class WindingXFilarPanel extends javax.swing.JPanel {
    /**
     * This starts false so that setting up the models in initComponents posts nothing; the
     * constructor sets it to true only after setup is done.
     */
    boolean emittingEnabled = false;
    private final LambdaEventHandler<IndicationEvent> ev = new LambdaEventHandler<>();

    public void register(Consumer<IndicationEvent> r) {
        this.ev.register(r);
    }

    /**
     * Creates new form WindingXFilarPanel
     */
    public WindingXFilarPanel() {
        this.initComponents();

        this.emittingEnabled = true;
    }

    public WindingXFilar.XFilarDirection getFilarProps() {
        int n = (int)this.jSpN.getValue();
        // A result of null means single-strand: this happens when n is 1 or the direction is None.
        // For example, n=3 with "Y" gives XFilarVertical(3), and n=3 with "None" gives null.
        if(n == 1 | "None".equals(this.JCbDirection.getSelectedItem()))
            return null;

        Object selection = this.JCbDirection.getSelectedItem();
        if("Y".equals(selection))
            return new WindingXFilar.XFilarVertical(n);
        else if("X".equals(selection))
            return new WindingXFilar.XFilarHorizontal(n);
        else
            return null; //shouldnt happen.
    }

    private void initComponents() {

        jSpN = new javax.swing.JSpinner();
        JCbDirection = new javax.swing.JComboBox<>();

        setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        // The model holds Integer values from 1 to 5, so the (int) cast in getFilarProps is valid.
        jSpN.setModel(new javax.swing.SpinnerNumberModel(1, 1, 5, 1));
        jSpN.addChangeListener(new javax.swing.event.ChangeListener() {

            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSpNStateChanged(evt);
            }
        });
        add(jSpN);

        // string2idx and loadFromWorkspace depend on this order: index 0 is None, 1 is X and 2 is
        // Y.
        JCbDirection.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "None", "X", "Y" }));
        JCbDirection.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JCbDirectionActionPerformed(evt);
            }
        });
        add(JCbDirection);
    }

    private void JCbDirectionActionPerformed(java.awt.event.ActionEvent evt) {
        if(this.emittingEnabled)
            this.ev.post(new IndicationEvent("Direction changed"));
    }

    private void jSpNStateChanged(javax.swing.event.ChangeEvent evt) {
        if(this.emittingEnabled)
            this.ev.post(new IndicationEvent("N changed"));
    }

    // Variables declaration - do not modify
    private javax.swing.JComboBox<String> JCbDirection;
    private javax.swing.JSpinner jSpN;

    void loadFromWorkspace(WindingXFilar.XFilarDirection xfilar) {
        // The earlier flag value is restored afterwards rather than set to true, so a load made
        // while events are already off keeps them off.
        boolean emittingWas = this.emittingEnabled;
        this.emittingEnabled = false;

        // For null, only the direction is reset to None and the spinner keeps its current count,
        // which still makes getFilarProps return null.
        if(xfilar == null)
            this.JCbDirection.setSelectedIndex(0);
        else {
            int idx = this.string2idx(xfilar.name);
            this.jSpN.setValue(xfilar.n);
            this.JCbDirection.setSelectedIndex(idx);
        }

        this.emittingEnabled = emittingWas;
    }

    /**
     * "horizontal" maps to index 1 (X). Any other name, including null, maps to index 2 (Y).
     */
    private int string2idx(String name) {
        if("horizontal".equals(name))
            return 1;
        else
            return 2;
    }

    public void setDefaultValues() {
        boolean emittingWas = this.emittingEnabled;
        this.emittingEnabled = false;

        this.JCbDirection.setSelectedIndex(0);
        this.jSpN.setValue(1);

        this.emittingEnabled = emittingWas;
    }

    /**
     * Overrides Component.enable(boolean) so it turns both controls on or off, without changing
     * the enabled state of the panel itself.
     */
    @Override
    public void enable(boolean en) {
        this.jSpN.setEnabled(en);
        this.JCbDirection.setEnabled(en);
    }
}
