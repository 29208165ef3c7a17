/*
 * Swing panel that edits a winding pattern with three enum combo boxes (alignment, arrangement,
 * start position) and a split checkbox, and turns the controls into a WindPosParams on demand.
 * User edits call emitPattern, which posts a WindingPatternChangeEvent holding the pattern
 * recorded at the last event or load and the pattern the controls show now. The emit flag and the
 * lastParams field work together: loadFromWindingPosParams turns emission off while it sets the
 * controls, then records the loaded pattern as the baseline for the next event. The constructor
 * must build the components, load the default and only then enable emission.
 */
package gecko.geckomagnetics.gui.windings;

import gecko.geckomagnetics.WindPosParams;
import gecko.geckomagnetics.WindingAlignment;
import gecko.geckomagnetics.WindingArrangement;
import gecko.geckomagnetics.WindingPositioning;
import gecko.geckomagnetics.gui.events.WindingPatternChangeEvent;
import gecko.ui.ListUtils;
import gecko.ui.helpers.LambdaEventHandler;

import java.util.function.Consumer;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

/**
 * Gui element to define how the turns are placed on the bobbin: aligned or hexagonal, continuous,
 * distributed or concentrated, starting from the top or the bottom, and split or not. Every user
 * edit posts a WindingPatternChangeEvent with the previous and the new pattern.
 */
public class WindingPatternPanel extends javax.swing.JPanel
{
    /**
     * eventhandler to pass changed patterns to
     */
    private final LambdaEventHandler<WindingPatternChangeEvent> evh = new LambdaEventHandler<>();

    /**
     * False during construction and while values are set programmatically, so only user edits post
     * events.
     */
    private boolean emit = false;

    /**
     * The pattern of the last event, so that the next one carries it as the old value.
     */
    private WindPosParams lastParams;

    /**
     * Creates new form WindingPatternPanel
     */
    public WindingPatternPanel()
    {
        // Must run first, because loadFromWindingPosParams reads and writes the combo boxes and
        // checkbox that this creates.
        initComponents();
        // Sets lastParams, so the first user edit posts an event whose old pattern is the default
        // rather than null; emit is still false here, so nothing is posted.
        loadFromWindingPosParams(WindPosParams.getDefault());
        // Emission starts only now; setSelectedItem on a combo box fires its action listeners, so
        // earlier loading would otherwise post events.
        emit = true;
    }

    /**
     * Each registered listener receives every event posted by emitPattern.
     */
    public void register(Consumer<WindingPatternChangeEvent> listener)
    {
        evh.register(listener);
    }

    /**
     * Shows or hides the pattern inputs.
     */
    public void ShowWindingPattern(boolean show)
    {
        // The split checkbox has no label, so seven components are toggled. Hidden controls keep
        // their values, and readWindPosParams still reads them.
        jLabelAlignment.setVisible(show);
        jComboBoxAlignment.setVisible(show);
        jLabelArrangement.setVisible(show);
        jComboBoxArrangement.setVisible(show);
        jLabelPositioning.setVisible(show);
        jComboBoxPositioning.setVisible(show);
        jCheckBoxSplit.setVisible(show);
    }

    public WindPosParams readWindPosParams()
    {
        // Builds a new WindPosParams from the current selections on every call, so the result does
        // not change when the user edits the controls later.
        return new WindPosParams(
                ListUtils.getTypedObject(jComboBoxAlignment),
                ListUtils.getTypedObject(jComboBoxArrangement),
                ListUtils.getTypedObject(jComboBoxPositioning),
                jCheckBoxSplit.isSelected());
    }

