package gecko.geckomagnetics.gui.results;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import gecko.geckomagnetics.Workspace;
import gecko.geckomagnetics.WorkspaceGlobalStuff;
import gecko.geckomagnetics.gui.DesignContexts;
import gecko.geckomagnetics.gui.ModelResultsCalculator;
import gecko.geckomagnetics.gui.events.ErrorMessageEvent;
import gecko.geckomagnetics.gui.events.MagneticComponentChangeEvent;
import gecko.geckomagnetics.gui.events.WorkspaceGlobalChangeEvent;
import gecko.geckomagnetics.gui.guielements.PrefixProperties;
import gecko.geckomagnetics.magcomponent.MagneticComponent;

import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.function.Supplier;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.LayoutStyle;

/**
 * The panel housing the results output panel and the button panel
 */
public class ResultsPanel extends JPanel {

  // fields concerning events
  private final EventBus eventbus = new EventBus();

  //Class fields for the GUI elements
  public ResultsCalculatePanel resultsCalculatePanel;
  ResultsOutputPanel resultsOutputPanel;

  // surrounding the mixed scatter plot (design) and voltage plot (modelling)
  ResultsPlotPanel resultsPlotPanel;
  ResultsPlotPanelDesign resultsPlotPanelDesign;
  private WorkspaceGlobalStuff global;
  
  // the selected component for modeling.
  private MagneticComponent singleComponentActive;
  private Supplier<DesignContexts> dc_supplier;
  private Supplier<WaveformSetter> wf_setter;
  private JLabel jLabelResults;
  private JSplitPane jSplitPane1;
  private JSplitPane jSplitPane2;

  public ResultsPanel(WorkspaceGlobalStuff global) {

    // This must run first, because it creates the split panes that receive the sub-panels below.
    initComponents();
    this.global = global;

    // build the panels
    resultsCalculatePanel = new ResultsCalculatePanel();
    resultsCalculatePanel.register(this);
    resultsOutputPanel = new ResultsOutputPanel(this);

    // the panels on the right side of jSplitPane1

    // can be visible: modeling
    resultsPlotPanel = new ResultsPlotPanel();
    // A selection in either plot, an index when modelling or a component when designing, shows the
    // matching values in the output panel.
    resultsPlotPanel.addSelectionListener((index) -> {
      resultsOutputPanel.showResults(index);
    });
    // OR visible: design results
    resultsPlotPanelDesign = new ResultsPlotPanelDesign();
    resultsPlotPanelDesign.addSelectionListener((comp) -> {
      resultsOutputPanel.showResults(comp);
    });

    // registration of the left panel is done in initComponents

    // one of them is the right component initially.
    jSplitPane1.setRightComponent(resultsPlotPanel);

    // the elements on the top left and below
    jSplitPane2.setTopComponent(resultsCalculatePanel);
    jSplitPane2.setBottomComponent(resultsOutputPanel);
  }

  //***************************************************************************
  // public interface

  /**
   * Set the Buttons to appear either for design mode or model mode.
   *
   * @param model the model mode.
   */
  public void setModelInductorOption(boolean model) {
    if (model) {
      jLabelResults.setText("Modeling Results");
    } else {
      jLabelResults.setText("Design Results");
    }
    // both, the button calculate panel, and the plot component
    // are dependent on the model/design mode switch.
    // Buttons and plot
    resultsCalculatePanel.setModelInductorOption(model);

    // design <-> Model Mode: the plot
    if (model) {
      // Only one plot panel is attached at a time. Switching replaces the right component, and the
      // detached panel keeps its data.
      jSplitPane1.setRightComponent(resultsPlotPanel);
    } else {
      jSplitPane1.setRightComponent(resultsPlotPanelDesign);
    }
  }

  public void showResults(MagneticComponent inductor) {
    resultsOutputPanel.showResults(inductor);
  }

  public void plotResults(MagneticComponent comp) {
    resultsPlotPanel.initDataForModelPlot(comp);
  }

