/*
 * Swing panel for the settings that the primary and secondary winding share: two turn spinners, a
 * strategy combo box, a layers-per-interleaving spinner, a distance spinner in mm, and an embedded
 * WindingPatternPanel. Every control listener calls emitChange, which posts an IndicationEvent
 * with a fixed message while the emit flag is true; pattern events are forwarded the same way.
 * getTurns, getPosParams and getStrategyContext read the controls on demand. loadFromWorkspace and
 * setDefault write the controls with emission switched off. The layers controls are enabled only
 * for the interleaved strategies, and this is re-evaluated after each strategy selection and each
 * load.
 */
package gecko.geckomagnetics.gui.windings;

import com.google.common.collect.ImmutableList;

import gecko.geckomagnetics.WindPosParams;
import gecko.geckomagnetics.WindingPrimSecStrategy;
import gecko.geckomagnetics.WindingsTransformerStrategyContext;
import gecko.ui.ListUtils;
import gecko.ui.events.IndicationEvent;
import gecko.ui.helpers.LambdaEventHandler;

import java.util.List;
import java.util.function.Consumer;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

/**
 * Transformer settings shared by the primary and the secondary winding: their numbers of turns, how
 * they are placed relative to each other (horizontal, vertical or interleaved), the primary layers
 * per interleaving, the distance between them and the winding pattern. Every user edit posts an
 * IndicationEvent.
 */
public class WindingTransformerStrategyPanel extends javax.swing.JPanel
{
    /**
     * eventhandler to pass changed settings to
     */
    private final LambdaEventHandler<IndicationEvent> evh = new LambdaEventHandler<>();

    /**
     * False during construction and while values are set programmatically, so only user edits post
     * events.
     */
    private boolean emit = false;

    /**
     * Field initialisers run before the constructor body, so this panel exists when it is added to
     * jPanelPattern. It is fully built and already emitting its own events by then.
     */
    private final WindingPatternPanel windingPatternPanel = new WindingPatternPanel();

    /**
     * Creates new form WindingTransformerStrategyPanel
     */
    public WindingTransformerStrategyPanel()
    {
        // Creates jPanelPattern, which must exist before the pattern panel is added to it.
        initComponents();
        // jPanelPattern uses a BorderLayout, so adding without a constraint puts the pattern panel
        // in the centre, where it fills the titled border.
        jPanelPattern.add(windingPatternPanel);
        windingPatternPanel.ShowWindingPattern(true);
        // Only a fixed message is forwarded; the old and new patterns of the
        // WindingPatternChangeEvent are dropped. Because forwarding goes through emitChange,
        // pattern edits are also silenced while this panel's emit is false.
        windingPatternPanel.register(ev -> emitChange("pattern changed"));
        // Runs while emit is still false, so setting the initial values posts nothing.
        setDefault();
        emit = true;
    }

    /**
     * Listeners receive every IndicationEvent posted by emitChange, including forwarded pattern
     * changes.
     */
    public void register(Consumer<IndicationEvent> listener)
    {
        evh.register(listener);
    }

    /**
     * Primary turns first, then secondary turns.
     */
    public List<Integer> getTurns()
    {
        // The spinner models are built with int arguments, so their values are Integers. The Guava
        // list is unmodifiable: index 0 is the primary and index 1 the secondary.
        return ImmutableList.of((Integer) jSpinnerPrimTurns.getValue(), (Integer) jSpinnerSecTurns.getValue());
    }

    public WindPosParams getPosParams()
    {
        return windingPatternPanel.readWindPosParams();
    }

    /**
     * The distance is given in millimetres, as the transformer placement reads it.
     */
    public WindingsTransformerStrategyContext getStrategyContext()
    {
        // Builds a new context from the current controls on each call. The layers value is
        // included even when its spinner is disabled for a non-interleaved strategy.
        WindingsTransformerStrategyContext ctx = new WindingsTransformerStrategyContext();
        ctx.setGeneralPrimSecStrategy(ListUtils.getTypedObject(jComboBoxStrategy));
        ctx.setNumberOfLayersPerInterleaved((Integer) jSpinnerLayers.getValue());
        // Read through Number rather than cast to Double, because setValue in the load methods
        // stores whatever type the context getter returns.
        ctx.setDistancePrimSec(((Number) jSpinnerDistance.getValue()).doubleValue());
        return ctx;
    }

