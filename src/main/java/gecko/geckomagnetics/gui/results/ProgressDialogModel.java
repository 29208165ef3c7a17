package gecko.geckomagnetics.gui.results;

import gecko.geckomagnetics.gui.guielements.MagneticComponentTypes;
import gecko.geckomagnetics.magcomponent.MagneticComponent;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Progress dialog for a passive magnetic component modelling, Extended
 * to simulate in GeckoCircuits as well.
 *
 */
public class ProgressDialogModel extends ProgressDialog<LossesWorkerModel> {

  private final static Logger logger = Logger.getLogger(
          ProgressDialogModel.class.getName());

  /**
   * Not final, because only the first constructor sets it after the delegating call.
   */
  private Consumer<MagneticComponent> doneAction;

  /**
   * Progress dialog for a passive magnetic component modelling, Extended
   * to simulate in GeckoCircuits as well.
   *
   * @param parent   the parent frame, not null.
   * @param title    the title.
   * @param modal    the modal info for this dialog.
   * @param worker   the background worker
   * @param magType  the magnetic component type.
   * @param doneAction the action to be executed when done with simulation.
   */
  public ProgressDialogModel(Frame parent, String title, boolean modal,
                             LossesWorkerModel worker, MagneticComponentTypes magType,
                             Consumer<MagneticComponent> doneAction) {
    // Delegates with isModel and autoDispose true, then stores the done action.
    this(parent, title, modal, true, worker, magType, true);
    this.doneAction = doneAction;
  }

  /**
   * Progress dialog for a passive magnetic component modelling, Extended
   * to simulate in GeckoCircuits as well.
   *
   * @param parent   the parent frame, not null.
   * @param title    the title.
   * @param modal    the modal info for this dialog.
   * @param isModel  the model mode.
   * @param worker   the background worker
   * @param magType  the magnetic component type.
   */
  public ProgressDialogModel(Frame parent, String title, boolean modal,
                             boolean isModel, LossesWorkerModel worker,
                             MagneticComponentTypes magType, boolean autoDispose) {
    super(parent, title, modal, true, worker, magType, autoDispose);
    // when a progress is made, also reset the ProgressBar in this dialog
    worker.registerProgressListener(this::progressConsumer);
  }


  //***************************************************************************

  @Override
  void setProgress(int progress) {
    // Worker progress goes through setProgressFromModel, which leaves the title unchanged, unlike
    // setProgressSimulating.
    setProgressFromModel(progress);
  }

  /**
   * Progress for the GeckoCIRCUITS simulation phase. At 100 it also retitles the dialog.
   */
  public void setProgressSimulating(int progress) {
    jProgressBar.setValue(progress);
    if (progress == 100) {
      jButtonCancelOK.setText("OK");
      setTitle("Simulating in GeckoCIRCUITS finished");
      if (indeterminate) {
        jProgressBar.setIndeterminate(false);
      }
    }
  }

  @Override
  public void setProgressFromModel(int progress) {
    jProgressBar.setValue(progress);
    if (progress == 100) {
      jButtonCancelOK.setText("OK");
      if (indeterminate) {
        jProgressBar.setIndeterminate(false);
      }
    }
  }

  private void jButtonCancelOKActionPerformed(ActionEvent evt) {
    // A worker that is still running is stopped first. If the worker is finished or absent, the
    // dialog just closes.
    if (swingWorker != null && !swingWorker.isDone()) {
      // simulation not finished yet, so cancel by the button
      swingWorker.stopLossesWorker();
    }
    // dispose the dialog
    this.dispose();
  }

  @Override
  boolean done() {
    // simulation is done; the result is handed to the outside
    // via the done action
    try {
      MagneticComponent out = (MagneticComponent) swingWorker.get();
      doneAction.accept(out);
      return true;
    } catch (InterruptedException | ExecutionException ex) {
      // On failure the message is shown, and the done action still runs with null, so receivers
      // must accept null.
      setMessage(ex.getMessage());
      logger.log(Level.SEVERE, ex.toString(), ex);
      doneAction.accept(null);
      return false;
    } catch (CancellationException e) {
      logger.info("Simulation was cancelled");
      return false;
    }
  }

  @Override
  void details() {
    
  }

}
