/*
 * Fixes the common-mode choke at three phases and three windings. The factory initialises it with
 * no transformer strategy context and no winding manager.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.cores.ToroidCore;

public class CMChokeThreePhase extends CMChoke {

    public static CMChokeThreePhase instance(AbstractWindingPlacementStrategy wStrat, ToroidCore singleCore) {

        CMChokeThreePhase returnValue = new CMChokeThreePhase();

        // Both context arguments are passed as null.
        returnValue.initComponent(wStrat, singleCore, null, null);

        return returnValue;
    }

    @Override
    public int getNumPhase() {
        return 3;
    }

    @Override
    public int getNumberOfWindings() {
        return 3;
    }
}
