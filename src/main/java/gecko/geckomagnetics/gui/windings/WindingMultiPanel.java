/*
 * Swing panel for editing several windings: a spinner sets how many winding panels
 * MultiWindingManager shows, and a combo box switches between simple placement and a JavaScript
 * placement script. Bobbin, pattern, parallel-winding and script editors live in task panes.
 * Changes from these sub-panels funnel into emitWindingContext. When the emit flag allows, it
 * posts either a WindingContextCollection (model mode) or a WindingDesignContextCollection on the
 * panel's own EventBus, and listeners join through register. Bulk updates and construction hold
 * emit false so that intermediate states are not posted. The @Subscribe handlers redraw the
 * component view, refresh the turns label and forward core changes to the bobbin panel.
 */
package gecko.geckomagnetics.gui.windings;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import gecko.geckomagnetics.WindPosParams;
import gecko.geckomagnetics.WindingContext;
import gecko.geckomagnetics.cores.UniqueLeg;
import gecko.geckomagnetics.events.WindingDesignCollectionChangeEvent;
import gecko.geckomagnetics.gui.events.CoreChangeEvent;
import gecko.geckomagnetics.gui.events.MagneticComponentChangeEvent;
import gecko.geckomagnetics.gui.events.WindingCollectionChangeEvent;
import gecko.geckomagnetics.gui.events.WindingContextChangeEvent;
import gecko.geckomagnetics.gui.events.WindingPatternChangeEvent;
import gecko.geckomagnetics.gui.guielements.JavaScriptPanel;
import gecko.geckomagnetics.magcomponent.windingplacement.IListBasedWindingPlacement;
import gecko.ui.ListUtils;
import gecko.ui.events.IndicationEvent;

import java.util.EnumSet;
import java.util.List;
import java.util.logging.Logger;

public class WindingMultiPanel extends WindingPanelView {

    /**
     * Private bus on which emitWindingContext posts its change events; objects passed to register
     * receive them.
     */
    EventBus eb = new EventBus("WindingMultiPanel");
    private static Logger LOGGER = Logger.getLogger(WindingMultiPanel.class.getName());

    private final MultiWindingManager mwm;
    private final WindingPatternPanel windingPatternPanel = new WindingPatternPanel();
    private final ParallelWindingsPanel parWindings = new ParallelWindingsPanel();
    /**
     * Collection posted by the previous model-mode emission, sent as the old value of the next
     * WindingCollectionChangeEvent; null until the first such emission.
     */
    private WindingContextCollection lastWindingContextCollection;

    /**
     * Set by the placement combo handler: true for GENERAL, false for SCRIPTING.
     */
    private boolean numTurnsVisible;
    /**
     * Gate for emitWindingContext. It is false during construction and while
     * setTransformerWindingInfo or loadFromWorkspace run, so their partial updates post nothing.
     */
    private boolean emit;

    /**
     * Builds the label from the placement's winding-to-turns map. A winding whose string form is
     * W1 with 10 turns adds <"W1", n=10>, and entries are appended without separators.
     */
    private void updateTurnsInfo(IListBasedWindingPlacement wstrat) {
        StringBuilder out = new StringBuilder("Turns Info: ");
        wstrat.getWindingsAndTurns().forEach((w, n) -> {
            out.append(String.format("<\"%s\", n=%d>", w, n));
        });
        jLblTurnsInfo.setText(out.toString());
    }

    @Override
    public void tickle() {
        emitWindingContext();
    }

    /**
     * Design-mode payload: the manager's design contexts, the pattern panel's position parameters
     * and the legacy flag.
     */
    private WindingDesignContextCollection getWindingDesignCollection() {
        List<WindingDesignContext> wdcs = mwm.getWindingDesignContexts();
        WindPosParams pos = windingPatternPanel.readWindPosParams();
        WindingDesignContextCollection wdcc = new WindingDesignContextCollection(pos, wdcs, isLegacy());
        return wdcc;
    }

    /**
     * toString returns the caption, so the combo box shows "Simple" and "Scripting". Declaration
     * order fixes index 0 as GENERAL, which the constructor selects.
     */
    enum PlacementOptions {
        GENERAL("Simple"), // General spacing
        SCRIPTING("Scripting"); // Script-based winding placement

        private String caption;

        private PlacementOptions(String caption) {
            this.caption = caption;
        }

        @Override
        public String toString() {
            return caption;
        }

    }