    /**
     * Load settings from workspace to ui: strategy, pattern and the turns of the first two windings.
     * Nothing is posted.
     */
    public void loadFromWorkspace(WindingContextCollection wcc)
    {
        // Saved and restored rather than forced to true, so a call made while emission is already
        // off keeps it off.
        boolean previous = emit;
        emit = false;
        WindingsTransformerStrategyContext strat = wcc.windingPrimSecStrategy;
        // This selection fires the combo box's action listener (updateLayersEnabled and
        // emitChange), and the spinner setters fire their change listeners; emit being false stops
        // all of them from posting.
        jComboBoxStrategy.setSelectedItem(strat.getGeneralPrimSecStrategy());
        jSpinnerLayers.setValue(strat.getNumberOfLayersPerInterleaved());
        jSpinnerDistance.setValue(strat.getDistancePrimSec());
        // The pattern panel loads with its own emission off and records the loaded pattern as its
        // baseline, so nothing is forwarded.
        windingPatternPanel.loadFromWindingPosParams(wcc.windPosParams);
        // Entries 0 and 1 of the collection are taken as the primary and the secondary winding.
        jSpinnerPrimTurns.setValue(wcc.get(0).getNrTurns());
        jSpinnerSecTurns.setValue(wcc.get(1).getNrTurns());
        // Called directly so the layers controls match the loaded strategy, whether or not the
        // combo box listener ran for this selection.
        updateLayersEnabled();
        emit = previous;
    }

    /**
     * Set default values: one turn each, horizontal, one layer per interleaving, no distance and
     * the default pattern. Nothing is posted.
     */
    public void setDefault()
    {
        boolean previous = emit;
        emit = false;
        // A freshly built context supplies the default strategy, layers and distance, so these
        // defaults stay in step with the context class.
        WindingsTransformerStrategyContext strat = new WindingsTransformerStrategyContext();
        jComboBoxStrategy.setSelectedItem(strat.getGeneralPrimSecStrategy());
        jSpinnerLayers.setValue(strat.getNumberOfLayersPerInterleaved());
        jSpinnerDistance.setValue(strat.getDistancePrimSec());
        windingPatternPanel.loadFromWindingPosParams(WindPosParams.getDefault());
        // One turn is also the minimum of both turn spinner models.
        jSpinnerPrimTurns.setValue(1);
        jSpinnerSecTurns.setValue(1);
        updateLayersEnabled();
        emit = previous;
    }

    /**
     * The layer count only applies to the interleaved strategies.
     */
    private void updateLayersEnabled()
    {
        WindingPrimSecStrategy s = ListUtils.getTypedObject(jComboBoxStrategy);
        // Only HORIZONTAL_INTERLEAVED and VERTICAL_INTERLEAVED enable the layers controls; every
        // other strategy, and no selection, disables them.
        boolean interleaved = s == WindingPrimSecStrategy.HORIZONTAL_INTERLEAVED
                || s == WindingPrimSecStrategy.VERTICAL_INTERLEAVED;
        // Disabling keeps the spinner's value, so switching back to an interleaved strategy
        // restores the earlier layer count.
        jSpinnerLayers.setEnabled(interleaved);
        jLabelLayers.setEnabled(interleaved);
    }

