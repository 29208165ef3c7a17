/*
 * Primary/secondary layout choices; the interleaved ones also report layers per interleaving.
 */
package gecko.geckomagnetics;

public enum WindingPrimSecStrategy {
	HORIZONTAL, VERTICAL,
	HORIZONTAL_INTERLEAVED, VERTICAL_INTERLEAVED
}