    /**
     * The header defines setConductor, width and height as wrappers around an object named wstrat.
     * The default snippet places nine conductors of winding 0 at x = 1e-3 and y from -4e-3 to 4e-3
     * in 1e-3 steps.
     */
    private final JavaScriptPanel jspanel = new JavaScriptPanel("windings",
            "// <editor-fold defaultstate=\"collapsed\" desc=\"JavaScript Header definitions\">\n"
            + "/** Insert a new Conductor\n"
            + "* @param {number} idx Index of the Winding to Place\n"
            + "* @param {number} x position in meters.\n"
            + "* @param {number} y position in meters.\n"
            + "* @example <caption>setConductor(0, 1e-3, i*1e-3);\n"
            + "*/\n"
            + "\n"
            + "function setConductor(idx, x, y) {\n"
            + "\twstrat.setConductor(idx, x, y);\n"
            + "}\n"
            + "/** get bounding width (including conductor insulation)*/\n"
            + "function width(idx){ return wstrat.width(idx); }\n"
            + "/** get bounding height (including conductor insulation)*/\n"
            + "function height(idx){ return wstrat.height(idx); }\n"
            + "// </editor-fold>\n",
            "for(var i=-4; i<=4; i++) {\n"
            + "\tsetConductor(0,  1e-3, i*1e-3);\n"
            + "}\n");

    private gecko.geckomagnetics.gui.windings.BobbinPanel bobbinPanel;
    private javax.swing.JComboBox<PlacementOptions> jCbWindingMethod;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabelMultiWindings;
    private javax.swing.JLabel jLabelMultiWindings1;
    private javax.swing.JLabel jLblTurnsInfo;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanelMessage;
    private javax.swing.JScrollPane jScrollPaneWindingSettings;
    private javax.swing.JSpinner jSpinnerWindings;
    private javax.swing.JSplitPane jSplitMagView;
    private org.jdesktop.swingx.JXPanel jXPanel1;
    private org.jdesktop.swingx.JXTaskPane jXTaskPaneBobbin;
    private org.jdesktop.swingx.JXTaskPaneContainer jXTaskPaneContainer1;
    private org.jdesktop.swingx.JXTaskPane jXTaskPaneParallelWindings;
    private org.jdesktop.swingx.JXTaskPane jXTaskPaneScript;
    private org.jdesktop.swingx.JXTaskPane jxTaskPanePattern;
    private gecko.geckomagnetics.gui.drawing.MagneticComponentView magneticComponentView;

    /**
     * Creates the panel and wires up its listeners.
     */
    public WindingMultiPanel() {
        // Emission stays off until the end of construction, so listeners that fire while
        // components and handlers are wired post nothing.
        emit = false;
        initComponents();
        // The manager is created after initComponents because it needs the task pane container
        // built there.
        mwm = new MultiWindingManager(jXTaskPaneContainer1);
        mwm.register(this::listenForPanelChanges);
        initTaskPanes();
        // Parallel-winding changes go straight to the manager and do not call emitWindingContext
        // from this panel.
        parWindings.registerChangeListener(mwm::setParWindings);
        windingPatternPanel.register(this::listenForPosParamChanges);
        bobbinPanel.register(this::listenForBobbinChange);
        jspanel.register((ae) -> {
            emitWindingContext();
        });
        // Selecting GENERAL runs the combo handler's visibility setup while emit is still false,
        // so nothing is posted.
        jCbWindingMethod.setSelectedIndex(0); // general.
        emit = true;

    }

    private void listenForBobbinChange(IndicationEvent ie) {
        emitWindingContext();
    }

    /**
     * Must run after initComponents, which creates the task panes these editors are added to.
     */
    public void initTaskPanes() {
        jXTaskPaneBobbin.add(bobbinPanel);
        jxTaskPanePattern.add(windingPatternPanel);
        jXTaskPaneParallelWindings.add(parWindings);
        windingPatternPanel.ShowWindingPattern(true);
        jXTaskPaneScript.add(jspanel);
    }


