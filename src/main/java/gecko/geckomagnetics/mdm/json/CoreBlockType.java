/*
 * Names the kinds of core and air-gap blocks that a PermBlock can be.
 */
package gecko.geckomagnetics.mdm.json;

public enum CoreBlockType {

    CORE_TETRAHEDRON, AIRGAP_TETRAHEDRON,
    AIRGAP_CENTRE_CYLINDER, AIRGAP_CYLINDRICAL, CORE_CENTRE_CYLINDER, CORE_CYLINDRICAL
}
