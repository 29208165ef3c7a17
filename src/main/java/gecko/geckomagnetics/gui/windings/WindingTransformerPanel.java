/*
 * Shows and edits the two windings of a transformer: a primary and a secondary
 * WindingGeometryPanel, a bobbin panel, a strategy panel and a drawing of the magnetic component.
 * Most public methods pass the call on to both winding panels in list order. Any change from a
 * winding panel, the bobbin panel or the strategy panel runs emit(). emit() rebuilds a
 * WindingContextCollection from all panels, adds the bobbin and posts the old and new collections
 * on this panel's own EventBus. Core and component events that arrive here are passed on to the
 * bobbin panel and the drawing.
 */
package gecko.geckomagnetics.gui.windings;

import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import gecko.geckomagnetics.WindPosParams;
import gecko.geckomagnetics.WindingContext;
import gecko.geckomagnetics.WindingsTransformerStrategyContext;
import gecko.geckomagnetics.gui.cores.CoreGeometry;
import gecko.geckomagnetics.gui.events.CoreChangeEvent;
import gecko.geckomagnetics.gui.events.MagneticComponentChangeEvent;
import gecko.geckomagnetics.gui.events.WindingCollectionChangeEvent;
import gecko.geckomagnetics.gui.events.WindingContextChangeEvent;
import gecko.ui.events.IndicationEvent;

import java.util.ArrayList;
import java.util.List;

public class WindingTransformerPanel extends WindingPanelView {
    /**
     * Index 0 is the primary panel and index 1 the secondary. getWindingContexts and
     * loadFromWorkspace pair the panels with turns and contexts by this index, so the order must
     * not change.
     */
    public List<WindingGeometryPanel> windingInductorPanels;

    /**
     * This bus is used only by this panel; objects receive WindingCollectionChangeEvent from it
     * after subscribing through register(Object).
     */
    EventBus eb = new EventBus("WindingTransformerPanel");
    /**
     * Holds the collection from the last emit(). It is null until the first emit, so the first
     * event posted carries a null old value.
     */
    private WindingContextCollection wcc;

    /**
     * Creates new form WindingTransformerPanel
     */
    public WindingTransformerPanel() {
        initComponents();
        // Must follow initComponents, because it adds panels into the task panes and registers on
        // the strategy panel that initComponents creates.
        initComponentsManual();
    }

    private void initComponentsManual() {

        WindingGeometryPanel wi = new WindingGeometryPanel("Prim", false, false, false );
        this.jXTpPrimWinding.add(wi);
        wi.register(this::listenForContextChange);

        WindingGeometryPanel wi2 = new WindingGeometryPanel("Sec", false, false, false );
        this.jXTpSecWindingg.add(wi2);
        wi2.register(this::listenForContextChange);

        // ImmutableList fixes the list at exactly these two panels, in primary-then-secondary
        // order.
        this.windingInductorPanels = ImmutableList.of(wi, wi2);

        this.windingTransformerStrategyPanel.register(this::listenForStrategy);


        // Bobbin thing
        this.jXTpBobbin.add(this.bobbinPanel);
        // bobbinPanel is a field initializer, so it is already built before this constructor body
        // runs.
        this.bobbinPanel.register(this::listenForBobbin);
    }

    @Override
    public void refreshWindingModel() {
        for (WindingGeometryPanel wi : this.windingInductorPanels) {
            wi.refreshWindingModel();
        }
    }

    /**
     * The index argument is ignored; the same material name is selected in both winding panels.
     */
    @Override
    public void selectNodeTreeWindingMaterialByName(String _name, int _idx) {
        for (WindingGeometryPanel wi : this.windingInductorPanels) {
            wi.selectNodeTreeWindingMaterialByName(_name);
        }
    }

    @Override
    public void selectNodeTreePredefinedWiresByName(String _name, int _idx) {
        for (WindingGeometryPanel wi : this.windingInductorPanels) {
            wi.selectNodeTreePredefinedWiresByName(_name);
        }
    }

    private void refreshWindingDesign(List<CoreGeometry> _gppcs) {
        for (WindingGeometryPanel wi : this.windingInductorPanels) {
            wi.refreshWindingDesign(_gppcs);
        }
    }

