/*
 * SwingWorker base with a stop flag: stopLossesWorker first runs the subclass's
 * cancelLossesWorker, then sets the volatile flag that isStopped returns.
 */
package gecko.geckomagnetics.gui.results;

import javax.swing.SwingWorker;

public abstract class LossesWorker<T, V> extends SwingWorker<T, V> {

    private volatile boolean isStopped = false;

    public final void stopLossesWorker() {
        cancelLossesWorker();
        this.isStopped = true;
    }

    public final boolean isStopped() {
        return isStopped;
    }

    public abstract void cancelLossesWorker();
}
