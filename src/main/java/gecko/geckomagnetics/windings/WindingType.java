/*
 * Lists the kinds of winding conductor, each with the keys of the parameters it takes and a
 * readable label returned by toString.
 */
package gecko.geckomagnetics.windings;

import com.google.common.collect.ImmutableList;

public enum WindingType {
    SOLIDROUND(ImmutableList.of("d", "s")),
    LITZROUND(ImmutableList.of("d", "n", "di", "s")),
    FOIL(ImmutableList.of("l", "d", "s")),
    SOLIDRECTANGULAR(ImmutableList.of("l", "d", "s")),
    LITZRECTANGULAR(ImmutableList.of("l", "d", "n", "di", "s"));

    /**
     * Parameter keys for this kind, in a fixed order, held in an immutable list.
     */
    public final ImmutableList<String> params;

    WindingType(ImmutableList<String> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        String description;
        switch(this){
            case SOLIDROUND:
                description = "Round solid wire";
                break;
            case LITZROUND:
                description = "Round litz wire";
                break;
            case SOLIDRECTANGULAR:
                description = "Rectangular solid wire";
                break;
            case LITZRECTANGULAR:
                description = "Rectangular litz wire";
                break;
            case FOIL:
                description = "Foil";
                break;
            // Every constant has its own case above, so falling back to name() only happens for a
            // constant added without one.
            default:
                description = name();
        }       
        return description;
    }
}
