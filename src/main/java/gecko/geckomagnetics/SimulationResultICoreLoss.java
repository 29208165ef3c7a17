/*
 * Core loss and peak flux density accessors that SimulationResult implements.
 */
package gecko.geckomagnetics;

interface SimulationResultICoreLoss {
    double getCoreLosses();

    void setCoreLosses(final double coreRelaxationLosses);

    double getbMax();

    void setbMax(final double bMax);
}