    private void enableFoilAndRectangular(boolean en) {
        for (WindingGeometryPanel wi : this.windingInductorPanels) {
            wi.enableFoilAndRectangular(en);
        }
    }

    @Override
    public void setModelInductorOption(boolean _indModel) {
        // Every panel gets the inductor option, but only the panels after the first (here the
        // secondary) show the turn-up ratio, and only when the inductor model is off.
        boolean first = true;
        for (WindingGeometryPanel wi : this.windingInductorPanels) {
            wi.setModelInductorOption(_indModel);
            if (!first) {
                wi.setTurnUpRatioVisible(!_indModel);
            }
            first = false;
        }
    }

    @Override
    public void loadFromWorkspace(WindingContextCollection wcc) {
        this.bobbinPanel.setBobbinValues(wcc.bobbin);

        // Context i goes to panel i, so wcc must hold a context at positions 0 and 1. The bobbin
        // values are set before the windings.
        int i = 0;
        for (WindingGeometryPanel wi : this.windingInductorPanels) {
            WindingContext wc = wcc.get(i);
            wi.loadFromWorkspace(wc);
            i++;
        }

        // The strategy panel reads the whole collection after both windings are loaded.
        this.windingTransformerStrategyPanel.loadFromWorkspace(wcc);
    }

    private void getSelectedWindings() {
        for (WindingGeometryPanel wi : this.windingInductorPanels) {
            wi.getSelectedWindings();
        }
    }

    private void getSelectedWindingMaterials() {
    }

    private void setValueChangeListenersEnabled(boolean en) {
        for (WindingGeometryPanel wi : this.windingInductorPanels) {
            wi.setValueChangeListenersEnabled(en);
        }
    }

    @Override
    public final void setDefaultValues() {
        for (WindingGeometryPanel wi : this.windingInductorPanels) {
            wi.setDefaultValues(true);
        }
        this.windingTransformerStrategyPanel.setDefault();
    }

    private final void initTreeWindingType() {
        for (WindingGeometryPanel wi : this.windingInductorPanels) {
            wi.initTreeWindingType();
        }
    }

    private final void initTreeWindingMaterial() {
        for (WindingGeometryPanel wi : this.windingInductorPanels) {
            wi.initTreeWindingMaterial();
        }
    }

    private final void initTreePredefinedWires() {
        for (WindingGeometryPanel wi : this.windingInductorPanels) {
            wi.initTreePredefinedWires();
        }
    }

    private void reInitTreeWindingMaterial() {
        for (WindingGeometryPanel wi : this.windingInductorPanels) {
            wi.reInitTreeWindingMaterial();
        }
    }

    private void reInitTreeWindingType() {
        for (WindingGeometryPanel wi : this.windingInductorPanels) {
            wi.reInitTreeWindingType();
        }
    }