    /**
     * Listeners receive only the message text and must read the getters to learn the new values.
     */
    private void emitChange(String message)
    {
        if (emit)
        {
            evh.post(new IndicationEvent(message));
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabelPrimTurns = new javax.swing.JLabel();
        jSpinnerPrimTurns = new javax.swing.JSpinner();
        jLabelSecTurns = new javax.swing.JLabel();
        jSpinnerSecTurns = new javax.swing.JSpinner();
        jLabelStrategy = new javax.swing.JLabel();
        jComboBoxStrategy = new javax.swing.JComboBox<>();
        jLabelLayers = new javax.swing.JLabel();
        jSpinnerLayers = new javax.swing.JSpinner();
        jLabelDistance = new javax.swing.JLabel();
        jSpinnerDistance = new javax.swing.JSpinner();
        jPanelPattern = new javax.swing.JPanel();

        jLabelPrimTurns.setText("Primary Turns");

        // Turn counts start at 1, have a minimum of 1, no upper bound and a step of 1.
        jSpinnerPrimTurns.setModel(new javax.swing.SpinnerNumberModel(1, 1, null, 1));
        // Change listeners fire both on user edits and on programmatic setValue, which is why the
        // load methods switch emit off.
        jSpinnerPrimTurns.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                emitChange("primary turns changed");
            }
        });

        jLabelSecTurns.setText("Secondary Turns");

        // Same bounds as the primary turns: start 1, minimum 1, no maximum, step 1.
        jSpinnerSecTurns.setModel(new javax.swing.SpinnerNumberModel(1, 1, null, 1));
        jSpinnerSecTurns.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                emitChange("secondary turns changed");
            }
        });

        jLabelStrategy.setText("Primary/Secondary Strategy");

        // The model holds every WindingPrimSecStrategy constant, so setSelectedItem with a
        // strategy from a context can match an entry.
        jComboBoxStrategy.setModel(new javax.swing.DefaultComboBoxModel<>(WindingPrimSecStrategy.values()));
        jComboBoxStrategy.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Runs before the emit check, so the layers controls follow every selection,
                // including programmatic ones made while emission is off.
                updateLayersEnabled();
                emitChange("strategy changed");
            }
        });

        jLabelLayers.setText("Primary Layer(s) per Interleaving");

        // At least one primary layer per interleaving; there is no upper bound.
        jSpinnerLayers.setModel(new javax.swing.SpinnerNumberModel(1, 1, null, 1));
        jSpinnerLayers.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                emitChange("layers per interleaving changed");
            }
        });

        jLabelDistance.setText("Distance Primary/Secondary (mm)");

        // Built with double arguments, so the spinner holds Double values: it starts at 0 mm, has
        // a minimum of 0 and no maximum, and moves in steps of 0.1 mm.
        jSpinnerDistance.setModel(new javax.swing.SpinnerNumberModel(0.0, 0.0, null, 0.1));
        jSpinnerDistance.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                emitChange("distance changed");
            }
        });

        // The BorderLayout lets the pattern panel added in the constructor fill the titled area.
        jPanelPattern.setBorder(javax.swing.BorderFactory.createTitledBorder("Winding Pattern"));
        jPanelPattern.setLayout(new java.awt.BorderLayout());

        // Labels and inputs form two columns. The turn spinner prefers a width of 75 and the
        // strategy combo box 200, and both can grow. After an 18 px gap, the pattern panel takes
        // the remaining width.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelPrimTurns)
                    .addComponent(jLabelSecTurns)
                    .addComponent(jLabelStrategy)
                    .addComponent(jLabelLayers)
                    .addComponent(jLabelDistance))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jSpinnerPrimTurns, GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
                    .addComponent(jSpinnerSecTurns)
                    .addComponent(jComboBoxStrategy, 0, 200, Short.MAX_VALUE)
                    .addComponent(jSpinnerLayers)
                    .addComponent(jSpinnerDistance))
                .addGap(18, 18, 18)
                .addComponent(jPanelPattern, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        // The five label/input rows are aligned on their baselines. The pattern panel sits beside
        // them at its preferred height, top-aligned, and the bottom gap absorbs any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelPrimTurns)
                            .addComponent(jSpinnerPrimTurns, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelSecTurns)
                            .addComponent(jSpinnerSecTurns, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelStrategy)
                            .addComponent(jComboBoxStrategy, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelLayers)
                            .addComponent(jSpinnerLayers, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelDistance)
                            .addComponent(jSpinnerDistance, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jPanelPattern, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private javax.swing.JComboBox<WindingPrimSecStrategy> jComboBoxStrategy;

    private javax.swing.JLabel jLabelDistance;

    private javax.swing.JLabel jLabelLayers;

    private javax.swing.JLabel jLabelPrimTurns;

    private javax.swing.JLabel jLabelSecTurns;

    private javax.swing.JLabel jLabelStrategy;

    private javax.swing.JPanel jPanelPattern;

    /**
     * Holds Double values in millimetres; getStrategyContext converts them through Number.
     */
    private javax.swing.JSpinner jSpinnerDistance;

    private javax.swing.JSpinner jSpinnerLayers;

    private javax.swing.JSpinner jSpinnerPrimTurns;

    private javax.swing.JSpinner jSpinnerSecTurns;
}
