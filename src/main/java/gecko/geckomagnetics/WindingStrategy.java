/*
 * Two-way strategy that WindingContext stores and reports, defaulting to HORIZONTAL.
 */
package gecko.geckomagnetics;

public enum WindingStrategy {
	HORIZONTAL, VERTICAL
}