    /**
     * In transformer mode the spinner is locked; setTransformerWindingInfo sets the count itself
     * and locks it again. Leaving transformer mode only unlocks the spinner and does not change
     * the combo box.
     */
    public void setCentreLegTransformerMode(boolean transformerMode) {
        if (transformerMode) {
            jSpinnerWindings.setEnabled(false); // disable option to set number of panels.
            jCbWindingMethod.setEnabled(true); // enable winding method options
        } else {
            jSpinnerWindings.setEnabled(true);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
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
        jXTaskPaneParallelWindings = new org.jdesktop.swingx.JXTaskPane();
        jXTaskPaneScript = new org.jdesktop.swingx.JXTaskPane();
        jXPanel1 = new org.jdesktop.swingx.JXPanel();
        jSpinnerWindings = new javax.swing.JSpinner();
        jLabelMultiWindings = new javax.swing.JLabel();
        jCbWindingMethod = new javax.swing.JComboBox<>();
        jLabelMultiWindings1 = new javax.swing.JLabel();
        jLblTurnsInfo = new javax.swing.JLabel();

        jPanel4.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("<html> Showing a winding canvas is only available when modeling a single magnetic component. </html>");
        jLabel1.setToolTipText("");

        javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, 255, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, 409, Short.MAX_VALUE)
                .addContainerGap())
        );

        javax.swing.GroupLayout jPanelMessageLayout = new javax.swing.GroupLayout(jPanelMessage);
        jPanelMessage.setLayout(jPanelMessageLayout);
        jPanelMessageLayout.setHorizontalGroup(
            jPanelMessageLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMessageLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanelMessageLayout.setVerticalGroup(
            jPanelMessageLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMessageLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        setLayout(new java.awt.BorderLayout());

        jSplitMagView.setDividerLocation(725);
        jSplitMagView.setResizeWeight(1.0);
        jSplitMagView.setPreferredSize(new java.awt.Dimension(400, 400));
        jSplitMagView.setRightComponent(magneticComponentView);

        jPanel1.setLayout(new java.awt.BorderLayout());

        org.jdesktop.swingx.VerticalLayout verticalLayout1 = new org.jdesktop.swingx.VerticalLayout();
        verticalLayout1.setGap(14);
        jXTaskPaneContainer1.setLayout(verticalLayout1);
        jXTaskPaneContainer1.add(jXTaskPaneBobbin);
        jXTaskPaneContainer1.add(jxTaskPanePattern);
        jXTaskPaneContainer1.add(jXTaskPaneParallelWindings);

        jXTaskPaneParallelWindings.setVisible(false);

        jXTaskPaneScript.setTitle("Winding Placement Script");
        jXTaskPaneContainer1.add(jXTaskPaneScript);

        jScrollPaneWindingSettings.setViewportView(jXTaskPaneContainer1);

        jPanel1.add(jScrollPaneWindingSettings, java.awt.BorderLayout.CENTER);

        jXPanel1.setMinimumSize(new java.awt.Dimension(400, 50));
        jXPanel1.setPreferredSize(new java.awt.Dimension(600, 120));

        // Spinner starts at 1 and limits the number of windings to 1 through 20 in steps of 1.
        jSpinnerWindings.setModel(new javax.swing.SpinnerNumberModel(1, 1, 20, 1));
        jSpinnerWindings.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSpinnerWindingsStateChanged(evt);
            }
        });

        jLabelMultiWindings.setText("Number of Windings");

        jCbWindingMethod.setModel(new javax.swing.DefaultComboBoxModel<>(PlacementOptions.values()));
        jCbWindingMethod.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCbWindingMethodActionPerformed(evt);
            }
        });

        jLabelMultiWindings1.setText("Placement Method");

        jLblTurnsInfo.setText("jLabel2");

        javax.swing.GroupLayout jXPanel1Layout = new javax.swing.GroupLayout(jXPanel1);
        jXPanel1.setLayout(jXPanel1Layout);
        jXPanel1Layout.setHorizontalGroup(
            jXPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jXPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jXPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jXPanel1Layout.createSequentialGroup()
                        .addComponent(jLblTurnsInfo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(127, 127, 127))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jXPanel1Layout.createSequentialGroup()
                        .addGroup(jXPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jXPanel1Layout.createSequentialGroup()
                                .addComponent(jLabelMultiWindings1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED))
                            .addGroup(jXPanel1Layout.createSequentialGroup()
                                .addComponent(jLabelMultiWindings, javax.swing.GroupLayout.DEFAULT_SIZE, 340, Short.MAX_VALUE)
                                .addGap(152, 152, 152)))
                        .addGroup(jXPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addComponent(jSpinnerWindings)
                            .addComponent(jCbWindingMethod, 0, 144, Short.MAX_VALUE))
                        .addGap(76, 76, 76))))
        );
        jXPanel1Layout.setVerticalGroup(
            jXPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jXPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jXPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelMultiWindings1)
                    .addComponent(jCbWindingMethod, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jXPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelMultiWindings)
                    .addComponent(jSpinnerWindings, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 40, Short.MAX_VALUE)
                .addComponent(jLblTurnsInfo))
        );

        jPanel1.add(jXPanel1, java.awt.BorderLayout.NORTH);

        jSplitMagView.setLeftComponent(jPanel1);

        add(jSplitMagView, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Both options enable multi-winding mode, which hides the pattern pane. They differ only in
     * the placement controls and in whether turn counts are shown. The handler ends by emitting
     * the new context.
     */
    private void jCbWindingMethodActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCbWindingMethodActionPerformed
        switch ((PlacementOptions) ListUtils.getTypedObject(jCbWindingMethod)) {
            case GENERAL:
                enableMultiWindings(true);
                setSimplePlacements(true);
                numTurnsVisible = true;
                break;
            case SCRIPTING:
                enableMultiWindings(true);
                setSimplePlacements(false);
                numTurnsVisible = false;
                break;
        }
        mwm.setShowNrTurns(numTurnsVisible);
        emitWindingContext();
    }//GEN-LAST:event_jCbWindingMethodActionPerformed

    private void jSpinnerWindingsStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSpinnerWindingsStateChanged
        // tell multi winding manager how many windings we have.
        mwm.setNumberOfPanels((Integer) jSpinnerWindings.getValue());
        // Emits after the manager has its new panel count, so the posted collection reflects it.
        emitWindingContext();
    }//GEN-LAST:event_jSpinnerWindingsStateChanged

    /**
     * The turns label and script pane are shown only for scripting. Spacing, terminal and tape
     * panels are shown only for simple placement. setXfilar is given true in both modes.
     */
    private void setSimplePlacements(boolean simple) {
        jLblTurnsInfo.setVisible(!simple);
        jXTaskPaneScript.setVisible(!simple);
        mwm.setShowNrTurns(simple);
        mwm.setXfilar(true);
        
        mwm.setSpacingPanelsVisible(simple);
        mwm.setTerminalPanelsVisible(simple);
        mwm.setTapePanelsVisible(simple);
    }

    private void enableMultiWindings(boolean enable) {
        // Pattern pane visibility is the inverse of enable; both combo cases pass true, so the
        // pane ends up hidden after any selection.
        jxTaskPanePattern.setVisible(!enable);
        jLabelMultiWindings.setEnabled(enable);
    }

    public void setTransformerWindingInfo(int number, String[] names, int[] turns) {
        // Restoring the saved value rather than true keeps emission off when the caller had
        // already switched it off. Nothing is posted at the end; a later change or tickle
        // publishes the new state.
        boolean previous = emit;
        emit = false;

        // Temporarily enable the number of winding panels spinner
        jSpinnerWindings.setEnabled(true);
        // setValue fires the spinner listener, which sets the manager's panel count before the
        // names and turns are applied below; its emission is suppressed.
        jSpinnerWindings.setValue(number);
        jSpinnerWindings.setEnabled(false);

        mwm.setWindingNamesAndNumbersOfTurns(names, turns);
        emit = previous;
    }

    @Override
    public final void setModelInductorOption(boolean model) {
        if (model) {
            jSplitMagView.setRightComponent(this.magneticComponentView);
        } else {
            jSplitMagView.setRightComponent(jPanelMessage);
        }
        mwm.setModelInductorOption(model);
    }

    @Override
    public void register(Object listener) {
        eb.register(listener);
    }

    @Override
    public WindingContextCollection getWindingContexts() {
        List<WindingContext> ctxts = mwm.getWindingContexts();
        WindingContextCollection wcc;
        if (isLegacy()) {
            wcc = WindingContextCollection.inductorLegacy(ctxts.get(0));
        } else {
            wcc = WindingContextCollection.parallel(ctxts);
        }
        // The bobbin and placement data are attached after the collection is built, so both
        // branches carry them.
        wcc.bobbin = bobbinPanel.getBobbin();
        addPlacementToContext(wcc);
        return wcc;
    }

    public boolean isLegacy() {
        return false;
    }

    /**
     * Only SCRIPTING copies the script text; GENERAL leaves wcc.script untouched. Position
     * parameters are read in every case.
     */
    private void addPlacementToContext(WindingContextCollection wcc) {
        switch ((PlacementOptions) ListUtils.getTypedObject(jCbWindingMethod)) {
            case GENERAL:
                break; // nothing to add.
            case SCRIPTING:
                wcc.script = jspanel.getCustomSniplet();
                break;

        }
        wcc.windPosParams = windingPatternPanel.readWindPosParams();
    }

    @Override
    public void refreshWindingModel() {
        // Only prints a line; the winding model is not touched.
        System.out.println("Refresh Winding Model");
    }

    @Override
    public void selectNodeTreeWindingMaterialByName(String materialName, int idx) {
        LOGGER.warning("setting material is not supported anymore");
    }

    @Override
    public void selectNodeTreePredefinedWiresByName(String name, int idx) {
        LOGGER.warning("setting predef winding is not supported anymore");
    }

    @Override
    public void loadFromWorkspace(WindingContextCollection wcc) {
        boolean previous = emit;
        emit = false;
        mwm.loadFromWorkspace(wcc.wcs);        
        // When the collection has no position parameters, the pattern panel keeps its current
        // values.
        if (wcc.windPosParams != null) {
            windingPatternPanel.loadFromWindingPosParams(wcc.windPosParams);
        }
        jSpinnerWindings.setValue(mwm.getNumberOfPanels());
        // The bobbin panel is given wcc.bobbin as it stands; this method does not check it for
        // null.
        bobbinPanel.setBobbinValues(wcc.bobbin);

        // The script check below makes the final choice, so a legacy collection that also carries
        // a script ends on SCRIPTING.
        if (wcc.isUseLegacy()) {
            jCbWindingMethod.setSelectedItem(PlacementOptions.GENERAL);
        }

        if (wcc.script == null) {
            jCbWindingMethod.setSelectedItem(PlacementOptions.GENERAL);
        } else {
            // The snippet is loaded before the combo switches to SCRIPTING, so the script pane
            // already holds it when it becomes visible.
            jspanel.setCustomSnipplet(wcc.script);
            jCbWindingMethod.setSelectedItem(PlacementOptions.SCRIPTING);
        }
        emit = previous;
        emitWindingContext();
    }

    /**
     * In model mode the previous and new collections are both posted and the new one is kept for
     * the next call. Otherwise only a design collection is posted and lastWindingContextCollection
     * stays unchanged.
     */
    private void emitWindingContext() {
        if (emit) {
            if (isModel()) {
                WindingContextCollection oldcol = lastWindingContextCollection;
                lastWindingContextCollection = getWindingContexts();
                lastWindingContextCollection.bobbin = bobbinPanel.getBobbin();
                eb.post(new WindingCollectionChangeEvent(oldcol, lastWindingContextCollection));
            } else {
                WindingDesignContextCollection wd = getWindingDesignCollection();
                eb.post(new WindingDesignCollectionChangeEvent(wd));
            }

        }
    }

    /**
     * Called by the manager for any winding panel change; it republishes the whole collection
     * rather than only the changed winding.
     */
    void listenForPanelChanges(WindingContextChangeEvent ev) {
        emitWindingContext();

    }

    /**
     * Pattern parameter changes are republished the same way, since windPosParams is read into
     * each posted collection.
     */
    void listenForPosParamChanges(WindingPatternChangeEvent ev) {
        emitWindingContext();
    }

    @Subscribe
    public void listenForComponentChange(MagneticComponentChangeEvent mcce) {
        magneticComponentView.drawComponent(mcce.newComp, null);
        // only list-based winding placements can report their turns
        if (mcce.newComp._wStrat instanceof IListBasedWindingPlacement) {
            IListBasedWindingPlacement lbWstrat = (IListBasedWindingPlacement) mcce.newComp._wStrat;
            updateTurnsInfo(lbWstrat);
        }
    }

    @Subscribe
    public void listenForCoreChange(CoreChangeEvent cce) {
        this.bobbinPanel.listenForCoreChange(cce);
    }

    @Override
    public void dispose() {
        this.magneticComponentView.dispose();
    }

    @Override
    void setValidLegs(EnumSet<UniqueLeg> validLegs) {
        mwm.setValidLegs(validLegs);
    }

    @Override
    public void setDefaultValues() {
        this.mwm.setDefaultValues(false);
        emitWindingContext();
    }

}
