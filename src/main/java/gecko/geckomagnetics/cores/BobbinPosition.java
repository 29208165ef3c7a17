/*
 * Where a bobbin sits: a single inner bobbin, or inner or outer on the left or right.
 */
package gecko.geckomagnetics.cores;

public enum BobbinPosition {
	INNER_SINGLE, INNER_LEFT, INNER_RIGHT, OUTER_LEFT, OUTER_RIGHT
}
