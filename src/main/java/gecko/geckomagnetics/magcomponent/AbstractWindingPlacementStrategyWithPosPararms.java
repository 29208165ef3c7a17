/*
 * Adds winding alignment, positioning and arrangement to the base placement strategy. The
 * constructor lets the base class copy the turn counts and windings, then copies the three
 * settings out of a WindPosParams into final public fields that subclasses read directly when they
 * place windings.
 */
package gecko.geckomagnetics.magcomponent;

import gecko.geckomagnetics.BobbinDimensions;
import gecko.geckomagnetics.WindPosParams;
import gecko.geckomagnetics.WindingAlignment;
import gecko.geckomagnetics.WindingArrangement;
import gecko.geckomagnetics.WindingPositioning;
import gecko.geckomagnetics.windings.Winding;

import java.util.List;

public abstract class AbstractWindingPlacementStrategyWithPosPararms extends AbstractWindingPlacementStrategy {

    public final WindingAlignment windingAlignment;
    public final WindingPositioning windingPositioning;
    public final WindingArrangement windingArrangement;

    /**
     * windPosParams must be non-null, because its three fields are read right after the base
     * constructor runs.
     */
    public AbstractWindingPlacementStrategyWithPosPararms(BobbinDimensions bobbinDimensions, List<Integer> numberOfTurns, List<Winding> windingTypes, WindPosParams windPosParams) {
        super(bobbinDimensions, numberOfTurns, windingTypes);
        windingAlignment = windPosParams.windingAlignment;
        windingPositioning = windPosParams.windingPositioning;
        windingArrangement = windPosParams.windingArrangement;
    }

}
