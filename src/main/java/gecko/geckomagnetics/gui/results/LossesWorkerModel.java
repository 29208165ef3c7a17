/*
 * Runs the loss calculation for one component in the background, picking the no-thermal variant
 * from the constructor flag, and returns that same component. Progress events from the component
 * are passed to publish and arrive in batches at process, which hands them to the single listener
 * registered on this worker.
 */
package gecko.geckomagnetics.gui.results;

import gecko.geckomagnetics.events.ProgressEvent;
import gecko.geckomagnetics.magcomponent.MagneticComponent;

import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A SwingWorker taking care of calling the
 * model.calculateLosses() in the background
 * and then executing a callback.
 */
public class LossesWorkerModel extends LossesWorker<MagneticComponent, ProgressEvent>{

    private static final Logger LOGGER = Logger.getLogger(LossesWorkerModel.class.getName());

    MagneticComponent magComp;
    double temp;
    boolean noThermal;

    private Consumer<ProgressEvent> progressListener;


    public LossesWorkerModel(MagneticComponent magComp, double temp, boolean noThermal) {
        this.magComp = magComp;
        this.temp = temp;
        this.noThermal = noThermal;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void registerProgressListener(Consumer<ProgressEvent> p) {
        this.progressListener = p;

    }

    @Override
    protected MagneticComponent doInBackground() throws Exception {

        try {
            Consumer<ProgressEvent> listener = event -> publish(event);
            magComp.registerProgressListener(listener);
            if (noThermal) {
                magComp.calculateLossesNoThermalModel(temp);
            }
            else {
                magComp.calculateLosses(temp);
            }

        } catch (Throwable error) {
            LOGGER.log(Level.SEVERE, error.toString(), error);
            // Rethrown after logging, so the failure reaches whoever collects the worker's result.
            throw error;
        }
        return magComp;
    }

    @Override
    public final void cancelLossesWorker() {
        // Only asks the component to stop its calculation.
        magComp.stopCalculation();
    }

    @Override
    protected void process(List<ProgressEvent> chunks) {
        // Without a registered listener, published events are dropped.
        if (progressListener != null) {
            for (final ProgressEvent chunk : chunks) {
                this.progressListener.accept(chunk);
            }
        }
    }
}
