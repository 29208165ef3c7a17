/*
 * Splits the start view into a specification panel on the left and a help panel on the right, and
 * relays each indication event from the specification panel as a WorkspaceGlobalChangeEvent on its
 * own Guava EventBus. Each posted event carries the configuration object read at that moment and
 * the one read at the previous event, so the first event has null as its old state. Outside
 * listeners attach through register, and the split divider position is stored and restored through
 * writeProperties and readProperties under the key "s1".
 */
package gecko.geckomagnetics.gui;

import com.google.common.eventbus.EventBus;

import gecko.geckomagnetics.WorkspaceGlobalStuffImpl;
import gecko.geckomagnetics.gui.events.WorkspaceGlobalChangeEvent;
import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.gui.guielements.PrefixProperties;
import gecko.ui.events.IndicationEvent;

import javax.swing.JPanel;

public class StartPanel extends JPanel {

    public StartSpecificationPanel startSpecificationPanel;
    StartHelpPanel startHelpPanel;

    /**
     * Private bus for this panel; only objects passed to register receive its events.
     */
    private final EventBus eb = new EventBus();
    private WorkspaceGlobalStuffImpl lastParams; // previous parameters, posted as the old state of a change event

    public StartPanel(MagneticComponentTypes magType) {

        initComponents();
        startSpecificationPanel = new StartSpecificationPanel(magType);
        startHelpPanel = new StartHelpPanel();

        // jSplitPane1 exists only after initComponents, so the split panes are filled after that
        // call.
        jSplitPane1.setLeftComponent(startSpecificationPanel);
        jSplitPane1.setRightComponent(startHelpPanel);

        startSpecificationPanel.register(this::listenForIndicationEvent);
    }
    
    private void listenForIndicationEvent(IndicationEvent ie) {
        // The previous configuration is captured before lastParams is overwritten, so the event
        // can carry both new and old state.
        WorkspaceGlobalStuffImpl paramsOld = lastParams;
        lastParams = startSpecificationPanel.getConfigObject();
        eb.post(new WorkspaceGlobalChangeEvent(lastParams, paramsOld));
    }

    public void writeProperties(PrefixProperties properties) {
        // The divider location is stored as text and read back as an int by readProperties.
        properties.setProperty("s1", "" + jSplitPane1.getDividerLocation());
    }

    public void readProperties(PrefixProperties properties) {
        // Falls back to 300, the same location set in initComponents, when no value is stored;
        // validate then lays the panel out again.
        jSplitPane1.setDividerLocation(properties.getIntProperty("s1", 300));
        this.validate();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jSplitPane1 = new javax.swing.JSplitPane();

        jSplitPane1.setDividerLocation(300);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 739, Short.MAX_VALUE)
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 338, Short.MAX_VALUE)
                        .addContainerGap())
        );
    }// </editor-fold>                        

    // Variables declaration - do not modify                     
    private javax.swing.JSplitPane jSplitPane1;
    // End of variables declaration   

    public void register(Object listener) {
        // Guava's EventBus delivers each WorkspaceGlobalChangeEvent to the listener's methods
        // annotated with @Subscribe that accept that event type.
        eb.register(listener);
    }
    
}