    private void reInitTreePredefinedWires() {
        for (WindingGeometryPanel wi : this.windingInductorPanels) {
            wi.reInitTreePredefinedWires();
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

        jSplitPane2 = new javax.swing.JSplitPane();
        jSplitPane1 = new javax.swing.JSplitPane();
        magneticComponentView1 = new gecko.geckomagnetics.gui.drawing.MagneticComponentView();
        jScrollPane1 = new javax.swing.JScrollPane();
        jXTaskPaneContainer1 = new org.jdesktop.swingx.JXTaskPaneContainer();
        jXTpBobbin = new org.jdesktop.swingx.JXTaskPane();
        this.jXTpBobbin.setTitle("Bobbin");
        jXTpPrimWinding = new org.jdesktop.swingx.JXTaskPane();
        this.jXTpPrimWinding.setTitle("Primary Winding");
        jXTpSecWindingg = new org.jdesktop.swingx.JXTaskPane();
        this.jXTpSecWindingg.setTitle("Secondary Winding");
        windingTransformerStrategyPanel = new gecko.geckomagnetics.gui.windings.WindingTransformerStrategyPanel();

        jSplitPane2.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

        jSplitPane1.setDividerLocation(400);
        jSplitPane1.setDividerSize(6);
        jSplitPane1.setRightComponent(magneticComponentView1);

        org.jdesktop.swingx.VerticalLayout verticalLayout1 = new org.jdesktop.swingx.VerticalLayout();
        verticalLayout1.setGap(14);
        jXTaskPaneContainer1.setLayout(verticalLayout1);
        jXTaskPaneContainer1.add(jXTpBobbin);
        jXTaskPaneContainer1.add(jXTpPrimWinding);
        jXTaskPaneContainer1.add(jXTpSecWindingg);

        jScrollPane1.setViewportView(jXTaskPaneContainer1);

        jSplitPane1.setLeftComponent(jScrollPane1);

        jSplitPane2.setBottomComponent(jSplitPane1);
        jSplitPane2.setLeftComponent(windingTransformerStrategyPanel);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSplitPane2)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSplitPane2)
                .addGap(20, 20, 20))
        );
    }// </editor-fold>//GEN-END:initComponents

    @Override
    public WindingContextCollection getWindingContexts() {

        List<WindingContext> ctxs = new ArrayList<>();
        // The turn counts come from the strategy panel, not from the winding panels. turns.get(i)
        // requires at least two entries.
        List<Integer> turns = this.windingTransformerStrategyPanel.getTurns();

        // The loop is fixed at two, matching the two panels in windingInductorPanels.
        for(int i=0; i<2; i++) {
            WindingGeometryPanel wp = this.windingInductorPanels.get(i);
            Integer turn = turns.get(i);

            WindingContext c = wp.getWindingContext();
            // This overwrites whatever turn count the winding panel put into its context. For
            // example, if turns is [10, 40], the primary context gets 10 turns and the secondary
            // gets 40.
            c.setNrTurns(turn);

            ctxs.add(c);
        }

        WindPosParams pos = this.windingTransformerStrategyPanel.getPosParams();
        WindingsTransformerStrategyContext strat = this.windingTransformerStrategyPanel.getStrategyContext();


        // The bobbin is not part of this result; emit() sets it afterwards.
        return WindingContextCollection.trafoLegacy(turns, ctxs, pos, strat);
    }

    /**
     * Declared among the methods, but it is created together with the other fields, before the
     * constructor body runs.
     */
    BobbinPanel bobbinPanel = new BobbinPanel();

    @Override
    public void dispose() {
        this.magneticComponentView1.dispose();
    }

    @Override
    public void register(Object o) {
        this.eb.register(o);
    }

    private void emit() {
        // The previous collection is kept so the event can carry both the before and after states.
        WindingContextCollection old = this.wcc;
        this.wcc = this.getWindingContexts();
        // The bobbin is attached after the collection is built, because getWindingContexts leaves
        // it out.
        this.wcc.bobbin = this.bobbinPanel.getBobbin();
        this.eb.post(new WindingCollectionChangeEvent(old, this.wcc));
    }

    @Subscribe
    public void listenForCoreChange(CoreChangeEvent cce) {
        this.bobbinPanel.listenForCoreChange(cce);
    }

    @Subscribe
    public void listenForComponentChange(MagneticComponentChangeEvent mcce) {
        // The drawing is redrawn from the new component in the event; null is passed as the second
        // argument.
        this.magneticComponentView1.drawComponent(mcce.newComp, null);
    }

    private void listenForContextChange(WindingContextChangeEvent wcce) {
        this.emit();
    }

    private void listenForBobbin(IndicationEvent ie) {
        this.emit();
    }

    private void listenForStrategy(IndicationEvent ie) {
        this.emit();
    }

    /**
     * This posts a fresh collection even when nothing has changed, so listeners can be brought up
     * to date on demand.
     */
    @Override
    public void tickle() {
        this.emit();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JSplitPane jSplitPane2;
    private org.jdesktop.swingx.JXTaskPaneContainer jXTaskPaneContainer1;
    private org.jdesktop.swingx.JXTaskPane jXTpBobbin;
    private org.jdesktop.swingx.JXTaskPane jXTpPrimWinding;
    private org.jdesktop.swingx.JXTaskPane jXTpSecWindingg;
    private gecko.geckomagnetics.gui.drawing.MagneticComponentView magneticComponentView1;
    private gecko.geckomagnetics.gui.windings.WindingTransformerStrategyPanel windingTransformerStrategyPanel;
    // End of variables declaration//GEN-END:variables
}
