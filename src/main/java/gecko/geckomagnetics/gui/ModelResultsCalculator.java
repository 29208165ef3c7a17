/*
 * Runs the loss calculation for one magnetic component behind a progress dialog. The caller must
 * pass a finish action to registerDoneAction before calling run, which otherwise throws. run reads
 * the ambient temperature and convection type from the component's thermal data, wraps them with
 * the component in a LossesWorkerModel and opens a ProgressDialogModel over the workspace panel's
 * top-level frame, handing it the finish action.
 */
package gecko.geckomagnetics.gui;

import gecko.geckomagnetics.ThermalData;
import gecko.geckomagnetics.gui.results.LossesWorkerModel;
import gecko.geckomagnetics.gui.results.ProgressDialog;
import gecko.geckomagnetics.gui.results.ProgressDialogModel;
import gecko.geckomagnetics.magcomponent.MagneticComponent;

import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class ModelResultsCalculator {

    private final MagneticComponent component;
    private final JPanel parent;
    private Consumer<MagneticComponent> doneAction;

    public ModelResultsCalculator(MagneticComponent singleComponentActive, JPanel mainWorkspace) {
        this.component = singleComponentActive;
        this.parent = mainWorkspace;
    }

    /**
     * Registers the action that is executed when the calculation finishes.
     * It must be registered before {@link #run()} is called.
     * @param doneAction The action executed on the finish event.
     */
    public void registerDoneAction(Consumer<MagneticComponent> doneAction) {
        this.doneAction = doneAction;
    }

    public void run() {
        if(doneAction == null) {
            // Fails before any dialog or worker model is created.
            throw new IllegalStateException("Finish Action Listener must be present");
        }

        double tmep = component.th.ambientTemp;
        // Convection NONE means the calculation runs without the thermal part.
        boolean noThermal = component.th.convectionType == ThermalData.Convection.NONE;

        LossesWorkerModel lossesWorkerModel = new LossesWorkerModel(component, tmep, noThermal);

        // The panel must sit inside a JFrame, otherwise the cast throws; a panel not yet in any
        // window gives a null frame.
        JFrame frame = (JFrame) parent.getTopLevelAncestor();
        ProgressDialog progress = new ProgressDialogModel(frame, "Calculating...", true,
                lossesWorkerModel, component.getType(), doneAction);
        progress.setLocationRelativeTo(frame);
        progress.setProgressFromModel(1);
        progress.setVisible(true);
    }
}