  public void initDataForScatterPlot() {
  }

  public void clearPlot() {
    resultsPlotPanel.clearPlots();
  }

  public void clear() {
    resultsOutputPanel.clear();
    resultsPlotPanel.clearPlots();
  }

  public void writeProperties(PrefixProperties p) {
    // Divider positions are stored as text under s1 and s2, and readProperties reads them back
    // under the same keys.
    p.setProperty("s1", "" + jSplitPane1.getDividerLocation());
    p.setProperty("s2", "" + jSplitPane2.getDividerLocation());
  }

  public void readProperties(PrefixProperties p) {
    // Falls back to 430 and 118 px when no value is stored.
    jSplitPane1.setDividerLocation(p.getIntProperty("s1", 430));
    jSplitPane2.setDividerLocation(p.getIntProperty("s2", 118));
  }

  private void initComponents() {
    jSplitPane1 = new JSplitPane();
    // left side of the window - with the results values
    jSplitPane2 = new JSplitPane();
    jLabelResults = new JLabel();
    // Start values, which readProperties overrides when it is called.
    jSplitPane1.setDividerLocation(500);
    // the jSplitPane2 does not fill the jSplitPane. This is not good.
    // Set the diverLocation to something, 100 is OK, but more is necessary
    jSplitPane2.setDividerLocation(120);
    jSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);
    jSplitPane1.setLeftComponent(jSplitPane2);
    
