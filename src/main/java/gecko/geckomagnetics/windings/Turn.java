/*
 * A package-private turn that holds a name and a private list of physical conductor segments.
 */
package gecko.geckomagnetics.windings;

import java.util.ArrayList;
import java.util.List;

class Turn {

    public final String name;
    public Turn(String name) {
        this.name = name;
    }
    private final List<PhysicalConductor> segments = new ArrayList<>();

}
