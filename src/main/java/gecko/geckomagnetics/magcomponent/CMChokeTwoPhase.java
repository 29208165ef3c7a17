/*
 * Fixes the common-mode choke at two phases and two windings. The factory initialises it without a
 * context or winding manager.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.cores.ToroidCore;

public class CMChokeTwoPhase extends CMChoke {

    public static CMChokeTwoPhase instance(AbstractWindingPlacementStrategy wStrat, ToroidCore singleCore) {

        CMChokeTwoPhase returnValue = new CMChokeTwoPhase();

        // Both context arguments are passed as null.
        returnValue.initComponent(wStrat, singleCore, null, null);

        return returnValue;
    }

    @Override
    public int getNumPhase() {
        return 2;
    }

    @Override
    public int getNumberOfWindings() {
        return 2;
    }
}