    // Adds bold to whatever style the font already has.
    jLabelResults.setFont(jLabelResults.getFont().deriveFont(jLabelResults.getFont().getStyle() | Font.BOLD));
    jLabelResults.setText("Modeling Results");
    
    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 714, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
            .addComponent(jLabelResults)
            .addGap(0, 0, Short.MAX_VALUE)))
            .addContainerGap()));
    layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(jLabelResults)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 373, Short.MAX_VALUE)
            .addContainerGap()));
  }

  @Subscribe
  public void listenForModelModeEvent(WorkspaceGlobalChangeEvent wgce) {
    // Keeps the latest workspace parameters, so simulate() picks its mode from the most recent
    // event.
    global = wgce.params;
    setModelInductorOption(global.isModelComponent());
  }

  //***************************************************************************
  // Communication
  //***************************************************************************

  public void register(Object aThis) {
    // Every registered object receives what this bus posts, for example the ErrorMessageEvent from
    // setErrorMessage.
    eventbus.register(aThis);
  }

  @Subscribe
  public void listenForActionEvent(ActionEvent ae) {
    // Only the "simulate" command starts a calculation. Other action events are ignored.
    if ("simulate".equals(ae.getActionCommand())) {
      simulate();
    }
  }

  @Subscribe
  public void listenForComponentChangeEvent(MagneticComponentChangeEvent mc) {
    // This is the component that calculateModel runs, so it must be set by an event before a model
    // run.
    singleComponentActive = mc.newComp;
  }

  //***************************************************************************
  // after simulation - when done.
  //***************************************************************************

  /**
   * Now the simulation action will differ depending on the model
   * mode or the design mode: adapting.
   * More importantly:<br>
   * Here, the results are plotted. In the modeling-scenario, the results are
   * the waveforms for one component. In the design-scenario, the resutlts
   * are several (scatter-)points.
   *
   * This needs rethinking.
   */
  private void simulate() {
    
    // depending on the simulation mode, different actions take palce.
    if (global.isModelComponent()) {
      calculateModel(); // also plot afterwards
    } else {
      calculateDesign(); // also plot afterwards
    }
  }
  
  private void calculateDesign() {

    // Both suppliers must be registered before a design run, since both are called here.
    DesignContexts dc = dc_supplier.get();

    LossesWorkerDesign lossWorker = LossesWorkerDesign.create(dc, wf_setter.get());

    Container frame = getTopLevelAncestor();

    // Owned by and centred on the window that holds this panel.
    final ProgressDialog progress = new ProgressDialogDesign((Frame) frame, "Calculating...", true,
            true, lossWorker, global.getMagType(), false, this::handleDesignResults);

    progress.setLocationRelativeTo(frame);
    progress.setProgressFromModel(1);
    // The dialog is modal, so this call blocks until the dialog closes. Results arrive through
    // handleDesignResults.
    progress.setVisible(true);

    // the entire action happens within the swingWorker in the doInBackground() thread.
    // now the progress monitor is working.
    // done() signals the swingworker is complete and progress is set to 100%
    // all stuff to be handled when the background-LossesWorker is finished,
    // goes into that class. Deviate from this class here.
  }
  
  private void calculateModel() {
    // clear old results
    showResults(null);
    plotResults(null);

    // isValid shows its own error dialogs for the INVALID and VALID states.
    if (isValid(singleComponentActive.status())) { // run it, if the component status allows a simulation
      ModelResultsCalculator modelCalculator = new ModelResultsCalculator(singleComponentActive, this);
      modelCalculator.registerDoneAction(this::afterModelAction);
      modelCalculator.run();
    }
  }

  /**
   * Check for the validity of the component. Errors to be displayed and halt the simulation
   *
   * @param status the Status of the MagneticComponent object.
   */
  private boolean isValid(MagneticComponent.Status status) {
    // Only DONE and SIMULATEABLE let the run go ahead. DONE also posts "Already simulated." on the
    // bus.
    switch (status) {
      case INVALID:
        JOptionPane.showMessageDialog(null,
                "The component model has errors. Please ensure the model validity.\n"
                + "Error details are summarized in the output window. Aborting simulation.",
                "Error", JOptionPane.ERROR_MESSAGE, new ImageIcon(getClass().getResource("/gecko/icons/icon_simplis.png")));
        return false;
      case VALID:
        JOptionPane.showMessageDialog(null,
                "No Waveform loaded.\nIf GeckoCircuits is used load the waveform first.\n\n"
                + "Aborting simulation.",
                "Error", JOptionPane.ERROR_MESSAGE, new ImageIcon(getClass().getResource("/gecko/icons/icon_simplis.png")));
        return false;
      case DONE:
        setErrorMessage("Already simulated.");
        return true;
      case SIMULATEABLE:
        //nothing, this is the correct case of going into the simulation
        return true;
      // Any other status stops the run without a message.
      default:
          return false;
    }
  }
  
  
  /**
   * An action to be performed after the modeling is done.
   * If there are results set below the jTree, this will be the place
   * @param magComp the component with the results
   */
  private void afterModelAction(MagneticComponent magComp) {
    try {
      //might be that no simulation was done because
      //invalid component
      // also enable the calculate button afterwards
      resultsCalculatePanel.setEnabled(true);      
      // Called as the calculator's done action with the component that holds the results.
      showResults(magComp);
      // plot results is also dependent on the UI element...
      plotResults(magComp);
    } catch (Exception e) {
      
    }
  }
  
  /**
   * Public entry for a model run that skips the mode check in simulate().
   */
  public void runModelModeCalculation() {
    calculateModel();
  }

  private void setErrorMessage(String message) {
    // The event names this class by its generic type string as the message source.
    eventbus.post(new ErrorMessageEvent(message, this.getClass().toGenericString()));
  }

  public void registerDesignParamsRequest(Supplier<DesignContexts> s) {
    this.dc_supplier = s;
  }

  public void registerWaveformSetter(Supplier<WaveformSetter> setter) {
    wf_setter = setter;
  }

  /**
   * Runs as the design dialog's done action. The result list is printed, kept in the
   * workspace for the design log and then plotted as scatter data.
   */
  private void handleDesignResults(LossesWorkerDesign.DesignResults ds) {
    System.out.println(ds.resultList.toString());
    Workspace.getInstance().magComponentDesignResults = ds.resultList;
    resultsPlotPanelDesign.updateScatterPlotData(ds.resultList);
  }
}
