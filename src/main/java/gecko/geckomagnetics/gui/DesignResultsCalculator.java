/*
 * Keeps the DesignContexts passed to its constructor for use by run.
 */
package gecko.geckomagnetics.gui;

public class DesignResultsCalculator {
  private final DesignContexts dc;

  public DesignResultsCalculator(DesignContexts designContexts) {
    dc = designContexts;
  }
  // TODO: do the job

  public void run() {

  }

}