    /**
     * Load settings from workspace to ui. A null pattern loads the default one. Nothing is posted.
     */
    public void loadFromWindingPosParams(WindPosParams params)
    {
        // A null pattern falls back to the default, so lastParams is always set from real control
        // values.
        if (params == null)
        {
            params = WindPosParams.getDefault();
        }
        // Restores the previous flag instead of setting it to true. A call made during
        // construction therefore leaves emission off until the constructor enables it.
        boolean previous = emit;
        // The combo box setters below fire the action listeners, which would otherwise post one
        // event per control.
        emit = false;
        jComboBoxAlignment.setSelectedItem(params.windingAlignment);
        jComboBoxArrangement.setSelectedItem(params.windingArrangement);
        jComboBoxPositioning.setSelectedItem(params.windingPositioning);
        jCheckBoxSplit.setSelected(params.isSplit);
        // The baseline is read back from the controls rather than taken from params, so it equals
        // what readWindPosParams will return as the old value of the next event.
        lastParams = readWindPosParams();
        emit = previous;
    }

    private void emitPattern()
    {
        if (emit)
        {
            // The old pattern must be captured before lastParams is overwritten. Example: after
            // loading alignment A, the user picks B, so the event carries old A and new B, and
            // lastParams becomes B for the next edit.
            WindPosParams old = lastParams;
            lastParams = readWindPosParams();
            evh.post(new WindingPatternChangeEvent(old, lastParams));
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabelAlignment = new javax.swing.JLabel();
        jComboBoxAlignment = new javax.swing.JComboBox<>();
        jLabelArrangement = new javax.swing.JLabel();
        jComboBoxArrangement = new javax.swing.JComboBox<>();
        jLabelPositioning = new javax.swing.JLabel();
        jComboBoxPositioning = new javax.swing.JComboBox<>();
        jCheckBoxSplit = new javax.swing.JCheckBox();

        jLabelAlignment.setText("Alignment");

        // The model holds every WindingAlignment constant, so setSelectedItem with an enum value
        // from a WindPosParams can match an entry.
        jComboBoxAlignment.setModel(new javax.swing.DefaultComboBoxModel<>(WindingAlignment.values()));
        // Each of the four controls calls emitPattern, so any single change posts the whole
        // pattern.
        jComboBoxAlignment.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                emitPattern();
            }
        });

        jLabelArrangement.setText("Arrangement");

        jComboBoxArrangement.setModel(new javax.swing.DefaultComboBoxModel<>(WindingArrangement.values()));
        jComboBoxArrangement.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                emitPattern();
            }
        });

        jLabelPositioning.setText("Start");

        jComboBoxPositioning.setModel(new javax.swing.DefaultComboBoxModel<>(WindingPositioning.values()));
        jComboBoxPositioning.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                emitPattern();
            }
        });

        jCheckBoxSplit.setText("Split winding");
        // An ActionListener on a checkbox fires on user clicks but not on setSelected, so loading
        // the split flag posts nothing through this path.
        jCheckBoxSplit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                emitPattern();
            }
        });

        // Two columns: labels on the left, and the combo boxes with the checkbox below them on the
        // right. The combo boxes have a minimum of 0, a preferred width of 160 and can grow; the
        // trailing gap absorbs extra width.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelAlignment)
                    .addComponent(jLabelArrangement)
                    .addComponent(jLabelPositioning))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jComboBoxAlignment, 0, 160, Short.MAX_VALUE)
                    .addComponent(jComboBoxArrangement, 0, 160, Short.MAX_VALUE)
                    .addComponent(jComboBoxPositioning, 0, 160, Short.MAX_VALUE)
                    .addComponent(jCheckBoxSplit))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Each label shares a baseline with its combo box, and the checkbox comes last. The bottom
        // gap takes up any extra height, so the controls stay at the top.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelAlignment)
                    .addComponent(jComboBoxAlignment, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelArrangement)
                    .addComponent(jComboBoxArrangement, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelPositioning)
                    .addComponent(jComboBoxPositioning, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxSplit)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private javax.swing.JCheckBox jCheckBoxSplit;

    private javax.swing.JComboBox<WindingAlignment> jComboBoxAlignment;

    private javax.swing.JComboBox<WindingArrangement> jComboBoxArrangement;

    private javax.swing.JComboBox<WindingPositioning> jComboBoxPositioning;

    private javax.swing.JLabel jLabelAlignment;

    private javax.swing.JLabel jLabelArrangement;

    private javax.swing.JLabel jLabelPositioning;
}
