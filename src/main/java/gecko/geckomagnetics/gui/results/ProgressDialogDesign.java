package gecko.geckomagnetics.gui.results;

import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;

/**
 * Dialog for the design calculation. The finished results are kept so the details dialog can list
 * them later, and they are also handed to the done action.
 */
public class ProgressDialogDesign extends ProgressDialog<LossesWorkerDesign> {

  private final static Logger LOGGER = Logger.getLogger(
          ProgressDialogDesign.class.getName());

  private LossesWorkerDesign.DesignResults res;
  private final Consumer<LossesWorkerDesign.DesignResults> doneAction;

  /**
   * Progress dialog for the calculation of the design of a
   * passive magnetic component.
   * Shows a button for the details screen.
   *
   * @param parent the parent frame, not null.
   * @param title  the title.
   * @param modal  the modal info for this dialog.
   */
  public ProgressDialogDesign(Frame parent, String title, boolean modal, LossesWorkerDesign worker, MagneticComponentTypes magType, Consumer<LossesWorkerDesign.DesignResults> doneAction) {
    // Delegates with isModel and autoDispose both true.
    this(parent, title, modal, true, worker, magType, true, doneAction);
  }

  /**
   * Progress dialog for the calculation of the design of a
   * passive magnetic component.
   * Shows a button for the details screen.
   *
   * @param parent   the parent frame, not null.
   * @param title    the title.
   * @param modal    the modal info for this dialog.
   * @param isModel  the model mode.
   * @param worker   the background worker
   * @param magType  the magnetic component type.
   * @param doneAction the action to be executed when done with simulation.
   */
  public ProgressDialogDesign(Frame parent, String title, boolean modal, boolean isModel,
                              LossesWorkerDesign worker, MagneticComponentTypes magType,
                              boolean autoDispose, Consumer<LossesWorkerDesign.DesignResults> doneAction) {
    super(parent, title, modal, false, worker, magType, autoDispose);
    this.doneAction = doneAction;
    // The details button stays off until setProgress reaches 100 with the results stored by
    // done(), which details() reads.
    jButtonDetails.setEnabled(false);
  }

  //***************************************************************************
  // Interface

  @Override
  public void setFromDeResult(LossesWorkerDesign.DesignResults comp) {

  }

  //***************************************************************************
  // Methods called via callback

  @Override
  void setProgress(int progress) {
    jProgressBar.setValue(progress);
    // Only exactly 100 switches the dialog to its finished state. Lower values only move the bar.
    if (progress == 100) {
      jButtonCancelOK.setText("OK");
      setTitle("Calculation finished");
      // enable details button, once done() has stored the results that details() reads
      jButtonDetails.setEnabled(res != null);
      if (indeterminate) {
        jProgressBar.setIndeterminate(false);
      }
    }
  }

  @Override
  boolean done() {
    // simulation is done; the results are handed to the outside
    // via the done action
    try {
      // Marks the dialog as finished before the worker result is read.
      setProgress(100);
      LossesWorkerDesign.DesignResults res = swingWorker.get();
      setLabelText(res.asHtml());
      // Kept for details(), which runs later when the user presses the details button.
      this.res = res;
      doneAction.accept(res);
      return true;
    } catch (InterruptedException | ExecutionException ex) {
      LOGGER.log(Level.SEVERE, ex.toString(), ex);
      return false;
    }
  }

  @Override
  void details() {
    // Owned by this progress dialog, so it belongs to the same window hierarchy.
    final JDialog dialog = new JDialog(this);
    dialog.setLayout(new BorderLayout());
    ResultsDesignDetailsView details = new ResultsDesignDetailsView();
    // parse results
    Map<String, Map<? extends Object, String>> asDetailedHtml = res.asDetailedHtml();
    asDetailedHtml.forEach((k, v) -> {
      details.addTopic(k, v);
    });
    dialog.add(details);
    dialog.setVisible(true);
    // The size is set after the dialog is shown, so validate() lays it out again at 300 x 500.
    dialog.setSize(300, 500);
    dialog.validate();
  }

}
