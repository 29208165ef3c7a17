/*
 * The sets of core legs a winding can cover.
 */
package gecko.geckomagnetics.magcomponent;

public enum WindingCoveredLegs {LEFT, RIGHT, LEFT_AND_RIGHT, MIDDLE, LEFT_RIGHT_AND_MIDDLE};
