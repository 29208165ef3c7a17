/*
 * Swing panel for editing one winding: its bobbin, winding pattern, winding geometry and number of
 * turns. It turns any change into a winding-collection event on its own EventBus. Changes from the
 * three child panels and from the turns spinner all reach emitWindingContext. That method rebuilds
 * a WindingContextCollection from the current widget values. In model mode it posts the old and
 * new collection; otherwise it posts a design collection. The emit flag holds back these posts
 * during construction and during programmatic bulk updates, and each such update saves and
 * restores the flag's previous value.
 */
package gecko.geckomagnetics.gui.windings;

import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import gecko.geckomagnetics.WindPosParams;
import gecko.geckomagnetics.WindingContext;
import gecko.geckomagnetics.cores.ToroidCore;
import gecko.geckomagnetics.events.WindingDesignCollectionChangeEvent;
import gecko.geckomagnetics.gui.events.CoreChangeEvent;
import gecko.geckomagnetics.gui.events.MagneticComponentChangeEvent;
import gecko.geckomagnetics.gui.events.WindingCollectionChangeEvent;
import gecko.geckomagnetics.gui.events.WindingContextChangeEvent;
import gecko.geckomagnetics.gui.events.WindingPatternChangeEvent;
import gecko.ui.events.IndicationEvent;

import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

import org.jfree.layout.CenterLayout;

public class WindingSinglePanel extends WindingPanelView
{

    /**
     * Bus that listeners added through register() subscribe to; every event from
     * emitWindingContext is posted here. The string is only the bus identifier.
     */
    EventBus eb = new EventBus("WindingMultiPanel");

    private final static Logger LOGGER = Logger.getLogger(WindingSinglePanel.class.getName());

    private final WindingGeometryPanel singleWindingGeometryPanel = new WindingGeometryPanel("Main Winding", false, false, false);

    private final WindingPatternPanel windingPatternPanel = new WindingPatternPanel();

    /**
     * Collection posted by the previous emit, sent as the "old" value of the next
     * WindingCollectionChangeEvent; it is null before the first emit.
     */
    private WindingContextCollection lastWindingContextCollection;

    /**
     * Gate for emitWindingContext; while false, widget and child-panel changes are not posted.
     */
    private boolean emit = false;

    public WindingSinglePanel()
    {
        // The order matters: initComponents creates bobbinPanel and the task panes, which
        // initTaskPanes and the register calls below then use.
        initComponents();
        initTaskPanes();
        windingPatternPanel.register(this::listenForPosParamChanges);
        bobbinPanel.register(this::listenForBobbinChange);
        singleWindingGeometryPanel.register(this::listenForWindingChange);
        // Enabled only after all wiring is done, so changes fired while setting up are not posted.
        emit = true;
    }

