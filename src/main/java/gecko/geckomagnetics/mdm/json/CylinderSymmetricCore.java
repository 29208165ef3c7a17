package gecko.geckomagnetics.mdm.json;

/**
 * Separates cylinder symmetric cores from other cores. The removal fraction's range is not
 * constrained here.
 */
public interface CylinderSymmetricCore {

    /**
     * Calculates the removal fraction used for the cylinder symmetric model.
     *
     * @return the removal fraction
     */
    double calculateRemovalFraction();
}
