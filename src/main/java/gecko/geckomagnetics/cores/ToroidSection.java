/*
 * Represents the toroid's single magnetic path section from its area and path length.
 */
package gecko.geckomagnetics.cores;

import gecko.geckomagnetics.CoreMaterial;

class ToroidSection extends CoreSection {
    public ToroidSection(double crossSectionalArea, double pathLength, CoreMaterial material) {
        super(crossSectionalArea, pathLength);
    }
}