    /**
     * Places each child editor into its collapsible task pane, with the bobbin editor centered;
     * the panes must already exist, so initComponents has to run first.
     */
    public void initTaskPanes()
    {
        jXTaskPaneBobbin.add(bobbinPanel);
        jXTaskPaneBobbin.setLayout(new CenterLayout());

        jxTaskPanePattern.add(windingPatternPanel);
        windingPatternPanel.ShowWindingPattern(true);

        jXTaskWinding.add(singleWindingGeometryPanel);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
        private void initComponents() {

                jPanelMessage = new javax.swing.JPanel();
                jPanel4 = new javax.swing.JPanel();
                jLabel1 = new javax.swing.JLabel();
                bobbinPanel = new gecko.geckomagnetics.gui.windings.BobbinPanel();
                jSplitMagView = new javax.swing.JSplitPane();
                magneticComponentView = new gecko.geckomagnetics.gui.drawing.MagneticComponentView();
                jPanel1 = new javax.swing.JPanel();
                jScrollPaneWindingSettings = new javax.swing.JScrollPane();
                jXTaskPaneContainer1 = new org.jdesktop.swingx.JXTaskPaneContainer();
                jXTaskPaneBobbin = new org.jdesktop.swingx.JXTaskPane("Bobbin");
                jxTaskPanePattern = new org.jdesktop.swingx.JXTaskPane("Winding Pattern");
                jXTaskWinding = new org.jdesktop.swingx.JXTaskPane();
                JXTaskXFilar = new org.jdesktop.swingx.JXTaskPane();
                jXPanel1 = new org.jdesktop.swingx.JXPanel();
                jSpinnerNumTurns = new javax.swing.JSpinner();
                jLabel3 = new javax.swing.JLabel();

                jPanel4.setBorder(javax.swing.BorderFactory.createEtchedBorder());

                jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
                jLabel1.setText("<html> Showing a winding canvas is only available when modeling a single magnetic component. </html>");
                jLabel1.setToolTipText("");

                GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
                jPanel4.setLayout(jPanel4Layout);
                jPanel4Layout.setHorizontalGroup(
                        jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jPanel4Layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 255, Short.MAX_VALUE)
                                        .addContainerGap())
                );
                jPanel4Layout.setVerticalGroup(
                        jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jPanel4Layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 409, Short.MAX_VALUE)
                                        .addContainerGap())
                );

                GroupLayout jPanelMessageLayout = new GroupLayout(jPanelMessage);
                jPanelMessage.setLayout(jPanelMessageLayout);
                jPanelMessageLayout.setHorizontalGroup(
                        jPanelMessageLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jPanelMessageLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addContainerGap())
                );
                jPanelMessageLayout.setVerticalGroup(
                        jPanelMessageLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jPanelMessageLayout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addContainerGap())
                );

                setPreferredSize(new java.awt.Dimension(1260, 580));
                setLayout(new java.awt.BorderLayout());

                // The left settings side starts 725 px wide; a resize weight of 0.5 shares extra
                // width equally between both sides.
                jSplitMagView.setDividerLocation(725);
                jSplitMagView.setResizeWeight(0.5);
                jSplitMagView.setPreferredSize(new java.awt.Dimension(1260, 580));
                jSplitMagView.setRightComponent(magneticComponentView);

                jPanel1.setLayout(new java.awt.BorderLayout());

                org.jdesktop.swingx.VerticalLayout verticalLayout1 = new org.jdesktop.swingx.VerticalLayout();
                verticalLayout1.setGap(14);
                jXTaskPaneContainer1.setLayout(verticalLayout1);
                jXTaskPaneContainer1.add(jXTaskPaneBobbin);
                jXTaskPaneContainer1.add(jxTaskPanePattern);
                jXTaskPaneContainer1.add(jXTaskWinding);
                jXTaskPaneContainer1.add(JXTaskXFilar);
                jScrollPaneWindingSettings.setViewportView(jXTaskPaneContainer1);

                jPanel1.add(jScrollPaneWindingSettings, java.awt.BorderLayout.CENTER);

                jXPanel1.setPreferredSize(new java.awt.Dimension(0, 40));

                // Starts at 1 with minimum 1, no maximum and step 1, so the turn count read by
                // addPlacementToContext is never below 1.
                jSpinnerNumTurns.setModel(new javax.swing.SpinnerNumberModel(1, 1, null, 1));
                jSpinnerNumTurns.addChangeListener(new javax.swing.event.ChangeListener() {
                        public void stateChanged(javax.swing.event.ChangeEvent evt) {
                                jSpinnerNumTurnsStateChanged(evt);
                        }
                });

                jLabel3.setText("Number of Turns");

                GroupLayout jXPanel1Layout = new GroupLayout(jXPanel1);
                jXPanel1.setLayout(jXPanel1Layout);
                jXPanel1Layout.setHorizontalGroup(
                        jXPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jXPanel1Layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addComponent(jSpinnerNumTurns, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, 632, Short.MAX_VALUE)
                                        .addGap(0, 0, 0))
                );
                jXPanel1Layout.setVerticalGroup(
                        jXPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jXPanel1Layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(jXPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jSpinnerNumTurns, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jLabel3))
                                        .addGap(0, 0, 0))
                );

                jPanel1.add(jXPanel1, java.awt.BorderLayout.NORTH);

                jSplitMagView.setLeftComponent(jPanel1);

                add(jSplitMagView, java.awt.BorderLayout.CENTER);
        }

    /**
     * Each turn-count change rebuilds and posts the collection; emitWindingContext drops it while
     * emit is false.
     */
    private void jSpinnerNumTurnsStateChanged(javax.swing.event.ChangeEvent evt)
    {
        emitWindingContext();
    }

    /**
     * Model mode shows the component drawing and the turns spinner; otherwise a message panel
     * replaces the drawing. Emission is held back while the child panels switch mode, and nothing
     * is posted afterwards.
     */
    @Override
    public final void setModelInductorOption(boolean model)
    {
        boolean previous = emit;
        emit = false;
        if (model)
        {
            jSplitMagView.setRightComponent(magneticComponentView);
        }
        else
        {
            jSplitMagView.setRightComponent(jPanelMessage);
        }
        jSpinnerNumTurns.setVisible(model);
        bobbinPanel.setModelInductorOption(model);
        singleWindingGeometryPanel.setModelInductorOption(model);
        emit = previous;
    }

    @Override
    public void register(Object listener)
    {
        eb.register(listener);
    }

    @Override
    public WindingContextCollection getWindingContexts()
    {
        WindingContext ctxts = singleWindingGeometryPanel.getWindingContext();
        WindingContextCollection wcc = WindingContextCollection.inductorLegacy(ctxts);
        addPlacementToContext(wcc);
        return wcc;

    }

    /**
     * Clears the script, then copies pattern parameters, bobbin and theta from the child panels.
     * It sets every winding context to the spinner's turn count, so a spinner at 12 gives each
     * context 12 turns.
     */
    private void addPlacementToContext(WindingContextCollection wcc)
    {
        wcc.script = null;
        wcc.windPosParams = windingPatternPanel.readWindPosParams();
        wcc.bobbin = bobbinPanel.getBobbin();
        wcc.theta = bobbinPanel.getTheta();
        wcc.wcs.forEach(wc -> wc.setNrTurns((int) jSpinnerNumTurns.getValue()));
    }

    @Override
    public void refreshWindingModel()
    {
        System.out.println("Refresh Winding Model");
    }

    @Override
    public void selectNodeTreeWindingMaterialByName(String materialName, int idx)
    {
        LOGGER.warning("setting material is not supported anymore");
    }

    @Override
    public void selectNodeTreePredefinedWiresByName(String name, int idx)
    {
        LOGGER.warning("setting predef winding is not supported anymore");
    }

    @Override
    public void loadFromWorkspace(WindingContextCollection wcc)
    {
        boolean previous = emit;
        emit = false;
        singleWindingGeometryPanel.loadFromWorkspace(wcc.getFirst());
        windingPatternPanel.loadFromWindingPosParams(wcc.windPosParams);
        bobbinPanel.setBobbinValues(wcc.bobbin);
        bobbinPanel.setTheta(wcc.theta);
        jSpinnerNumTurns.setValue(wcc.getFirstNrOfTurns());
        emit = previous;

        // Runs after the flag is restored; if emit was already false before the call, this posts
        // nothing.
        emitWindingContext();
    }

    /**
     * In model mode the event carries the previous and the new collection. Otherwise only a design
     * collection is posted. lastWindingContextCollection is updated in both modes, so the next
     * model event's old value is the latest state.
     */
    private void emitWindingContext()
    {
        if (!emit)
        {
            return;
        }
        WindingContextCollection oldcol = lastWindingContextCollection;
        lastWindingContextCollection = getWindingContexts();
        if (isModel())
        {
            eb.post(new WindingCollectionChangeEvent(oldcol, lastWindingContextCollection));
        }
        else
        {
            WindingDesignContextCollection wdc = getDesignCollection();
            WindingDesignCollectionChangeEvent ev = new WindingDesignCollectionChangeEvent(wdc);
            eb.post(ev);
        }
    }

    private void listenForBobbinChange(IndicationEvent ie)
    {
        // The indication text is only logged at finest level; any bobbin change leads to the same
        // rebuild.
        LOGGER.finest("Bobbins: " + ie.message);
        emitWindingContext();
    }

    private void listenForPosParamChanges(WindingPatternChangeEvent ev)
    {
        emitWindingContext();
    }

    @Override
    public void dispose()
    {
        magneticComponentView.dispose();
    }

    private void listenForWindingChange(WindingContextChangeEvent wcce)
    {
        emitWindingContext();
    }

    /**
     * Called by an EventBus this panel is registered on. For toroid cores the manu view is
     * switched off, and for all other cores it is switched on, before the new component is drawn.
     */
    @Subscribe
    public void listenForComponentChange(MagneticComponentChangeEvent mcce)
    {
        if (mcce.newComp.core instanceof ToroidCore)
        {
            magneticComponentView.enableManuView(false);
        }
        else
        {
            magneticComponentView.enableManuView(true);
        }
        magneticComponentView.drawComponent(mcce.newComp, null);
    }

    /**
     * Passes the toroid state to the geometry panel and hides the pattern pane for toroids;
     * nothing is posted.
     */
    public void setToroid(boolean isToroid)
    {
        singleWindingGeometryPanel.setToroid(isToroid);
        jxTaskPanePattern.setVisible(!isToroid);
    }

    @Subscribe
    public void listenForCoreChange(CoreChangeEvent cce)
    {
        bobbinPanel.listenForCoreChange(cce);
    }

    @Override
    public void tickle()
    {
        emitWindingContext();
    }

    /**
     * Drawing shown on the right of the split pane in model mode.
     */
    private gecko.geckomagnetics.gui.drawing.MagneticComponentView magneticComponentView;

    private gecko.geckomagnetics.gui.windings.BobbinPanel bobbinPanel;

    private org.jdesktop.swingx.JXTaskPane JXTaskXFilar;

    private javax.swing.JLabel jLabel1;

    private javax.swing.JLabel jLabel3;

    private javax.swing.JPanel jPanel1;

    private javax.swing.JPanel jPanel4;

    /**
     * Explanatory message shown instead of the drawing when not in model mode.
     */
    private javax.swing.JPanel jPanelMessage;

    private javax.swing.JScrollPane jScrollPaneWindingSettings;

    /**
     * Single source of the turn count applied to every winding context.
     */
    private javax.swing.JSpinner jSpinnerNumTurns;

    private javax.swing.JSplitPane jSplitMagView;

    private org.jdesktop.swingx.JXPanel jXPanel1;

    private org.jdesktop.swingx.JXTaskPane jXTaskPaneBobbin;

    private org.jdesktop.swingx.JXTaskPaneContainer jXTaskPaneContainer1;

    private org.jdesktop.swingx.JXTaskPane jXTaskWinding;

    private org.jdesktop.swingx.JXTaskPane jxTaskPanePattern;

    /**
     * Design collection built only from the geometry panel's design context and the pattern
     * parameters, wrapped as a one-element immutable list.
     */
    public WindingDesignContextCollection getDesignCollection()
    {
        WindingDesignContext col = singleWindingGeometryPanel.getWindingDesignContext(null);
        WindPosParams pos = windingPatternPanel.readWindPosParams();
        return new WindingDesignContextCollection(pos, ImmutableList.of(col), true);
    }

    @Override
    public void setDefaultValues()
    {
        boolean previous = emit;
        emit = false;
        jSpinnerNumTurns.setValue(1);
        singleWindingGeometryPanel.setDefaultValues(true);
        emit = previous;
    }

}
